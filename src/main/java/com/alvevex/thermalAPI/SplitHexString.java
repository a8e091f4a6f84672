package com.alvevex.thermalAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a hex string into pieces of at most the given length, in order.
 */
public class SplitHexString {

	public List<String> splitHexString(String hexStr, int maxLength) {
		List<String> parts = new ArrayList<String>();
		for (int i = 0; i < hexStr.length(); i += maxLength) {
			parts.add(hexStr.substring(i, Math.min(hexStr.length(), i + maxLength)));
		}
		return parts;
	}
}

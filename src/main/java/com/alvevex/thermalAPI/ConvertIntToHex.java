package com.alvevex.thermalAPI;

/**
 * Gives the single command byte for a setting value (0 to 255).
 */
public class ConvertIntToHex {

	public byte convertIntToHex(int value) {
		return (byte) value;
	}
}

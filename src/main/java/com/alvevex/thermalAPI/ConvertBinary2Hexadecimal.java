package com.alvevex.thermalAPI;

/**
 * Turns bytes into an upper-case hex string, two digits a byte.
 */
public class ConvertBinary2Hexadecimal {

	public String convertBinary2Hexadecimal(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}

/*
 * String helpers: an MD5 hex digest, which ChaChooseUserDlg uses for the "vrf" check value, and a
 * hex-to-text decoder.
 */
package com.obmerel.core.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CUtility {
	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String getMD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Hex string to UTF-8 text.
	 */
	public static String fromHex(String hex) {
		// An odd-length input drops its last character, and a non-hex pair throws
		// NumberFormatException.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(b, StandardCharsets.UTF_8);
	}
}

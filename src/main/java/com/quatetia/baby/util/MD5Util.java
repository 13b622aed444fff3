/*
 * Hashes bytes with a new MD5 digest per call and writes each byte as two lower-case hex digits,
 * giving 32 characters; strings are hashed from their default-charset bytes.
 */
package com.quatetia.baby.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lower-case hex MD5 of strings and buffers. */
public class MD5Util {
	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The 0xff mask avoids a sign-extended value, e.g. byte -1 gives "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String getMd5(byte[] data) {
		return toHex(newDigest().digest(data));
	}

	public static String getStringMd5(String text) {
		return getMd5(text.getBytes());
	}
}

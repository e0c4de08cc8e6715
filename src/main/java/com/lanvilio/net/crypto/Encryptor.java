/*
 * Turns an app key into an AES key by hashing it with SHA-256, then encrypts or decrypts text with
 * that key, so callers derive the key once and pass it to both encrypt and decrypt. Every method
 * catches all exceptions and answers null instead of throwing.
 */
package com.lanvilio.net.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key from the appkey's SHA-256; the text is Base64 of the 12-byte IV and the
 * cipher text. A wrong key fails the GCM tag, so decrypt answers null.
 */
public class Encryptor {
	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LEN = 12;

	public static SecretKeySpec deriveKey(String appkey) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(appkey.getBytes(StandardCharsets.UTF_8));
			// Only the first 16 of the 32 digest bytes are kept, so the key is AES-128.
			return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (Exception e) {
			return null;
		}
	}

	public static String encrypt(String plain, SecretKeySpec key) {
		try {
			byte[] iv = new byte[IV_LEN];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// copyOf pads the IV with zeros up to the full length, and arraycopy then fills that
			// tail, giving 12 + n + 16 bytes for n plain bytes (the 16 is the GCM tag).
			byte[] out = Arrays.copyOf(iv, IV_LEN + enc.length);
			System.arraycopy(enc, 0, out, IV_LEN, enc.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String text, SecretKeySpec key) {
		try {
			byte[] in = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(CIPHER);
			// The IV is read from the first 12 bytes; input shorter than that throws and yields
			// null.
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LEN));
			return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}

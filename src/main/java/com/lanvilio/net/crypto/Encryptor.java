package com.lanvilio.net.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LEN = 16;

	public static SecretKeySpec deriveKey(String appkey) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(appkey.getBytes(StandardCharsets.UTF_8));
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
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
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
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LEN));
			return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}

package com.lanvilio.net.crypto;

import static org.junit.Assert.*;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {
	@Test
	public void roundTripsAndRefusesAWrongKey() {
		SecretKeySpec key = Encryptor.deriveKey("5f1c0a9e2b7d4c6a8e3f0b1d2c4a6e8f");
		String plain = "pkg=com.soltarel.linker&title=水果";
		String c1 = Encryptor.encrypt(plain, key);
		String c2 = Encryptor.encrypt(plain, key);
		assertNotEquals(c1, c2);
		assertFalse(c1.contains("\n"));
		assertEquals(plain, Encryptor.decrypt(c1, key));
		assertEquals(plain, Encryptor.decrypt(c2, Encryptor.deriveKey("5f1c0a9e2b7d4c6a8e3f0b1d2c4a6e8f")));
		assertNull(Encryptor.decrypt(c1, Encryptor.deriveKey("00000000000000000000000000000000")));
		assertNull(Encryptor.decrypt("bm90IG91cnM=", key));
	}
}

/*
 * Checks that Encryptor.decrypt returns null instead of throwing, both for text encrypted under
 * another key and for input that encrypt never produced.
 */
package com.lanvilio.net.crypto;

import static org.junit.Assert.*;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {
	@Test
	public void aWrongKeyOrGarbageDecryptsToNull() {
		// The round trip with the stand-in server is ManagerTest's screen ad.
		SecretKeySpec key = Encryptor.deriveKey("5fb7c998d0132e2e59c8cc097efc8393");
		String c = Encryptor.encrypt("pkg=com.soltarel.linker&title=水果", key);
		// A key derived from a different string must not decrypt it.
		assertNull(Encryptor.decrypt(c, Encryptor.deriveKey("00000000000000000000000000000000")));
		// A short Base64 string that is not this key's ciphertext.
		assertNull(Encryptor.decrypt("bm90IG91cnM=", key));
	}
}

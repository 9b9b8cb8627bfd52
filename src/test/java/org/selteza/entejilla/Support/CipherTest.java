/*
 * Checks that AesPkcs5Cipher gives the same output from encrypt and encryptToHexBase64 and
 * different outputs for different inputs, and that decrypt reverses encryption for both ciphers.
 */
package org.selteza.entejilla.Support;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The ciphers' rules that the screens rest on: preference keys are ciphertexts, and both ends must read them back. */
public class CipherTest {
    private final AesPkcs5Cipher cipher = new AesPkcs5Cipher();
    private final AesNoPaddingCipher diaryCipher = new AesNoPaddingCipher();

    @Test
    public void preferenceKeysComeOutTheSameFromEitherMethod() throws Exception {
        String key = new NativeController().UserData(1);
        assertEquals(cipher.encryptToHexBase64(key), cipher.encrypt(key));
        // Equal ciphertexts for different inputs would make two preference keys collide.
        assertNotEquals(cipher.encrypt(key), cipher.encrypt(new NativeController().UserData(2)));
    }

    @Test
    public void decryptReversesBothCiphersWhateverTheLength() throws Exception {
        String text = "{\"name\":\"ജില്ല\",\"review_desc\":\"block-long text!\"}";
        assertEquals(text, cipher.decrypt(cipher.encryptToHexBase64(text)));
        // An empty ciphertext must come back as an empty string rather than throw.
        assertEquals("", cipher.decrypt(""));
        assertEquals(text, diaryCipher.decrypt(diaryCipher.encryptToHex(text)));
        // The 16-byte text is exactly one AES block, a length case that the multi-byte text above
        // does not cover.
        assertEquals("sixteen bytes!!!", diaryCipher.decrypt(diaryCipher.encryptToHex("sixteen bytes!!!")));
    }
}

/*
 * Encrypts text with AES in CBC mode without padding, and decrypts it back, under a key and IV
 * read from NativeController values 2 and 3 on every call. encryptToHex fills the UTF-8 bytes out
 * with zero bytes to whole blocks before encrypting. decrypt cuts every trailing zero byte after
 * decrypting, so NUL characters at the end of the original text are lost on the round trip. Hex
 * conversion is borrowed from AesPkcs5Cipher.
 */
package org.selteza.entejilla.Support;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/NoPadding with its own fixed key and IV (NativeController values 2 and 3), used for the
 * Sarkar Diary service. The text is right-padded with NUL bytes to whole 16-byte blocks, the
 * ciphertext is written as lowercase hex, and decrypt strips the trailing NUL bytes again.
 */
public class AesNoPaddingCipher {
    NativeController nativeController = new NativeController();

    public String encryptToHex(String plain) throws Exception {
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        // Rounds the length up to a multiple of 16, so 17 bytes become 32 and 16 stay 16. copyOf
        // fills the added bytes with zeros.
        byte[] padded = Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16);
        return AesPkcs5Cipher.toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(padded));
    }

    public String decrypt(String hex) throws Exception {
        // With NoPadding, doFinal throws if the decoded byte count is not a multiple of 16, since
        // no partial block can be handled.
        byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(AesPkcs5Cipher.fromHex(hex));
        int length = bytes.length;
        while (length > 0 && bytes[length - 1] == 0) {
            length--;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher is built and initialised on each call, so no cipher state is kept between
     * calls.
     */
    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(nativeController.Getvalue(2).getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(nativeController.Getvalue(3).getBytes(StandardCharsets.US_ASCII)));
        return cipher;
    }
}

/*
 * Encrypts text with AES-CBC and PKCS5 padding under a key and IV from NativeController values 0
 * and 1. The ciphertext is turned into lowercase hex and then into Base64, and decrypt undoes the
 * two encodings in reverse order. The static toHex and fromHex helpers are shared with
 * AesNoPaddingCipher. Key and IV never change, so equal texts give equal output, and AccountTest
 * relies on this to find a preference by its encrypted name.
 */
package org.selteza.entejilla.Support;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a fixed key and IV (NativeController values 0 and 1), so the same text
 * always gives the same ciphertext. The ciphertext is written as lowercase hex, and that hex text
 * is then Base64 encoded (standard alphabet, no line breaks).
 */
public class AesPkcs5Cipher {
    NativeController nativeController = new NativeController();

    public String encryptToHexBase64(String plain) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(toHex(encrypted).getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
    }

    public String encrypt(String plain) throws Exception {
        return encryptToHexBase64(plain);
    }

    public String decrypt(String cipherText) throws Exception {
        // Empty input returns empty text without reaching doFinal, so a preference read with an
        // empty default decodes to empty text instead of throwing.
        if (cipherText.isEmpty()) {
            return "";
        }
        String hex = new String(Base64.decode(cipherText, Base64.NO_WRAP), StandardCharsets.US_ASCII);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(fromHex(hex)), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(nativeController.Getvalue(0).getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(nativeController.Getvalue(1).getBytes(StandardCharsets.US_ASCII)));
        return cipher;
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 gives "ff". %02x keeps the
            // leading zero, so 10 gives "0a". Every byte therefore adds exactly two characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] fromHex(String hex) {
        // Each byte takes two hex digits. With an odd length the last character is ignored, and a
        // pair that is not hex makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0..255, and the cast wraps values above 127, so "ff" becomes -1
            // again.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

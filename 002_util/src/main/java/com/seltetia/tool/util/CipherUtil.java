/*
 * Encrypts and decrypts with AES and carries every ciphertext as Base64. The string methods turn
 * text into bytes via CommonUtil and hand them to the byte methods. The byte methods Base64-encode
 * after encrypting and decode before decrypting, so output of encrypt feeds straight into decrypt
 * with the same key. All cipher work runs through processCipher, which builds a fresh Cipher on
 * each call.
 */
package com.seltetia.tool.util;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helps to encrypt and decrypt values via Cipher (AES encryption).
 *
 */
public abstract class CipherUtil {

    private static final String CIPHER_ALGORITHM = "AES";

    private CipherUtil() {
    }

    public static String encrypt(String plainValue, byte[] key) {
        byte[] inputBytes = CommonUtil.convertToByteArray(plainValue);
        byte[] outputBytes = encrypt(inputBytes, key);
        return CommonUtil.convertToString(outputBytes);
    }

    public static String decrypt(String encryptedValue, byte[] key) {
        byte[] inputBytes = CommonUtil.convertToByteArray(encryptedValue);
        byte[] outputBytes = decrypt(inputBytes, key);
        return CommonUtil.convertToString(outputBytes);
    }

    public static byte[] encrypt(byte[] plainData, byte[] key) {
        byte[] encryptedData = processCipher(plainData, Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encode(encryptedData);
    }

    public static byte[] decrypt(byte[] encryptedData, byte[] key) {
        // Malformed Base64 throws IllegalArgumentException here, before processCipher, so it is
        // not wrapped.
        byte[] decodedEncryptedData = Base64.getDecoder().decode(encryptedData);
        return processCipher(decodedEncryptedData, Cipher.DECRYPT_MODE, key);
    }

    private static byte[] processCipher(byte[] data, int encryptionMode, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The key bytes are used as given; AES takes only 16, 24 or 32 bytes, and any other
            // length fails here with a GeneralSecurityException.
            cipher.init(encryptionMode, new SecretKeySpec(key, CIPHER_ALGORITHM));
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e) {
            throw CommonUtil.createException(e, "error during encryption / decryption of data");
        }
    }

}

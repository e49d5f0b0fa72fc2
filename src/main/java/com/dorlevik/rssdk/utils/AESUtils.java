/*
 * Encrypts a string to AES ciphertext bytes and decrypts bytes back to a string, using the
 * password's UTF-8 bytes directly as the key. The two-argument overloads use AES/ECB/PKCS5PADDING,
 * and the three-argument ones pick the init call by whether the transformation contains CBC or
 * ECB.
 */
package com.dorlevik.rssdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    
    private static final String ALGORITHMSTR_ECB_PKCS5 = "AES/ECB/PKCS5PADDING";
    
    public static byte[] encrypt(String content, String password) throws Exception{
        return encrypt(content, password, ALGORITHMSTR_ECB_PKCS5);
    }
    
    
    /**
     * AES 加密操作
     */
    public static byte[] encrypt(String content, String password, String algorithmStr) throws Exception{
        // The key is the raw password bytes, so there must be 16, 24 or 32 of them, otherwise init
        // throws.
        SecretKeySpec keySpec = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance(algorithmStr);
        if(algorithmStr.contains("CBC")) {
            // The IV reuses the password bytes, and AES needs a 16-byte IV, so CBC works only with
            // a 16-byte password.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(password.getBytes("UTF-8"));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
        }else if(algorithmStr.contains("ECB")) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        }
        // A transformation containing neither CBC nor ECB leaves the cipher uninitialized, so
        // doFinal throws IllegalStateException.
        return cipher.doFinal(content.getBytes("UTF-8"));
    }
 
    
    public static String decrypt(byte[] encryptBytes, String password) throws Exception{
        return decrypt(encryptBytes, password, ALGORITHMSTR_ECB_PKCS5);
    }
 
    /**
     *AES 解密操作
     * @param password UTF-8 字节长度须为16、24或32
     */
    public static String decrypt(byte[] encryptBytes, String password, String algorithmStr) throws Exception{
        SecretKeySpec keySpec = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance(algorithmStr);
        if(algorithmStr.contains("CBC")) {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(password.getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
        }else if(algorithmStr.contains("ECB")) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }
        byte[] decryptBytes = cipher.doFinal(encryptBytes);
        return new String(decryptBytes, "UTF-8");
    }
 
}

/*
 * Computes an HMAC over a string with a named algorithm, such as the two constants. The key is the
 * secret's UTF-8 bytes, and the raw digest is returned as Base64.
 */
package com.priletec.rsbaselib.utils;

import com.dorlevik.rssdk.utils.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {
    public static final String HMAC_SHA1_ALGORITHM = "HmacSHA1"; // 摘要算法名称
    public static final String HMAC_SHA256_ALGORITHM = "HmacSHA256"; // 摘要算法名称

    // 按指定算法计算HMAC签名
    public static String getHmacSign(String actionParams, String secret, String algorithm) {
        String hash = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(actionParams.getBytes("UTF-8"));
            // 将得到的二进制数组Base64
            hash = Base64.encode(rawHmac);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm or a null input, is printed and null is
            // returned.
            e.printStackTrace();
        }
        return hash;
    }
}

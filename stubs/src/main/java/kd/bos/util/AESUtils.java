// Stand-in for the Cosmic platform: its AES helper (AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256 of the decoded key, Base64 text).
package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密，返回 Base64；失败抛 IllegalArgumentException
     */
    public static String encrypt(String data, String base64Key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(base64Key));
            byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("AES encrypt failed: " + e.getMessage(), e);
        }
    }

    /**
     * 解密 Base64 密文；失败抛 IllegalArgumentException
     */
    public static String decrypt(String data, String base64Key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(base64Key));
            byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(data));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("AES decrypt failed: " + e.getMessage(), e);
        }
    }

    private static SecretKeySpec key(String base64Key) throws GeneralSecurityException {
        byte[] raw = Base64.getDecoder().decode(base64Key);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(raw);
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}

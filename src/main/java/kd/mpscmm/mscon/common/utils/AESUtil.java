/*
 * Wraps the platform AESUtils and passes it a key made by Base64-encoding the UTF-8 bytes of the
 * given string. encryptAES URL-encodes its output as UTF-8, and decryptAES URL-decodes its input
 * first. In both, any exception, including one from a null key, is logged and gives a null result.
 */
package kd.mpscmm.mscon.common.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.AESUtils;

public class AESUtil {

    private static Log logger = LogFactory.getLog(AESUtil.class);

    public static String encryptAES(String key, String data){
        try {
            String encode = AESUtils.encrypt(data, Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)));
            encode = URLEncoder.encode(encode, "utf-8");
            return encode;
        }catch (Exception er){
            logger.error("AES加密失败",er);
            return null;
        }
    }

    public static String decryptAES(String key, String data){
        try {
            data = URLDecoder.decode(data,"utf-8");
            return AESUtils.decrypt(data, Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)));
        }catch (Exception e){
            logger.error("AES解密失败",e);
            return null;
        }
    }
}

/*
 * Holds the nonce, version and business data that make up the text to be encrypted. The class has
 * only getters, so the values stay as the constructor set them.
 */
package kd.mpscmm.mscon.business.esign.common.pojo.dto;

import java.io.Serializable;

/**
 * 加密前的签文
 */
public class SignData implements Serializable {

    /**
     * 随机数，须与请求的 nonce 一致
     */
    private String nonce;
    /**
     * 版本
     */
    private String version;
    /**
     * 业务数据
     */
    private Object data;

    public SignData(String nonce, String version, Object data) {
        this.nonce = nonce;
        this.version = version;
        this.data = data;
    }

    public String getNonce() {
        return nonce;
    }

    public String getVersion() {
        return version;
    }

    public Object getData() {
        return data;
    }
}

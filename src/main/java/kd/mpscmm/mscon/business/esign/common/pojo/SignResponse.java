/*
 * Holds a provider reply's code, message and data. getMsg prefers the message SignCodes defines
 * for the code over the one the provider sent.
 */
package kd.mpscmm.mscon.business.esign.common.pojo;

import java.io.Serializable;

import kd.mpscmm.mscon.business.esign.common.consts.SignCodes;

/**
 * 第三方电子签响应
 */
public class SignResponse implements Serializable {

    /**
     * 返回码，0 为成功
     */
    private int code;
    /**
     * 返回消息
     */
    private String msg;
    /**
     * 返回数据
     */
    private Object data;

    public SignResponse() {
    }

    public SignResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 已知返回码取约定的消息，否则取响应自带的消息
     */
    public String getMsg() {
        // Looks the code up as text, so code 0 looks up "0". The stored msg comes back only when
        // SignCodes has no entry for that code.
        String message = SignCodes.getMessage(String.valueOf(code));
        return message != null ? message : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

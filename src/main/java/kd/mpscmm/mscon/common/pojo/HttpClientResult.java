/*
 * Holds the status code and body of one HTTP call. HttpClientUtil also builds one with code 500
 * and the exception message when the call itself fails.
 */
package kd.mpscmm.mscon.common.pojo;

import java.io.Serializable;

/**
 * http 请求结果
 */
public class HttpClientResult implements Serializable {

    /**
     * 状态码
     */
    private int code;
    /**
     * 响应内容
     */
    private String content;

    public HttpClientResult() {
    }

    public HttpClientResult(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}

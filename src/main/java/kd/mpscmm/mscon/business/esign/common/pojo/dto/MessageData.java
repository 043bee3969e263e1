/*
 * Carries the signing link, the recipient id and the message text for sending the link by SMS.
 * validMustInput reports whether all three are filled.
 */
package kd.mpscmm.mscon.business.esign.common.pojo.dto;

import java.io.Serializable;

import kd.bos.util.StringUtils;

/**
 * 发送签署链接短信
 */
public class MessageData implements Serializable, MustInput {

    /**
     * 签署链接
     */
    private String url;
    /**
     * 接收人id
     */
    private String userId;
    /**
     * 短信内容
     */
    private String msg;

    public MessageData(String url, String userId, String msg) {
        this.url = url;
        this.userId = userId;
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public Boolean validMustInput() {
        // True only when all three pass StringUtils.isNotEmpty, so a userId of "" makes the whole
        // check false.
        return StringUtils.isNotEmpty(url)
                && StringUtils.isNotEmpty(userId)
                && StringUtils.isNotEmpty(msg);
    }
}

/*
 * Request body for uploading a contract for signing. The constructor fixes the contract number,
 * the signer ids, the hand-sign and self-sign flags and the callback URL. The front URL, signature
 * id, cross-page flag, display time and gesture snapshot stay null until they are set.
 * validMustInput requires a non-empty contract number, a non-null selfSign and a non-empty id
 * list; needHandSign and notifyUrl are not checked.
 */
package kd.mpscmm.mscon.business.esign.common.pojo.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.util.StringUtils;

/**
 * 上传文件信息
 */
public class UploadData implements Serializable, MustInput {

    /**
     * 编号
     */
    private String contractNo;
    /**
     * 是否自签
     */
    private Boolean selfSign;
    /**
     * 用户id
     */
    private List<String> userIds;
    /**
     * 需要手签自动发送
     */
    private Boolean needHandSign;
    /**
     * 回调通知地址
     */
    private String notifyUrl;

    /**
     * 前端页面地址
     */
    private String frontUrl;

    /**
     * 签名id
     */
    private String signatureId;


    /**
     * 是否支持跨页签字
     */
    private Boolean acrosspageSign;

    /**
     * 签字展示时间
     */
    private String signatureShowTime;

    /**
     * 签字手势快照
     */
    private String writingTrack;

    /**
     * The flags are boxed Booleans, so null is accepted here. A null selfSign is caught only
     * later, by validMustInput, and a null needHandSign is not caught at all.
     */
    public UploadData(String contractNo, List<String> userIds, Boolean needHandSign, Boolean selfSign, String notifyUrl) {
        this.contractNo = contractNo;
        this.userIds = userIds;
        this.needHandSign = needHandSign;
        this.selfSign = selfSign;
        this.notifyUrl = notifyUrl;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public Boolean getNeedHandSign() {
        return needHandSign;
    }

    public void setNeedHandSign(Boolean needHandSign) {
        this.needHandSign = needHandSign;
    }

    public Boolean getSelfSign() {
        return selfSign;
    }

    public void setSelfSign(Boolean selfSign) {
        this.selfSign = selfSign;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public Boolean getAcrosspageSign() {
        return acrosspageSign;
    }

    public void setAcrosspageSign(Boolean acrosspageSign) {
        this.acrosspageSign = acrosspageSign;
    }

    public String getSignatureShowTime() {
        return signatureShowTime;
    }

    public void setSignatureShowTime(String signatureShowTime) {
        this.signatureShowTime = signatureShowTime;
    }

    public String getWritingTrack() {
        return writingTrack;
    }

    public void setWritingTrack(String writingTrack) {
        this.writingTrack = writingTrack;
    }

    @Override
    public Boolean validMustInput() {
        // Only the nullness of selfSign is tested, not its value. For example, contractNo set,
        // selfSign Boolean.FALSE and one user id pass, while the same input with selfSign null
        // fails.
        return StringUtils.isNotEmpty(contractNo)
                && selfSign != null
                && userIds != null && userIds.size() != 0;
    }
}

/*
 * Request body for fetching a hand-signing address. The constructor sets the contract number and
 * the list of signer ids. The single userId, front page URL, signature id, cross-page flag,
 * display time and gesture snapshot are optional and start as null. validMustInput passes when the
 * contract number is non-empty and the id list is non-null with at least one entry.
 */
package kd.mpscmm.mscon.business.esign.common.pojo.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.util.StringUtils;

/**
 * 获取手签地址
 */
public class HandSignData implements Serializable, MustInput {

    /**
     * 编号
     */
    private String contractNo;
    /**
     * 签字人id数组
     */
    private List<String> userIds;
    /**
     * 签字人id
     */
    private String userId;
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

    public HandSignData(String contractNo, List<String> userIds) {
        this.contractNo = contractNo;
        // The list reference is stored as given, so later changes the caller makes to that list
        // are seen here.
        this.userIds = userIds;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
        // For example, a list holding one id passes, while null or an empty list fails. The single
        // userId field is not consulted, even if it is set.
        return StringUtils.isNotEmpty(contractNo)
                && userIds != null && userIds.size() != 0;
    }
}

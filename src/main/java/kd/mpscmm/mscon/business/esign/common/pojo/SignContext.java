/*
 * Carries the parameters of one signing call: the business form id, contract number, signing
 * subject's kdappid and uuid, signer userid, a nonce and a sign type. The constructor also
 * attaches a DefaultSignConfig. Setters other than setContractNo return this, so calls can be
 * chained. The checks are split in two: hasAuth covers the three identity fields, and validParams
 * covers the four request fields.
 */
package kd.mpscmm.mscon.business.esign.common.pojo;

import java.io.Serializable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.mpscmm.mscon.business.esign.config.DefaultSignConfig;

/**
 * 签约上下文信息
 */
public class SignContext implements Serializable {

    /**
     * Shared by all instances; used only by validParams to log the request fields.
     */
    private static Log logger = LogFactory.getLog(SignContext.class);
    /**
     * 业务实体对应的标识
     */
    private String formId;
    /**
     * 业务规则中取到的编号，对应 唯一标识code
     */
    private String contractNo;
    /**
     * 签章主体-实名主体 appid
     */
    private String kdappid;
    /**
     * 随机数
     */
    private String nonce;
    /**
     * 签署类型
     */
    private String signType;
    /**
     * 盖章主体对应的 uuid
     */
    private String uuid;
    /**
     * 签署人 id
     */
    private String userid;

    /**
     * 签约中的默认参数配置内容
     */
    private DefaultSignConfig config;


    public SignContext() {
        // Each context gets its own config, so getConfig returns non-null unless setConfig(null)
        // is called later.
        this.config = new DefaultSignConfig();
    }

    public String getFormId() {
        return formId;
    }

    public SignContext setFormId(String formId) {
        this.formId = formId;
        return this;
    }

    public String getKdappid() {
        return kdappid;
    }

    public SignContext setKdappid(String kdappid) {
        this.kdappid = kdappid;
        return this;
    }

    public String getNonce() {
        return nonce;
    }

    public SignContext setNonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public String getSignType() {
        return signType;
    }

    public SignContext setSignType(String signType) {
        this.signType = signType;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public SignContext setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getUserid() {
        return userid;
    }

    public SignContext setUserid(String userid) {
        this.userid = userid;
        return this;
    }

    public String getContractNo() {
        return contractNo;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be used inside a setter chain.
     */
    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    /**
     * True only when kdappid, userid and uuid are all non-empty. A context whose signer could not
     * be resolved therefore fails here even when the subject was loaded.
     */
    public boolean hasAuth() {
        return StringUtils.isNotEmpty(kdappid)
                && StringUtils.isNotEmpty(userid)
                && StringUtils.isNotEmpty(uuid);
    }

    public boolean validParams() {
        // Logs before checking so that a false result can be traced to the empty field; the
        // identity fields are not part of this log line.
        logger.info("formId:" + formId + ",contractNo:" + contractNo + ",nonce:" + nonce + ",signType:" + signType);
        return StringUtils.isNotEmpty(formId)
                && StringUtils.isNotEmpty(contractNo)
                && StringUtils.isNotEmpty(nonce)
                && StringUtils.isNotEmpty(signType);
    }

    public DefaultSignConfig getConfig() {
        return config;
    }

    public void setConfig(DefaultSignConfig config) {
        this.config = config;
    }
}

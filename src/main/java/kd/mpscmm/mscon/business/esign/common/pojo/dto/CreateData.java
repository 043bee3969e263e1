/*
 * Request body for creating a contract from a template. It holds the contract number, the template
 * id and an optional needConvert flag, which the constructor leaves null. validMustInput reports
 * whether both required fields are filled.
 */
package kd.mpscmm.mscon.business.esign.common.pojo.dto;

import java.io.Serializable;

import kd.bos.util.StringUtils;

/**
 * 生成合同信息
 */
public class CreateData implements Serializable, MustInput {

    /**
     * 编号
     */
    private String contractNo;
    /**
     * 模板ID
     */
    private String templateID;
    /**
     * 是否需要转换
     */
    private Boolean needConvert;

    public CreateData(String contractNo, String templateId) {
        this.contractNo = contractNo;
        this.templateID = templateId;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public Boolean getNeedConvert() {
        return needConvert;
    }

    public void setNeedConvert(Boolean needConvert) {
        this.needConvert = needConvert;
    }

    @Override
    public Boolean validMustInput() {
        // Only the two strings are required. A null needConvert still passes, while an empty
        // contractNo or templateID fails.
        return StringUtils.isNotEmpty(contractNo)
                && StringUtils.isNotEmpty(templateID);
    }
}

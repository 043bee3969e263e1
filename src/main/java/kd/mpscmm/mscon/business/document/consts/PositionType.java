/*
 * Names the places a document can be read from or written to, each with a lowercase key returned
 * by getValue. AUTO is the reader DocumentOperatePlugin uses to collect every document of a bill.
 */
package kd.mpscmm.mscon.business.document.consts;

/**
 * 文档位置
 */
public enum PositionType {
    /**
     * 附件面板
     */
    PANEL("panel"),
    /**
     * 附件字段
     */
    FIELD("field"),
    /**
     * 模板版本
     */
    TEMPLATE_VERSION("template_version"),
    /**
     * 自动扫描全部位置
     */
    AUTO("auto"),
    /**
     * 本地下载
     */
    LOCAL("local");

    private final String value;

    PositionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

package kd.mpscmm.mscon.business.esign.common.enums;

/**
 * 电子签接口节点，name 为 UrlProperties-*.properties 中对应地址的 key
 */
public enum SignNode {

    /**
     * 创建合同
     */
    CREATE("create"),
    /**
     * 上传合同
     */
    UPLOAD("upload"),
    /**
     * 获取手签地址
     */
    SIGN("sign"),
    /**
     * 发送签署短信
     */
    MSG("msg"),
    /**
     * 获取签署文件
     */
    FILE("file"),
    /**
     * 撤销签署
     */
    REVOKE("revoke");

    private final String name;

    SignNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Parameter keys read from the cached params map when building operate settings.
 */
package kd.mpscmm.mscon.business.document.consts;

public class OperateConfigurationConst {
    /**
     * 编辑页面标识
     */
    public static final String EDIT_FORM = "editform";
    /**
     * 服务端插件
     */
    public static final String SERVICE_PLUGIN = "fserviceplugin";

}

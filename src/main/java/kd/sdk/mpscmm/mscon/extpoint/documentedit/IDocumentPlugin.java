package kd.sdk.mpscmm.mscon.extpoint.documentedit;

import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.AfterSaveAsDocumentEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeOpenDocumentListEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeOpenSaveAsFormEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeReplaceVariableEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeSaveAsDocumentEvent;

/**
 * 文档编辑扩展插件
 */
public interface IDocumentPlugin {
    /**
     * 打开文档列表前
     */
    default void beforeOpenDocumentList(BeforeOpenDocumentListEvent event) {
    }

    /**
     * 变量替换前，设置变量值则不再取默认值
     */
    default void beforeReplaceVariable(BeforeReplaceVariableEvent event) {
    }

    /**
     * 打开另存为页面前
     */
    default void beforeOpenSaveAsForm(BeforeOpenSaveAsFormEvent event) {
    }

    /**
     * 另存为文档前，可取消
     */
    default void beforeSaveAsDocument(BeforeSaveAsDocumentEvent event) {
    }

    /**
     * 另存为文档后
     */
    default void afterSaveAsDocument(AfterSaveAsDocumentEvent event) {
    }
}

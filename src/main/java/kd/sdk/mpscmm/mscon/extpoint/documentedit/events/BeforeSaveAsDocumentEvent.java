/*
 * Holds the document map about to be saved as, and a cancel flag that stays false until a plugin
 * sets it.
 */
package kd.sdk.mpscmm.mscon.extpoint.documentedit.events;

import java.util.Map;

/**
 * 另存为文档前事件：document 含 tempUrl、name、type、position，可取消
 */
public class BeforeSaveAsDocumentEvent extends DocumentEvent {
    private Map<String, Object> document;
    private boolean cancel;

    public Map<String, Object> getDocument() {
        return document;
    }

    public void setDocument(Map<String, Object> document) {
        this.document = document;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}

/*
 * Hands plugins the saved document as a map after a save as. This map is the only thing the class
 * adds to DocumentEvent.
 */
package kd.sdk.mpscmm.mscon.extpoint.documentedit.events;

import java.util.Map;

/**
 * 另存为文档后事件：document 为保存后的文档
 */
public class AfterSaveAsDocumentEvent extends DocumentEvent {
    private Map<String, Object> document;

    public Map<String, Object> getDocument() {
        return document;
    }

    public void setDocument(Map<String, Object> document) {
        this.document = document;
    }
}

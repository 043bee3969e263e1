/*
 * Carries the document maps DocumentOperatePlugin read from the bill. The plugin reads the list
 * back afterwards, and a null or empty list skips the selection dialog.
 */
package kd.sdk.mpscmm.mscon.extpoint.documentedit.events;

import java.util.List;
import java.util.Map;

/**
 * 打开文档列表前事件：可增删待选文档
 */
public class BeforeOpenDocumentListEvent extends DocumentEvent {
    private List<Map<String, Object>> documentList;

    public List<Map<String, Object>> getDocumentList() {
        return documentList;
    }

    public void setDocumentList(List<Map<String, Object>> documentList) {
        this.documentList = documentList;
    }
}

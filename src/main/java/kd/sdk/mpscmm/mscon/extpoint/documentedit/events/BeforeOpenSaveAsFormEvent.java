/*
 * Carries what the save-as dialog will open with: its form id, the file name, the document type
 * and position, and the lists of positions and types, for plugins to change before it opens. The
 * constructor stores the bill as the event's data entity.
 */
package kd.sdk.mpscmm.mscon.extpoint.documentedit.events;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 打开另存为页面前事件
 */
public class BeforeOpenSaveAsFormEvent extends DocumentEvent {
    private String saveAsFormId;
    private String fileName;
    private String docType;
    private String position;
    /**
     * These are plain lists, and nothing here checks that position or docType appears in them.
     */
    private List<String> positionList;
    private List<String> docTypeList;

    public BeforeOpenSaveAsFormEvent(DynamicObject dataEntity) {
        setDataEntity(dataEntity);
    }

    public String getSaveAsFormId() {
        return saveAsFormId;
    }

    public void setSaveAsFormId(String saveAsFormId) {
        this.saveAsFormId = saveAsFormId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public List<String> getPositionList() {
        return positionList;
    }

    public void setPositionList(List<String> positionList) {
        this.positionList = positionList;
    }

    public List<String> getDocTypeList() {
        return docTypeList;
    }

    public void setDocTypeList(List<String> docTypeList) {
        this.docTypeList = docTypeList;
    }
}

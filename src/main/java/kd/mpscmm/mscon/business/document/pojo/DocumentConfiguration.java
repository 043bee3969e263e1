/*
 * Serializable holder for what DocumentConfigurationManager.parse gathers for one bill: operate
 * key, entity id, primary key, loaded bill, entity metadata, open document and operate settings.
 * dataEntity and entityType are transient, so a serialized copy loses them and they must be set
 * again.
 */
package kd.mpscmm.mscon.business.document.pojo;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class DocumentConfiguration implements Serializable {
    private String operateKey;
    private String entityId;
    /**
     * Kept as the raw object from the params map and handed to loadSingle unchanged.
     */
    private Object pkId;
    private transient DynamicObject dataEntity;
    private transient MainEntityType entityType;
    /**
     * Null when the params carry no "openDocument" entry or it is null.
     */
    private Document openDocument;
    private OperateConfiguration operateConfig;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public Document getOpenDocument() {
        return openDocument;
    }

    public void setOpenDocument(Document openDocument) {
        this.openDocument = openDocument;
    }

    public OperateConfiguration getOperateConfig() {
        return operateConfig;
    }

    public void setOperateConfig(OperateConfiguration operateConfig) {
        this.operateConfig = operateConfig;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}

/*
 * Holds a DynamicObject and a String-keyed parameter map for subclasses to carry; both fields are
 * private and start null, so only the setters fill them, and the getters hand back the same
 * references they were given.
 */
package kd.sdk.mpscmm.mscon.extpoint.documentedit.events;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 文档编辑事件：业务单据与操作的自定义参数
 */
public abstract class DocumentEvent {
    private DynamicObject dataEntity;
    private Map<String, Object> customParam;

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }
}

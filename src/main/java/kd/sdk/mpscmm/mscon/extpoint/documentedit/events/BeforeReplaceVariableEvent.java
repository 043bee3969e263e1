/*
 * Holds one variable mark and the value to put in its place, for plugins to read or set before
 * replacement.
 */
package kd.sdk.mpscmm.mscon.extpoint.documentedit.events;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 变量替换前事件：value 为 String 或 String[][]（首行为表头）
 */
public class BeforeReplaceVariableEvent extends DocumentEvent {
    private String mark;
    /**
     * Typed as Object so a plugin can set a String, as SampleDocumentPlugin does for
     * variable_printdate, or a table.
     */
    private Object value;

    public BeforeReplaceVariableEvent(DynamicObject dataEntity) {
        setDataEntity(dataEntity);
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

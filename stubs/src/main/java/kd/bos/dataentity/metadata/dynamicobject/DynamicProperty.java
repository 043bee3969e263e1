// Stand-in for the Cosmic platform: a property of a dynamic type; its kind (text, multilang, long,
// integer, decimal, date, combo, boolean, picture, raw) decides what a value set on it becomes.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private final LocaleString displayName;
    private DynamicObjectType parent;

    public DynamicProperty(String name, String kind, LocaleString displayName) {
        this.name = name;
        this.kind = kind;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    /** The value a read gives when nothing was set; a collection is kept by the object that read it. */
    public Object getDefaultValue() {
        switch (kind) {
            case "long":
                return 0L;
            case "integer":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** Converts a value to this property's type. */
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        String text = value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value.toString();
        switch (kind) {
            case "text":
            case "combo":
            case "picture":
                return text;
            case "multilang":
                return new OrmLocaleValue(text);
            case "long":
                return value instanceof Number ? ((Number) value).longValue() : text.isEmpty() ? 0L : Long.valueOf(text);
            case "integer":
                return value instanceof Number ? ((Number) value).intValue() : text.isEmpty() ? 0 : Integer.valueOf(text);
            case "decimal":
                return value instanceof BigDecimal ? value : text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(text) || "true".equalsIgnoreCase(text);
            case "date":
                return value instanceof Number ? new Date(((Number) value).longValue()) : value;
            default:
                return value;
        }
    }
}

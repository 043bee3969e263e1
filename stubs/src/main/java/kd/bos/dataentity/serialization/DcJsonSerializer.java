// Stand-in for the Cosmic platform: a data entity to JSON and back, by the binder's type. Entries
// and attachment rows become arrays, base data a nested object, dates milliseconds.
package kd.bos.dataentity.serialization;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public String serializeToString(Object object, Object option) {
        return JSON.toJSONString(toJson((DynamicObject) object));
    }

    public Object deserializeFromString(String text, Object option) {
        return fromJson(JSON.parseObject(text), binder.getType());
    }

    private static JSONObject toJson(DynamicObject object) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : object.getValues().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(toJson(row));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = toJson((DynamicObject) value);
            } else if (value instanceof LocaleString) {
                value = ((LocaleString) value).getLocaleValue();
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            } else if (value instanceof BigDecimal) {
                value = value.toString();
            }
            json.put(entry.getKey(), value);
        }
        return json;
    }

    private static DynamicObject fromJson(JSONObject json, DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        for (String key : json.keySet()) {
            IDataEntityProperty property = type.getProperty(key);
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(key);
                for (int i = 0; i < ((JSONArray) value).size(); i++) {
                    rows.add(fromJson(((JSONArray) value).getJSONObject(i), rows.getDynamicObjectType()));
                }
                continue;
            }
            if (value instanceof JSONObject && property instanceof BasedataProp) {
                value = fromJson((JSONObject) value,
                        EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId()));
            } else if (property instanceof DynamicProperty && "date".equals(((DynamicProperty) property).getKind())
                    && value instanceof Number) {
                value = new Date(((Number) value).longValue());
            }
            object.set(key, value);
        }
        return object;
    }
}

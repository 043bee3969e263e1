/*
 * Converts a DynamicObject to a JSON string and back with DcJsonSerializer, using a binder built
 * for the given entity type.
 */
package kd.mpscmm.mscon.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;

/**
 * 动态对象序列化工具
 */
public class DynamicObjectSerializeUtil {

    /**
     * 序列化动态对象
     */
    public static String serializeToString(DynamicObject object, DynamicObjectType type) {
        DynamicObjectSerializationBinder b= new DynamicObjectSerializationBinder(type);
        // Both directions set up the binder the same way, with the database-only property flag
        // turned off, so a string written here is read back under the same binder settings.
        b.setOnlyDbProperty(false);
        DcJsonSerializer jsr = new DcJsonSerializer(b);
        return jsr.serializeToString(object, null);
        
    }

    public static DynamicObject deserializeFromString(String str, DynamicObjectType type) {
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(type);
        binder.setOnlyDbProperty(false);
        DcJsonSerializer jsr = new DcJsonSerializer(binder);
        return (DynamicObject)jsr.deserializeFromString(str, null);
    }

}

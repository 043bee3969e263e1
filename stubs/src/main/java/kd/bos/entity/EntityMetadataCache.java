// Stand-in for the Cosmic platform: entity types built from the metadata files (see MetadataDao):
// "type" bill, base or form (a form has no primary key), "appId", and "fields", each with key,
// name, type (text, multilang, long, integer, decimal, date, combo, boolean, picture, basedata with
// "baseEntity", attachment, entry, subentry, linkentry with "fields" of their own).
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.metadata.dao.MetadataDao;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            JSONObject json = MetadataDao.readJson(name);
            if (json == null) {
                throw new KDBizException("entity not found: " + name);
            }
            type = "bill".equals(json.getString("type")) ? new BillEntityType(name, json.getString("appId"))
                    : new MainEntityType(name, json.getString("appId"));
            if (!"form".equals(json.getString("type"))) {
                addKey(type);
            }
            TYPES.put(name, type);
            addFields(type, json.getJSONArray("fields"));
        }
        return type;
    }

    private static void addKey(EntityType type) {
        type.addProperty(new DynamicProperty("id", "long", new LocaleString("ID")));
        type.setPrimaryKeyName("id");
    }

    private static void addFields(EntityType type, JSONArray fields) {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String key = field.getString("key");
            String kind = field.getString("type");
            LocaleString name = new LocaleString(field.getString("name"));
            if ("entry".equals(kind) || "subentry".equals(kind) || "linkentry".equals(kind)) {
                EntryType entry = "subentry".equals(kind) ? new SubEntryType(key)
                        : "linkentry".equals(kind) ? new LinkEntryType(key) : new EntryType(key);
                addKey(entry);
                entry.addProperty(new DynamicProperty("seq", "integer", new LocaleString("序号")));
                addFields(entry, field.getJSONArray("fields"));
                type.addProperty(new EntryProp(key, name, entry));
            } else if ("basedata".equals(kind)) {
                type.addProperty(new BasedataProp(key, name, field.getString("baseEntity")));
            } else if ("attachment".equals(kind)) {
                type.addProperty(new AttachmentProp(key, name));
            } else if ("picture".equals(kind)) {
                type.addProperty(new PictureProp(key, name));
            } else {
                type.addProperty(new DynamicProperty(key, kind, name));
            }
        }
    }
}

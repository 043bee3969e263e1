// Stand-in for the Cosmic platform: metadata is one JSON file per entity or form on the classpath,
// metadata/<number>.json, holding its type, fields, layout items, plug-ins and operations.
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

public class MetadataDao {
    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();

    /**
     * In this stub the id of an entity or form is its number itself, or null when no metadata file
     * exists for it, whereas the Cosmic platform looks up a separate stored id.
     */
    public static String getIdByNumber(String number, MetaCategory category) {
        return readJson(number) == null ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        JSONObject json = readJson(id);
        if (json == null) {
            throw new KDBizException("metadata not found: " + id);
        }
        FormMetadata form = new FormMetadata();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            form.getItems().add(toControl(items.getJSONObject(i)));
        }
        JSONArray plugins = json.getJSONArray("plugins");
        for (int i = 0; plugins != null && i < plugins.size(); i++) {
            form.getPlugins().add(plugins.getString(i));
        }
        JSONObject operations = json.getJSONObject("operations");
        if (operations != null) {
            for (String key : operations.keySet()) {
                form.getOperations().put(key, operations.getJSONObject(key));
            }
        }
        return form;
    }

    private static ControlAp<?> toControl(JSONObject item) {
        String type = item.getString("type");
        ControlAp<?> control;
        if ("FieldAp".equals(type)) {
            control = new FieldAp();
        } else if ("EntryFieldAp".equals(type)) {
            control = new EntryFieldAp();
        } else if ("EntryAp".equals(type)) {
            control = new EntryAp();
        } else if ("AttachmentPanelAp".equals(type)) {
            control = new AttachmentPanelAp();
        } else {
            control = new ControlAp<Object>();
        }
        control.setType(type);
        control.setKey(item.getString("key"));
        control.setId(item.containsKey("id") ? item.getString("id") : item.getString("key"));
        control.setName(new LocaleString(item.getString("name")));
        control.setParentId(item.getString("parent"));
        control.setOperationKey(item.getString("operation"));
        control.setVisible(item.getString("visible"));
        control.setHidden(item.getBooleanValue("hidden"));
        control.setInvisible(item.getBooleanValue("invisible"));
        return control;
    }

    /** The metadata file of an entity or form, or null if there is none. */
    public static JSONObject readJson(String number) {
        if (number == null) {
            return null;
        }
        return FILES.computeIfAbsent(number, n -> {
            try (InputStream in = MetadataDao.class.getClassLoader().getResourceAsStream("metadata/" + n + ".json")) {
                if (in == null) {
                    return null;
                }
                return JSON.parseObject(new String(TempFileCache.readAll(in), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new KDBizException(e.getMessage());
            }
        });
    }
}

// Stand-in for the Cosmic platform: the database, in memory. Rows are kept as copies per entity;
// base data values are kept as references by primary key and loaded afresh on every read.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final int MAX_DEPTH = 4;

    public static ORM create() {
        return new ORM();
    }

    /** The first row that meets the filters, holding only the selected fields. */
    public DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Plain rows of the selected fields (dotted paths allowed); base data is given by its key. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        String[] fields = selectFields.split(",");
        for (String field : fields) {
            rowType.addProperty(new DynamicProperty(field.trim(), "raw", null));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (DynamicObject full : load(entityName, filters)) {
            DynamicObject row = result.addNew();
            for (String field : fields) {
                Object value = full;
                for (String part : field.trim().split("\\.")) {
                    value = value instanceof DynamicObject ? ((DynamicObject) value).get(part) : null;
                }
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return result;
    }

    /** Whole rows that meet all the filters, in the order they were first saved. */
    public static List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : table(entityName).values()) {
            DynamicObject row = (DynamicObject) copy(stored, 0, true);
            boolean ok = true;
            for (int i = 0; filters != null && i < filters.length && ok; i++) {
                ok = filters[i] == null || filters[i].test(row);
            }
            if (ok) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static DynamicObject loadByPk(String entityName, Object pk) {
        DynamicObject stored = pk == null ? null : table(entityName).get(QFilter.keyOf(pk));
        return stored == null ? null : (DynamicObject) copy(stored, 0, true);
    }

    /** Inserts or updates rows: new rows and entry rows get ids; the values held are written over the stored ones. */
    public static void save(DynamicObject object) {
        assignIds(object);
        String entityName = object.getDataEntityType().getName();
        Map<String, DynamicObject> table = table(entityName);
        String key = QFilter.keyOf(object.getPkValue());
        DynamicObject copy = (DynamicObject) copy(object, 0, false);
        DynamicObject stored = table.get(key);
        if (stored == null) {
            table.put(key, copy);
        } else {
            stored.getValues().putAll(copy.getValues());
        }
    }

    private static void assignIds(DynamicObject object) {
        DynamicObjectType type = object.getDynamicObjectType();
        String pk = type.getPrimaryKeyName();
        Object pkValue = object.getPkValue();
        if (pk != null && (pkValue == null || "0".equals(QFilter.keyOf(pkValue)))) {
            object.set(pk, DB.genLongId(type.getName()));
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    private static Map<String, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, n -> new LinkedHashMap<>());
    }

    /** A deep copy; base data becomes a reference (resolve false) or the row loaded afresh (resolve true). */
    private static Object copy(Object value, int depth, boolean resolve) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = new DynamicObjectCollection(source.getDynamicObjectType());
            for (DynamicObject row : source) {
                copyInto(row, target.addNew(), depth, resolve);
            }
            return target;
        }
        if (value instanceof DynamicObject) {
            DynamicObject source = (DynamicObject) value;
            DynamicObject target = new DynamicObject(source.getDynamicObjectType());
            copyInto(source, target, depth, resolve);
            return target;
        }
        if (value instanceof OrmLocaleValue) {
            return new OrmLocaleValue(((OrmLocaleValue) value).getLocaleValue());
        }
        return value;
    }

    private static void copyInto(DynamicObject source, DynamicObject target, int depth, boolean resolve) {
        DynamicObjectType type = source.getDynamicObjectType();
        for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
            Object value = entry.getValue();
            IDataEntityProperty property = type.getProperty(entry.getKey());
            if (property instanceof BasedataProp && value instanceof DynamicObject) {
                value = reference((BasedataProp) property, (DynamicObject) value, depth, resolve);
            } else {
                value = copy(value, depth, resolve);
            }
            target.set(entry.getKey(), value);
        }
    }

    private static DynamicObject reference(BasedataProp property, DynamicObject value, int depth, boolean resolve) {
        Object pk = value.getPkValue();
        if (resolve && depth < MAX_DEPTH) {
            DynamicObject stored = table(property.getBaseEntityId()).get(QFilter.keyOf(pk));
            if (stored != null) {
                return (DynamicObject) copy(stored, depth + 1, true);
            }
        }
        DynamicObject ref = new DynamicObject(EntityMetadataCache.getDataEntityType(property.getBaseEntityId()));
        ref.set(ref.getDynamicObjectType().getPrimaryKeyName(), pk);
        return ref;
    }
}

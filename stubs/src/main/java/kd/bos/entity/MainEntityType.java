// Stand-in for the Cosmic platform: the main type of a bill, base data or form, with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private final String appId;

    public MainEntityType(String name, String appId) {
        super(name);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** Every field of the head and of the entries (not the entries themselves, nor primary keys). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collectFields(this, fields);
        return fields;
    }

    private static void collectFields(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                collectFields(((EntryProp) property).getItemType(), fields);
            } else if (!property.getName().equalsIgnoreCase(type.getPrimaryKeyName())) {
                fields.put(property.getName(), property);
            }
        }
    }

    /** This type and all its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collectEntities(this, entities);
        return entities;
    }

    private static void collectEntities(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                collectEntities(((EntryProp) property).getItemType(), entities);
            }
        }
    }

    /** A property of the head or of any entry, by name without regard to case. */
    @Override
    public IDataEntityProperty findProperty(String name) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty property = type.getProperty(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }
}

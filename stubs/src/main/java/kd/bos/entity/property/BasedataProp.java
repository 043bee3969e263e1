// Stand-in for the Cosmic platform: a base data field; a primary key set on it loads the row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public BasedataProp(String name, LocaleString displayName, String baseEntityId) {
        super(name, "basedata", displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        DynamicObject row = BusinessDataServiceHelper.loadSingle(value, baseEntityId);
        if (row == null) {
            row = new DynamicObject(EntityMetadataCache.getDataEntityType(baseEntityId));
            row.set(row.getDynamicObjectType().getPrimaryKeyName(), value);
        }
        return row;
    }
}

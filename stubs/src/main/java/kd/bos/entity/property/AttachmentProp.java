// Stand-in for the Cosmic platform: an attachment field, rows whose fbasedataid is a bd_attachment.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public AttachmentProp(String name, LocaleString displayName) {
        super(name, "attachment", displayName);
        itemType = new DynamicObjectType(name);
        itemType.addProperty(new DynamicProperty("pkid", "long", new LocaleString("pkid")));
        itemType.setPrimaryKeyName("pkid");
        itemType.addProperty(new BasedataProp("fbasedataid", new LocaleString("fbasedataid"), "bd_attachment"));
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }
}

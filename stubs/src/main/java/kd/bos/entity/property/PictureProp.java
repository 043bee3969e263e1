// Stand-in for the Cosmic platform: a picture field (the picture's url).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PictureProp extends DynamicProperty {
    public PictureProp(String name, LocaleString displayName) {
        super(name, "picture", displayName);
    }
}

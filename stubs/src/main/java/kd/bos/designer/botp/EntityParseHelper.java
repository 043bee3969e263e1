// Stand-in for the Cosmic platform: builds a bill's field tree. The root is the bill; "billhead"
// holds the head fields; an entry's node holds its fields and sub-entries; a base data field holds
// "field.prop" nodes for its base entity's fields. Every node's text is the caption.
package kd.bos.designer.botp;

import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetadataDao;

public class EntityParseHelper {
    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        MainEntityType type = parameter.getEntityType();
        TreeNode root = new TreeNode(null, type.getName(), type.getName());
        TreeNode head = new TreeNode(root.getId(), "billhead", "单据头");
        root.addChild(head);
        addFields(parameter, type, head, root);
        return root;
    }

    private static void addFields(BillTreeBuildParameter parameter, EntityType type, TreeNode fieldParent, TreeNode entryParent) {
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (property instanceof EntryProp) {
                TreeNode entry = new TreeNode(entryParent.getId(), name, property.getDisplayName().getLocaleValue());
                entryParent.addChild(entry);
                addFields(parameter, ((EntryProp) property).getItemType(), entry, entry);
            } else if (!forbidden(parameter.getForbidClassType(), property)
                    && (parameter.isIncludePKField() || !name.equalsIgnoreCase(type.getPrimaryKeyName()))) {
                TreeNode field = new TreeNode(fieldParent.getId(), name, property.getDisplayName().getLocaleValue());
                fieldParent.addChild(field);
                if (property instanceof BasedataProp) {
                    addRefFields(parameter, (BasedataProp) property, field);
                }
            }
        }
    }

    private static void addRefFields(BillTreeBuildParameter parameter, BasedataProp property, TreeNode field) {
        String baseEntityId = property.getBaseEntityId();
        if (MetadataDao.readJson(baseEntityId) == null) {
            return;
        }
        MainEntityType baseType = EntityMetadataCache.getDataEntityType(baseEntityId);
        for (IDataEntityProperty refProperty : baseType.getProperties()) {
            if (!(refProperty instanceof EntryProp) && !forbidden(parameter.getForbidRefPropFieldTypes(), refProperty)) {
                field.addChild(new TreeNode(field.getId(), field.getId() + "." + refProperty.getName(),
                        refProperty.getDisplayName().getLocaleValue()));
            }
        }
    }

    private static boolean forbidden(Set<Class<?>> classes, IDataEntityProperty property) {
        for (Class<?> forbidden : classes) {
            if (forbidden.isInstance(property)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Loads one bill and returns Document entries for the files in its attachment fields. It walks
 * every field of the bill's entity type. For each attachment field, optionally narrowed to one
 * name by position, it gathers the referenced attachment ids from the header or from every row of
 * the owning entry. It then loads those ids from "bd_attachment" in one query and maps each record
 * to a Document tagged with the field key. A bill that cannot be loaded yields an empty list.
 */
package kd.mpscmm.mscon.business.document.service.reader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.mscon.business.document.pojo.Document;

/**
 * 附件字段阅读器
 */
public class BaseDataPropDocumentReader implements IDocumentReader{


    @Override
    public List<Document> read(String entity, Object pkId,String position) {
        List<Document> fileList = new ArrayList<>();
        // When no bill exists for pkId, loadSingle's result fails the null check below and the
        // method returns an empty list.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(pkId,entity);
        if(bill != null) {
            // Uses the loaded bill's own type name rather than the entity argument to fetch
            // metadata.
            String entityId = bill.getDataEntityType().getName();
            // 获取主单据的数据实体类型
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
            // 获取包含所有字段的集合
            Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
            for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
                IDataEntityProperty value = entry.getValue();
                // A null position selects every attachment field. Otherwise the field name must
                // match ignoring case, so position "AttachField" selects the field named
                // "attachfield" and nothing else.
                if(value instanceof AttachmentProp && (position == null || value.getName().equalsIgnoreCase(position))){
                    fileList.addAll(getFieldAttachments(bill, entry.getKey()));
                }
            }
        }
        return fileList;
    }

    /**
     * 获取字段的附件
     * @param bill
     * @param field
     * @return
     */
    private List<Document> getFieldAttachments(DynamicObject bill,String field){
        // The metadata is read again here, so the property can be resolved only from the bill and
        // the field key.
        String entityId = bill.getDataEntityType().getName();
        // 定义实体类型
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityId);
        // 找到指定的字段
        IDataEntityProperty property = entityType.findProperty(field);
        List<Document> fileList = new ArrayList<>();
        // The set merges an attachment that is referenced more than once, for example from two
        // entry rows, so it is loaded and returned once per field.
        Set<Object> fileId = new HashSet<>();
        // 找到属性的类型
        if(property instanceof AttachmentProp){
            IDataEntityType parent = property.getParent();
            // Header field: the attachment collection hangs directly on the bill.
            if(parent instanceof MainEntityType) {
                DynamicObjectCollection attachments = bill.getDynamicObjectCollection(field);
                if (attachments != null && attachments.size() > 0) {
                    for (DynamicObject attachment : attachments) {
                        // Each collection item refers to the actual attachment record through
                        // "fbasedataid". Items without that reference are skipped.
                        DynamicObject dynamicObject = attachment.getDynamicObject("fbasedataid");
                        if(dynamicObject == null){
                            continue;
                        }
                        Object fbasedataid = dynamicObject.getPkValue();
                        fileId.add(fbasedataid);
                    }
                }
            } else if (parent instanceof EntryType){
                // Entry field: the collection is read from every row of the entry that owns the
                // field, so ids from all rows go into one set.
                DynamicObjectCollection attachmentEntry = bill.getDynamicObjectCollection(parent.getName());
                for (DynamicObject entry : attachmentEntry) {
                    DynamicObjectCollection attachments = entry.getDynamicObjectCollection(field);
                    if(attachments != null && attachments.size() > 0){
                        for (DynamicObject attachment : attachments) {
                            DynamicObject dynamicObject = attachment.getDynamicObject("fbasedataid");
                            if(dynamicObject == null){
                                continue;
                            }
                            Object fbasedataid = dynamicObject.getPkValue();
                            fileId.add(fbasedataid);
                        }
                    }
                }
            }
            // Skips the query entirely when no row referenced an attachment.
            if(fileId.size() > 0 ){
                // Only the listed columns are loaded. The result order follows the load call, not
                // the set's order.
                DynamicObject[] attachments = BusinessDataServiceHelper.load("bd_attachment","name,url,size,uid,type", new QFilter("id", "in",fileId).toArray());
                for (DynamicObject attachment : attachments) {
                    Document document = new Document();
                    document.setId(attachment.getPkValue());
                    // The name is stored per language, and getLocaleValue returns the text for the
                    // current locale.
                    document.setFileName(((OrmLocaleValue) attachment.get("name")).getLocaleValue());
                    // The size is stored as a Long and narrowed to int for Document.
                    document.setSize(((Long)attachment.get("size")).intValue());
                    document.setUrl(attachment.getString("url"));
                    document.setUid(attachment.getString("uid"));
                    // Position is the field key, so callers can tell which field each file came
                    // from.
                    document.setPosition(field);
                    document.setType(attachment.getString("type"));
                    document.setAttachEntity("bd_attachment");
                    fileList.add(document);
                }
            }
        }
        return fileList;
    }
}

/*
 * Returns the template files referenced by the bill. It looks at every base-data field whose
 * referenced entity is "conm_tempfileentry", optionally only the one whose name matches position
 * ignoring case. It collects the referenced record from the header or from each entry row. It then
 * finds the "conm_template" whose "attachmententry" holds that record's id, reads the attachment
 * files on that matching row, and loads them from "bd_attachment". Each Document gets the field
 * name as its position and is passed TRUE through isTemplate, a call the other readers never make.
 * A bill that cannot be loaded yields an empty list.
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
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.mscon.business.document.pojo.Document;

/**
 * 档案附件阅读器
 */
public class TemplateVersionDocumentReader implements IDocumentReader {
    @Override
    public List<Document> read(String entity, Object pkId, String position) {
        List<Document> fileList = new ArrayList<>();
        // A null bill, when nothing matches pkId, leads straight to the empty list.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(pkId,entity);
        if(bill != null) {
            String entityId = bill.getDataEntityType().getName();
            // 获取主单据的数据实体类型
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
            // 获取包含所有字段的集合
            Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
            for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
                IDataEntityProperty value = entry.getValue();
                // A BasedataProp qualifies only when its base entity id is also
                // "conm_tempfileentry".
                if(value instanceof  BasedataProp && (position == null || value.getName().equalsIgnoreCase(position))){
                    // 获取文档基础资料实体
                    String baseEntityId = ((BasedataProp)value).getBaseEntityId();
                    if("conm_tempfileentry".equals(baseEntityId)){
                        // 查询档案信息，字段在单据体上时取每一行的档案
                        List<DynamicObject> templateEntries = new ArrayList<>();
                        // For an entry field, every row adds its reference, including empty ones.
                        // For example, three rows with one blank add three values, and the null is
                        // skipped below, so only two templates are looked up.
                        if(value.getParent() instanceof EntryType){
                            for (DynamicObject row : bill.getDynamicObjectCollection(value.getParent().getName())) {
                                templateEntries.add(row.getDynamicObject(value.getName()));
                            }
                        } else {
                            // For a header field, the single reference is added, even if it is
                            // null.
                            templateEntries.add(bill.getDynamicObject(value.getName()));
                        }
                        for (DynamicObject templateEntry : templateEntries) {
                            if(templateEntry != null){
                                // The id of the referenced row, used both to find its template and
                                // to pick that row again below.
                                Object pkValue = templateEntry.getPkValue();
                                // 获取模板信息
                                DynamicObject template = BusinessDataServiceHelper.loadSingleFromCache("conm_template", new QFilter("attachmententry.id", "=",pkValue).toArray());
                                // 获取模板的版本信息
                                DynamicObjectCollection attachmentEntry = template.getDynamicObjectCollection("attachmententry");
                                // The template holds many entry rows, and only the row whose id
                                // equals the referenced one is read. equals is used because the
                                // ids are boxed objects.
                                for (DynamicObject attEntry : attachmentEntry) {
                                    Object entryId = attEntry.getPkValue();
                                    if(entryId.equals(pkValue)){
                                        DynamicObjectCollection attachmentList = attEntry.getDynamicObjectCollection("attachmentfile");
                                        if(attachmentList != null && attachmentList.size() > 0){
                                            // Ids are gathered per matching row, and duplicates
                                            // within the row collapse in the set.
                                            Set<Object> attachIds = new HashSet<>();
                                            for (DynamicObject attachment : attachmentList) {
                                                if(attachment == null){continue;}
                                                DynamicObject baseDataId = attachment.getDynamicObject("fbasedataid");
                                                if(baseDataId == null){continue;}
                                                attachIds.add(baseDataId.getPkValue());
                                            }
                                            // All attachments of the row are fetched in one query,
                                            // limited to the columns that are mapped below.
                                            DynamicObject[] attachments = BusinessDataServiceHelper.load("bd_attachment","name,url,size,uid,type", new QFilter("id", "in",attachIds).toArray());
                                            for (DynamicObject attachment : attachments) {
                                                if(attachment == null){continue;}
                                                Document document = new Document();
                                                document.setId(attachment.getPkValue());
                                                document.setFileName(((OrmLocaleValue) attachment.get("name")).getLocaleValue());
                                                document.setType(attachment.getString("type"));
                                                // The stored Long size is narrowed to int.
                                                document.setSize(((Long)attachment.get("size")).intValue());
                                                document.setUrl((String) attachment.get("url"));
                                                document.setUid((String) attachment.get("uid"));
                                                // Position is the base-data field name, not the
                                                // template row key, so callers can tell which field
                                                // the file came from.
                                                document.setPosition(value.getName());
                                                document.setAttachEntity("bd_attachment");
                                                document.isTemplate(Boolean.TRUE);
                                                fileList.add(document);
                                            }
                                        }
                                        // Stops after the first matching row, so a template row is
                                        // read once per reference.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Files from several fields or rows are appended in field-iteration order. The same file
        // can appear more than once when several rows reference the same template row.
        return fileList;
    }
}

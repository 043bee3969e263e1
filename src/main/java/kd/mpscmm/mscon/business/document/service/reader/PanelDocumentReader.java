/*
 * Loads the bill and reads the runtime form metadata for its entity. It then takes each visible
 * attachment-panel control, optionally only the one whose key matches position, and queries
 * "bos_attachment" for the files that belong to that panel of this bill. Each result row becomes a
 * Document whose position is the panel key. When the bill cannot be loaded, the list is empty.
 */
package kd.mpscmm.mscon.business.document.service.reader;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.mscon.business.document.pojo.Document;

/**
 * 业务单据附件面板阅读器
 */
public class PanelDocumentReader implements IDocumentReader{

    @Override
    public List<Document> read(String entity, Object pkId,String position) {
        List<Document> fileList = new ArrayList<>();
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(pkId,entity);
        if(bill!=null){
            String entityId = bill.getDataEntityType().getName();
            // readRuntimeMeta needs the metadata id, so the entity number is first converted to
            // its id.
            String id = MetadataDao.getIdByNumber(entityId,MetaCategory.Entity); // 获取实体ID
            FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(id,MetaCategory.Form); //获取运行态元数据
            List<ControlAp<?>> items = formMeta.getItems();
            for (ControlAp<?>  item : items) {
                // Panels marked invisible are skipped even when position names them. A matching
                // key is compared ignoring case, so "AttachmentPanel" matches the key
                // "attachmentpanel".
                if(item instanceof AttachmentPanelAp && (position == null || item.getKey().equalsIgnoreCase(position))&& ! item.isInvisible()){
                    fileList.addAll(getPanelAttachments(bill,item.getKey()));
                }
            }
        }
        return fileList;
    }

    /**
     * 获取指定面板上的附件信息
     * @param bill
     * @param panelIn
     */
    private List<Document> getPanelAttachments(DynamicObject bill,String panelIn){
        // The bill-type name is part of the filter, so attachments of other bill types that share
        // the same interior id are not returned.
        String entityId = bill.getDataEntityType().getName();
        List<Document> fileList = new ArrayList<>();
        // 构建查询附件信息使用的过滤条件
        QFilter qFilter = new QFilter("finterid", "=",bill.getPkValue().toString())
                .and(new QFilter("fattachmentpanel", "=",panelIn))
                .and(new QFilter("fbilltype", "=",entityId));
        // 执行查询，获取符合条件的附件信息
        DynamicObjectCollection attachments = QueryServiceHelper.query("bos_attachment", "id,fattachmentname,fattachmentsize,ffileid,fnumber,fattachmentpanel,fextname",qFilter.toArray());
        // 遍历查询结果，组装文档信息
        for (DynamicObject attachment : attachments) {
            // One Document is built per query row, with no de-duplication.
            Document document = new Document();
            document.setId(attachment.get("id"));
            document.setFileName((String) attachment.get("fattachmentname"));
            // The size column is read as text and parsed, so a null or non-numeric value throws
            // NumberFormatException.
            document.setSize(Integer.parseInt(attachment.getString("fattachmentsize")));
            // The file id column is used as the document URL.
            document.setUrl(attachment.getString("ffileid"));
            document.setUid(attachment.getString("fnumber"));
            // This is the panel key from the row, which equals panelIn because of the filter.
            document.setPosition(attachment.getString("fattachmentpanel"));
            document.setAttachEntity("bos_attachment");
            document.setType(attachment.getString("fextname"));
            fileList.add(document);
        }
        return fileList;
    }

}

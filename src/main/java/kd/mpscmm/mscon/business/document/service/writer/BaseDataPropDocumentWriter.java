/*
 * Writes a document as a bd_attachment record bound to an attachment field of a bill, or updates
 * such a record. insert loads the bill and looks up the property named by the document's position,
 * acting only when that property is an AttachmentProp. For a head field it adds a row to the
 * field's collection; for an entry field it first appends a new entry row and adds the attachment
 * inside it. Both branches save the attachment, copy its key onto the document, then save the
 * bill. update rewrites the size, uid, url and modify time of the record whose id the document
 * carries, and throws a business exception when the id or the record is missing.
 */
package kd.mpscmm.mscon.business.document.service.writer;

import java.util.Date;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.mscon.business.document.pojo.Document;

/**
 * 基础资料属性附件
 */
public class BaseDataPropDocumentWriter implements IDocumentWriter {

	private static Log log = LogFactory.getLog(BaseDataPropDocumentWriter.class);

	@Override
	public Document insert(String entity, Object pkId, Document document) {
		log.info("BaseDataPropDocumentWriter document insert：{ entity：" + entity + ",pkId:" + pkId + ",operator:"+ RequestContext.get().getUserName() + ",document:" + SerializationUtils.toJsonString(document) + " }");
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(pkId, entity);
		String output = document.getPosition();
		MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entity);    //主实体
		IDataEntityProperty property = entityType.findProperty(output);    //附件
		// When the property is not an attachment field, or its parent is neither the main entity
		// nor an entry, nothing is saved and the document comes back without an id.
		if(property instanceof AttachmentProp){
			IDataEntityType parent = property.getParent();
			if(parent instanceof MainEntityType){
				DynamicObjectCollection attachments = bill.getDynamicObjectCollection(output);
				DynamicObject attachment = getBdAttachment(document);//创建附件对象
				// 创建附件
				DynamicObject[] attachs = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{attachment});
				document.setId(attachs[0].getPkValue());
				DynamicObject aNew = attachments.addNew();
				aNew.set("fbasedataid", attachment);
				// 绑定附件
				SaveServiceHelper.save(new DynamicObject[]{bill});
			}else if(parent instanceof EntryType){
				DynamicObjectCollection attachmentEntry = bill.getDynamicObjectCollection(parent.getName());//当前单据体分录实体
				DynamicObject newEntry = attachmentEntry.addNew();
				// seq is the collection size after the add, so with two existing rows the new row
				// gets seq 3.
				newEntry.set("seq",attachmentEntry.size());
				DynamicObjectCollection attachmentField = newEntry.getDynamicObjectCollection(output);
				DynamicObject aNew = attachmentField.addNew();
				DynamicObject attachment = getBdAttachment(document);//创建附件对象
				aNew.set("fbasedataid", attachment);
				newEntry.set(output,attachmentField);
				// 创建附件
				DynamicObject[] attachs = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{attachment});
				document.setId(attachs[0].getPkValue());
				// 绑定附件
				SaveServiceHelper.save(new DynamicObject[]{bill});
			}
		}
		return document;
	}

	@Override
	public Document update(String entity, Object pkId,Document document) {
		log.info("BaseDataPropDocumentWriter document update：{ entity：" + entity + ",pkId:" + pkId + ",operator:"+ RequestContext.get().getUserName() + ",document:" + SerializationUtils.toJsonString(document) + " }");
		Object documentId = document.getId();
		if (documentId != null) {
			QFilter id = new QFilter("id", "=", document.getId());
			// Only the four fields that are rewritten are loaded.
			DynamicObject attachment = BusinessDataServiceHelper.loadSingle("bd_attachment", "size,uid,url,modifytime", new QFilter[]{id});
			if (attachment != null) {
				attachment.set("size", document.getSize());
				attachment.set("uid", document.getUid());
				attachment.set("url", document.getUrl());
				attachment.set("modifytime", new Date());
				SaveServiceHelper.update(new DynamicObject[] { attachment });
			} else {
				throw new KDBizException(ResManager.loadKDString(
						"保存失败，找不到源文件。", "BaseDataPropDocumentWriter_0",
						"mpscmm-mscon", new Object[0]));
			}
		} else {
			throw new KDBizException(ResManager
					.loadKDString("保存失败，找不到源文件。",
							"BaseDataPropDocumentWriter_0", "mpscmm-mscon",
							new Object[0]));
		}
		return document;
	}

	/**
	 * Builds an unsaved bd_attachment with an id from DB.genLongId, a random UUID as number, the
	 * current user as creator, tempfile "1" and status "B", plus the name, uid, url, type and size
	 * taken from the document.
	 */
	private DynamicObject getBdAttachment(Document document) {
		DynamicObject attachment = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
		// 生成数据库中的id
		attachment.set("id", DB.genLongId("bd_attachment"));
		attachment.set("name", document.getFileName());
		attachment.set("uid", document.getUid());
		attachment.set("url", document.getUrl());
		attachment.set("type", document.getType());
		attachment.set("creator", RequestContext.get().getUserId());
		attachment.set("createtime",new Date());
		attachment.set("tempfile", "1");
		attachment.set("number", UUID.randomUUID().toString());
		attachment.set("status", "B");
		attachment.set("size", document.getSize());
		return attachment;
	}

}

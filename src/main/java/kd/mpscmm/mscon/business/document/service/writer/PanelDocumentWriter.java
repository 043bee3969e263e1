/*
 * Binds a document to a bill's attachment panel through the platform attachment service, or
 * updates an existing bos_attachment record. insert hands off to bindFile, which uploads a
 * one-entry list describing the file. bindFile then queries bos_attachment by uid, bill id and
 * form id to find the created record, and copies its id, the panel key and the entity name onto
 * the document. update overwrites the size, number, file id, creation time and creator of the
 * record named by the document id, and throws a business exception when the id or the record is
 * missing.
 */
package kd.mpscmm.mscon.business.document.service.writer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.mscon.business.document.pojo.Document;

/**
 * 面板附件
 */
public class PanelDocumentWriter implements IDocumentWriter {

	private static Log log = LogFactory.getLog(PanelDocumentWriter.class);

	@Override
	public Document insert(String entity, Object pkId, Document document) {
		log.info("PanelDocumentWriter document insert：{ entity：" + entity + ",pkId:" + pkId + ",operator:"+ RequestContext.get().getUserName() + ",document:" + SerializationUtils.toJsonString(document) + " }");
		// The document's position is used as the attachment panel key.
		return bindFile(document, entity, pkId, document.getPosition());
	}

	@Override
	public Document update(String entity, Object pkId,Document document) {
		log.info("PanelDocumentWriter document update：{ entity：" + entity + ",pkId:" + pkId + ",operator:"+ RequestContext.get().getUserName() + ",document:" + SerializationUtils.toJsonString(document) + " }");
		Object documentId = document.getId();
		if (documentId != null) {
			QFilter id = new QFilter("id", "=", documentId);
			DynamicObject attachment = BusinessDataServiceHelper.loadSingle("bos_attachment", "fattachmentsize,fnumber,ffileid,fcreatemen,fcreatetime", new QFilter[]{id});
			if (attachment != null) {
				attachment.set("fattachmentsize", document.getSize());
				attachment.set("fnumber", document.getUid());
				attachment.set("ffileid", document.getUrl());
				// Creation time and creator are set to now and the current user, so after an
				// update the record shows the last writer rather than the first.
				attachment.set("fcreatetime", new Date());
				attachment.set("fcreatemen", RequestContext.get().getCurrUserId());
				SaveServiceHelper.update(new DynamicObject[] { attachment });
			} else {
				throw new KDBizException(ResManager.loadKDString(
						"保存失败，找不到源文件。", "PanelDocumentWriter_0",
						"mpscmm-mscon", new Object[0]));
			}
		} else {
			throw new KDBizException(ResManager
					.loadKDString("保存失败，找不到源文件。",
							"PanelDocumentWriter_0", "mpscmm-mscon",
							new Object[0]));
		}
		return document;
	}

	private Document bindFile(Document document, String formId, Object billId, String attachmentPanel) {
		// A single map with name, url, size and uid describes the file for the upload call.
		List<Map<String, Object>> data = new ArrayList();
		Map<String,Object> map = new HashMap<>();
		map.put("name",document.getFileName());
		map.put("url",document.getUrl());
		map.put("size",document.getSize());
		map.put("uid",document.getUid());
		data.add(map);
		// 绑定附件
		AttachmentServiceHelper.upload(formId,billId,attachmentPanel,data);
		//bos_attachment查询生成的附件id
		ORM orm = ORM.create();
		// The bill id is compared as a string, and the uid ties the lookup to the file just
		// uploaded.
		QFilter[] filters = { new QFilter("FNUMBER", "=", document.getUid()), new QFilter("FInterID", "=", billId.toString()), new QFilter("FBillType", "=", formId) };
		DynamicObject attachment = orm.queryOne("bos_attachment", "id,fextname", filters);
		// This assumes the upload created a record matching the filters; its key becomes the
		// document id that later update calls use.
		document.setId(attachment.get("id"));
		document.setPosition(attachmentPanel);
		document.setAttachEntity("bos_attachment");
		return document;
	}

}

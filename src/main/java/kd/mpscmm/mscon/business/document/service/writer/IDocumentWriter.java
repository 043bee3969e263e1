/*
 * write dispatches on the document id: no id means insert, otherwise update. The default insert
 * and update return the document unchanged, so an implementation overrides only the cases it
 * handles.
 */
package kd.mpscmm.mscon.business.document.service.writer;

import kd.mpscmm.mscon.business.document.pojo.Document;

public interface IDocumentWriter {
	default Document write(String entity, Object pkId, Document document) {
		// 写回数据
		if (document.getId() == null) {
			document = insert(entity, pkId, document);
		} else {
			document = update(entity, pkId, document);
		}
		return document;
	}

	default Document insert(String entity, Object pkId, Document document) {
		return document;
	}

	default Document update(String entity, Object pkId, Document document) {
		return document;
	}
}

/*
 * Copies the file at the document's url from the attachment file service into the temporary file
 * cache, passing 5000 as the third argument, and replaces the document url with the cache url.
 * update is not overridden, so a document that already has an id comes back unchanged.
 */
package kd.mpscmm.mscon.business.document.service.writer;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.mpscmm.mscon.business.document.pojo.Document;

public class LocalDocumentWriter implements IDocumentWriter {

	@Override
	public Document insert(String entity, Object pkId, Document document) {
		FileService fs = FileServiceFactory.getAttachmentFileService();
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(document.getFileName(), fs.getInputStream(document.getUrl()), 5000);
		document.setUrl(url);
		return document;
	}

}

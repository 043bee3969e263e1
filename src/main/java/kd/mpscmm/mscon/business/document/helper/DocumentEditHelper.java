/*
 * Moves documents between the temporary file cache, the attachment file store and the plain maps
 * kept in page-cache JSON. generateDocumentFromCache reads a temporary file, uploads it under a
 * folder and returns a Document that describes it. documentToMap and mapToDocument convert a
 * Document to and from the map form that DocumentConfigurationManager stores under "openDocument".
 */
package kd.mpscmm.mscon.business.document.helper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.util.StringUtils;
import kd.mpscmm.mscon.business.document.pojo.Document;
import kd.mpscmm.mscon.common.utils.FileHelper;

public class DocumentEditHelper {
    /**
     * Reads the whole file into memory, so the size is its byte count, and the stream is closed by
     * try-with-resources. For example, fileName "contract", docType "docx" and folder "a/b" give
     * the name "contract.docx" and the upload path "a/b/contract.docx". Any IOException, from the
     * cache or the upload, becomes a localized KDBizException without the original cause.
     */
    public static Document generateDocumentFromCache(String tempUrl,String fileName,String docType,String folder,boolean createNewFileWhenExists) {
        String documentName = fileName + "." + docType;
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (InputStream inputStream = cache.getInputStream(tempUrl)) {
            byte[] content = FileHelper.readInputStream(inputStream).toByteArray();
            int docSize = content.length;
            String url = FileHelper.upload(new ByteArrayInputStream(content), documentName, getDefaultBizPath(folder,documentName),createNewFileWhenExists);

            Document document = new Document();
            document.setUid(generateUid());
            document.setType(docType);
            document.setFileName(documentName);
            document.setUrl(url);
            document.setSize(docSize);
            return document;
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("文件上传失败，请联系管理员。","DocumentEditHelper_0", "mpscmm-mscon"));
        }
    }

    private static String getDefaultBizPath(String folder,String fileName){
        return folder + "/" + fileName;
    }


    /**
     * The format is "rc-upload-", then the current milliseconds, a dash and a random number from 0
     * to 99.
     */
    private static String generateUid() {
        return "rc-upload-" + System.currentTimeMillis() + "-" + new SecureRandom().nextInt(100);
    }



    /**
     * The file name goes under "name", and isTemplate is stored as the text "true" or "false", or
     * as null, so it survives JSON round trips; mapToDocument reads either form.
     */
    public static Map<String,Object> documentToMap(Document document){
        Map<String,Object> map = new HashMap<>();
        map.put("id",document.getId());
        map.put("name",document.getFileName());
        map.put("size",document.getSize());
        map.put("type",document.getType());
        map.put("url",document.getUrl());
        map.put("uid",document.getUid());
        map.put("position",document.getPosition());
        map.put("attachEntity",document.getAttachEntity());
        Boolean template = document.isTemplate();
        map.put("isTemplate",template != null ? template.toString() : null);
        return map;
    }

    /**
     * A non-empty url is decoded once as UTF-8 and then resolved to a real path by the attachment
     * file service; an empty or null url is kept unchanged.
     */
    public static Document mapToDocument(Map<String,Object> documentMap){
        Document document = new Document();
        document.setId(documentMap.get("id"));
        document.setAttachEntity((String)documentMap.get("attachEntity"));
        document.setSize((Integer) documentMap.get("size"));
        String url = (String) documentMap.get("url");
        if (StringUtils.isNotEmpty(url)) {
            try {
                String decodeUrl = URLDecoder.decode(url, "utf-8");
                FileService fileService = FileServiceFactory.getAttachmentFileService();
                url= fileService.getFileServiceExt().getRealPath(decodeUrl);
            } catch (UnsupportedEncodingException e) {
                throw new KDBizException(e.getMessage());
            }
        }

        document.setUrl(url);
        document.setUid((String)documentMap.get("uid"));
        document.setType((String)documentMap.get("type"));
        document.setFileName((String)documentMap.get("name"));
        document.setPosition((String)documentMap.get("position"));
        // A String value goes through Boolean.valueOf, so any text other than "true" (ignoring
        // case) gives false. A Boolean or null value is set as it is.
        Object isTemplate = documentMap.get("isTemplate");
        if (isTemplate instanceof String) {
            document.isTemplate(Boolean.valueOf((String) isTemplate));
        } else {
            document.isTemplate((Boolean)isTemplate);
        }
        return document;
    }


}

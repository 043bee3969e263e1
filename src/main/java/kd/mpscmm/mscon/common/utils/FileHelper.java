/*
 * Works with the attachment file service: it uploads a stream, deletes by URL, converts Word
 * documents to PDF through the service's preview, and copies a stream into memory. wordToPdf
 * returns either the stored file's own stream or the converted PDF stream. wordToPdfFormCache
 * stages a temp-cache file in the attachment service for conversion, puts the PDF back into the
 * cache and removes the staged copy.
 */
package kd.mpscmm.mscon.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.enums.PreviewParams;
import kd.bos.util.StringUtils;

public class FileHelper {
    /**
     * 上传文件到文件服务器
     */
    public static String upload(InputStream in, String fileName, String path, boolean createNewFileWhenExists) {
        FileItem fileItem = new FileItem(fileName, path, in);
        fileItem.setCreateNewFileWhenExists(createNewFileWhenExists);
        FileService service = FileServiceFactory.getAttachmentFileService();
        // Returns the URL the service assigns; wordToPdfFormCache later previews and deletes by
        // that URL.
        return service.upload(fileItem);
    }

    /**
     * 删除fileUrl代表的文件
     */
    public static void delete(String url){
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        fileService.delete(url);
    }
    
    /**
     * 如果文件为word，则将其转换为PDF
     */
    public static InputStream wordToPdf(String path, String filename) {
        InputStream in = null;
        if(!StringUtils.isEmpty(filename) && !StringUtils.isEmpty(path)) {
            // The suffix is the text after the last dot, compared without regard to case, so
            // report.v2.DOCX counts as Word; a name with no dot yields the whole name.
            String subfix = filename.substring(filename.lastIndexOf('.') + 1);
            FileService service = FileServiceFactory.getAttachmentFileService();
            InputStream doc = service.getInputStream(path);
            if ("doc".equalsIgnoreCase(subfix) || "docx".equalsIgnoreCase(subfix)) {
                // For Word files the opened stream is only closed here, since the preview reads
                // the file by its path.
                try (InputStream word = doc) {
                    // 预览，转成PDF
                    Map<String, Object> preview =
                        service.preview(filename, path, RequestContext.get().getUserAgent());
                    // Only PDF_SUCCESS and NOT_NEED_CHANGE supply a result stream; ERROR,
                    // XLSX_SUCCESS and any other status leave in as null.
                    String status = (String)preview.get(PreviewParams.STATUS.getEnumName());
                    // 如果被转成XLSX，做相当于转换失败的处理
                    if (PreviewParams.ERROR.getEnumName().equals(status)
                        || PreviewParams.XLSX_SUCCESS.getEnumName().equals(status)) {
                        // 转换失败或者被转成XLSX
                    }else if (PreviewParams.PDF_SUCCESS.getEnumName().equals(status)
                        || PreviewParams.NOT_NEED_CHANGE.getEnumName().equals(status)) {
                        // 转换成功
                        in = (InputStream)preview.get(PreviewParams.RESULT.getEnumName());
                    }
                } catch (Exception ex) {
                    throw new KDBizException(
                        ResManager.loadKDString("文件转换失败，请检查转换服务是否可用。", "DocumentFormPlugin_0",
                            "mpscmm-mscon", new Object[0]));
                }
            } else {
                in = doc;
            }
        }
        // The result is null when filename or path is empty or no PDF came back. A non-Word file
        // arrives here with its original stream, which the caller must close.
        if(in == null){
            throw new KDBizException(
                ResManager.loadKDString("文件转换失败，请检查转换服务是否可用。", "DocumentFormPlugin_0",
                    "mpscmm-mscon", new Object[0]));
        }
        return in;
    }

    /**
     * Unlike wordToPdf, returns null instead of throwing when filename or path is empty or the
     * status is not a success, and returns path itself for non-Word files.
     */
    public static String wordToPdfFormCache(String path, String filename) {
        String url = null;
        if(!StringUtils.isEmpty(filename) && !StringUtils.isEmpty(path)) {
            String subfix = filename.substring(filename.lastIndexOf('.') + 1);
            if ("doc".equalsIgnoreCase(subfix) || "docx".equalsIgnoreCase(subfix)) {
                TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                String middleUrl = null;
                FileService service = FileServiceFactory.getAttachmentFileService();
                try (
                    InputStream in = cache.getInputStream(path);
                ){
                    // The preview works on files in the attachment service, so the cached content
                    // is first uploaded under a temporary path.
                    middleUrl = upload(in, filename, getTempUrl(filename), false);
                    // 预览，转成PDF
                    Map<String, Object> preview =
                        service.preview(filename, middleUrl, RequestContext.get().getUserAgent());
                    String status = (String)preview.get(PreviewParams.STATUS.getEnumName());
                    // 如果被转成XLSX，做相当于转换失败的处理
                    if (PreviewParams.ERROR.getEnumName().equals(status)
                        || PreviewParams.XLSX_SUCCESS.getEnumName().equals(status)) {
                        // 转换失败或者被转成XLSX
                    }else if (PreviewParams.PDF_SUCCESS.getEnumName().equals(status)
                        || PreviewParams.NOT_NEED_CHANGE.getEnumName().equals(status)) {
                        // 转换成功
                        String name = filename.substring(0, filename.lastIndexOf('.'));
                        // The PDF is saved under the file name without its suffix, with 120000 as
                        // the lifetime argument, and the returned full URL is the result.
                        url = cache.saveAsFullUrl(name,
                            (InputStream)preview.get(PreviewParams.RESULT.getEnumName()), 120000);
                    }
                } catch (Exception ex) {
                    throw new KDBizException(
                            ResManager.loadKDString("文件转换失败，请检查转换服务是否可用。", "DocumentFormPlugin_0",
                                "mpscmm-mscon", new Object[0]));
                }finally {
                    // The staged copy is deleted whether conversion succeeded or failed, provided
                    // the upload returned a URL.
                    if (StringUtils.isNotEmpty(middleUrl)) {
                        service.delete(middleUrl);
                    }
                }
            }else {
                url = path;
            }
        }
        return url;
    }

    private static String getTempUrl(String fileName) {
        RequestContext requestContext = RequestContext.get();
        String tenantCode = requestContext.getTenantCode();
        String accountId = requestContext.getAccountId();
        // For example, tenant t1, account a1, current millis M and a.docx give
        // /t1/a1/mpscmm/mscon/temp/M/a.docx.
        return "/" + tenantCode + "/" + accountId + "/mpscmm/mscon/temp/" + new Date().getTime() + "/" + fileName;
    }

    public static ByteArrayOutputStream readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads up to 1024 bytes at a time until read returns -1, so a 2500-byte stream takes
        // reads of 1024, 1024 and 452; the input stream is left open.
        while ((len = inputStream.read(buffer)) > -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.flush();
        return outputStream;
    }
}

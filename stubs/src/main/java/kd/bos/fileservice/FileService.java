// Stand-in for the Cosmic platform: the attachment file service.
package kd.bos.fileservice;

import java.io.InputStream;
import java.util.Map;

import kd.bos.fileservice.extension.FileServiceExt;

public interface FileService {
    String upload(FileItem item);

    InputStream getInputStream(String path);

    boolean exists(String path);

    void delete(String path);

    Map<String, Object> preview(String fileName, String path, String userAgent);

    FileServiceExt getFileServiceExt();
}

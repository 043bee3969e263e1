// Stand-in for the Cosmic platform: path helpers of the file service.
package kd.bos.fileservice.extension;

import kd.bos.service.attachment.FilePathService;

public class FileServiceExt {
    public String getRealPath(String path) {
        return new FilePathService().getRealPath(path);
    }
}

// Stand-in for the Cosmic platform: turns an attachment download URL or an encoded path back into the bare file path.
package kd.bos.service.attachment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FilePathService {
    private static final String ATTACHMENT_PATH = "attachment/download.do?path=";

    public String getRealPath(String path) {
        if (path == null) {
            return null;
        }
        int at = path.indexOf(ATTACHMENT_PATH);
        String real = at < 0 ? path : path.substring(at + ATTACHMENT_PATH.length());
        try {
            // an encoded path has its slashes written as %2F
            return real.toUpperCase().startsWith("%2F") ? URLDecoder.decode(real, "utf-8") : real;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

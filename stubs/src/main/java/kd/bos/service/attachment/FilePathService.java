// Stand-in for the Cosmic platform: turns an attachment download URL or an encoded path back into the bare file path.
package kd.bos.service.attachment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FilePathService {
    private static final String ATTACHMENT_DOWNLOAD = "attachment/download.do?";

    public String getRealPath(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        String real = decodeIfEncoded(path.trim());
        int at = real.indexOf(ATTACHMENT_DOWNLOAD);
        if (at >= 0 && (at == 0 || real.charAt(at - 1) == '/')) {
            String value = queryValue(real.substring(at + ATTACHMENT_DOWNLOAD.length()), "path");
            if (value != null) {
                real = decodeIfEncoded(value);
            }
        }
        return real;
    }

    // An encoded path or URL has its slashes written as %2F, so it holds no '/' of its own.
    private static String decodeIfEncoded(String s) {
        if (s.indexOf('/') < 0 && s.toUpperCase().contains("%2F")) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return s;
    }

    // An encoded value ends at the next '&'; a value already decoded by the caller is taken whole.
    private static String queryValue(String query, String name) {
        String prefix = name + "=";
        int start;
        if (query.startsWith(prefix)) {
            start = prefix.length();
        } else {
            int i = query.indexOf("&" + prefix);
            if (i < 0) {
                return null;
            }
            start = i + 1 + prefix.length();
        }
        String value = query.substring(start);
        if (value.indexOf('/') < 0) {
            int amp = value.indexOf('&');
            if (amp >= 0) {
                value = value.substring(0, amp);
            }
        }
        return value;
    }
}

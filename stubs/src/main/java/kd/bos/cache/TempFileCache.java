// Stand-in for the Cosmic platform: temporary files kept in memory until removed, reached by a download URL.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;
import kd.bos.service.attachment.FilePathService;
import kd.bos.url.UrlService;

public class TempFileCache {
    /** What every temp URL holds, before its id. */
    public static final String TEMP_DOWNLOAD = "tempfile/download.do?id=";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    TempFileCache() {
    }

    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, readAll(in));
        try {
            return TEMP_DOWNLOAD + id + "&name=" + URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String saveAsFullUrl(String name, InputStream in, int timeout) {
        return UrlService.getDomainContextUrl() + "/" + saveAsUrl(name, in, timeout);
    }

    /** Reads the URL of saveAsUrl or saveAsFullUrl, also within an attachment download URL. */
    public InputStream getInputStream(String url) {
        byte[] bytes = files.get(idOf(url));
        if (bytes == null) {
            throw new KDBizException("临时文件不存在：" + url);
        }
        return new ByteArrayInputStream(bytes);
    }

    public void remove(String url) {
        files.remove(idOf(url));
    }

    private static String idOf(String url) {
        String real = new FilePathService().getRealPath(url);
        String id = real.substring(real.indexOf(TEMP_DOWNLOAD) + TEMP_DOWNLOAD.length());
        return id.contains("&") ? id.substring(0, id.indexOf('&')) : id;
    }

    /** Reads a stream to its end and closes it (the stand-in's one reader of streams). */
    public static byte[] readAll(InputStream in) {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int len; (len = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new KDBizException("读取文件失败：" + e.getMessage());
        }
    }
}

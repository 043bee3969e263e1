// Stand-in for the Cosmic platform: temporary files kept in memory for a while and reached by a download URL.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;
import kd.bos.service.attachment.FilePathService;
import kd.bos.url.UrlService;

public class TempFileCache {
    private static final String TEMP_DOWNLOAD = "tempfile/download.do?";

    private final Map<String, TempFile> files = new ConcurrentHashMap<>();

    TempFileCache() {
    }

    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        purgeExpired();
        byte[] bytes = readAll(in);
        String id = UUID.randomUUID().toString().replace("-", "");
        long expiresAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : Long.MAX_VALUE;
        files.put(id, new TempFile(bytes, expiresAt));
        try {
            return TEMP_DOWNLOAD + "id=" + id + "&name=" + URLEncoder.encode(name == null ? "" : name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String saveAsFullUrl(String name, InputStream in, int timeout) {
        return UrlService.getDomainContextUrl() + "/" + saveAsUrl(name, in, timeout);
    }

    public InputStream getInputStream(String url) {
        String id = idOf(url);
        TempFile file = id == null ? null : files.get(id);
        if (file != null && file.expiresAt < System.currentTimeMillis()) {
            files.remove(id);
            file = null;
        }
        if (file == null) {
            throw new KDBizException("临时文件不存在或已过期：" + url);
        }
        return new ByteArrayInputStream(file.bytes);
    }

    public void remove(String url) {
        String id = idOf(url);
        if (id != null) {
            files.remove(id);
        }
    }

    // Accepts the url of saveAsUrl or saveAsFullUrl, also URL-encoded or wrapped in an attachment download URL.
    private static String idOf(String url) {
        if (url == null) {
            return null;
        }
        String real = new FilePathService().getRealPath(url.trim());
        int at = real.indexOf(TEMP_DOWNLOAD);
        if (at < 0) {
            return null;
        }
        for (String param : real.substring(at + TEMP_DOWNLOAD.length()).split("&")) {
            if (param.startsWith("id=")) {
                return param.substring(3);
            }
        }
        return null;
    }

    private void purgeExpired() {
        long now = System.currentTimeMillis();
        for (Iterator<TempFile> it = files.values().iterator(); it.hasNext(); ) {
            if (it.next().expiresAt < now) {
                it.remove();
            }
        }
    }

    /** Reads a stream to its end and closes it (the stand-in's one reader of streams). */
    public static byte[] readAll(InputStream in) {
        if (in == null) {
            throw new KDBizException("文件的内容为空。");
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new KDBizException("读取文件失败：" + e.getMessage());
        }
    }

    private static final class TempFile {
        private final byte[] bytes;
        private final long expiresAt;

        private TempFile(byte[] bytes, long expiresAt) {
            this.bytes = bytes;
            this.expiresAt = expiresAt;
        }
    }
}

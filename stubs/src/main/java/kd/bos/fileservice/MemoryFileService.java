// Stand-in for the Cosmic platform: the attachment file service, keeping every file in one in-memory store.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.enums.PreviewParams;
import kd.bos.fileservice.extension.FileServiceExt;

class MemoryFileService implements FileService {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final String TEMP_DOWNLOAD = "tempfile/download.do?";

    private final FileServiceExt fileServiceExt = new FileServiceExt();

    @Override
    public String upload(FileItem item) {
        if (item == null) {
            throw new KDBizException("上传的文件为空。");
        }
        String path = normalize(item.getPath());
        if (path == null || isTempUrl(path) || path.contains("://")) {
            throw new KDBizException("上传文件的路径无效：" + item.getPath());
        }
        if (path.endsWith("/")) {
            if (item.getFileName() == null || item.getFileName().isEmpty()) {
                throw new KDBizException("上传文件的路径缺少文件名：" + item.getPath());
            }
            path = path + item.getFileName();
        }
        byte[] bytes = TempFileCache.readAll(item.getInputStream());
        if (!item.isCreateNewFileWhenExists()) {
            FILES.put(path, bytes);
            return path;
        }
        if (FILES.putIfAbsent(path, bytes) == null) {
            return path;
        }
        int slash = path.lastIndexOf('/');
        String folder = path.substring(0, slash + 1);
        String name = path.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String suffix = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = folder + base + "(" + i + ")" + suffix;
            if (FILES.putIfAbsent(candidate, bytes) == null) {
                return candidate;
            }
        }
    }

    @Override
    public InputStream getInputStream(String path) {
        InputStream in = open(normalize(path));
        if (in == null) {
            throw new KDBizException("文件不存在：" + path);
        }
        return in;
    }

    @Override
    public boolean exists(String path) {
        return open(normalize(path)) != null;
    }

    @Override
    public void delete(String path) {
        String key = normalize(path);
        if (key == null) {
            return;
        }
        if (isTempUrl(key)) {
            CacheFactory.getCommonCacheFactory().getTempFileCache().remove(key);
        } else {
            FILES.remove(key);
        }
    }

    @Override
    public Map<String, Object> preview(String fileName, String path, String userAgent) {
        Map<String, Object> result = new HashMap<>();
        String key = normalize(path);
        InputStream in = open(key);
        if (in == null) {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.ERROR.getEnumName());
            return result;
        }
        String name = fileName;
        if (name == null || name.isEmpty()) {
            name = key.substring(key.lastIndexOf('/') + 1);
        }
        String suffix = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (("doc".equals(suffix) || "docx".equals(suffix)) && isWord(in)) {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.PDF_SUCCESS.getEnumName());
            result.put(PreviewParams.RESULT.getEnumName(), new ByteArrayInputStream(convertedPdf(name)));
        } else if ("pdf".equals(suffix)) {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.NOT_NEED_CHANGE.getEnumName());
            result.put(PreviewParams.RESULT.getEnumName(), in);
        } else if ("xls".equals(suffix) || "xlsx".equals(suffix) || "csv".equals(suffix)) {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.XLSX_SUCCESS.getEnumName());
            result.put(PreviewParams.RESULT.getEnumName(), in);
        } else {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.ERROR.getEnumName());
        }
        return result;
    }

    @Override
    public FileServiceExt getFileServiceExt() {
        return fileServiceExt;
    }

    // Bare path, URL-encoded path, attachment download URL or temp-file URL -> the key of the stored file.
    private String normalize(String path) {
        if (path == null) {
            return null;
        }
        String real = fileServiceExt.getRealPath(path.trim());
        if (real == null || real.isEmpty()) {
            return null;
        }
        if (isTempUrl(real) || real.contains("://")) {
            return real;
        }
        real = real.replaceAll("/{2,}", "/");
        return real.startsWith("/") ? real : "/" + real;
    }

    private static boolean isTempUrl(String key) {
        return key.contains(TEMP_DOWNLOAD);
    }

    private static InputStream open(String key) {
        if (key == null) {
            return null;
        }
        if (isTempUrl(key)) {
            try {
                return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(key);
            } catch (KDBizException e) {
                return null;
            }
        }
        byte[] bytes = FILES.get(key);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    // A Word file is a zip (.docx) or an OLE compound file (.doc); the service fails to convert anything else.
    private static boolean isWord(InputStream in) {
        try {
            int b = in.read();
            return b == 'P' || b == 0xD0;
        } catch (IOException e) {
            return false;
        }
    }

    // A one-page PDF saying which file it was converted from, with a correct cross-reference table.
    private static byte[] convertedPdf(String fileName) {
        String content = "BT\n/F1 16 Tf\n72 770 Td\n(Converted from " + pdfText(fileName) + ") Tj\n"
                + "/F1 11 Tf\n0 -24 Td\n(by the stand-in conversion service of mscon) Tj\nET\n";
        byte[] contentBytes = content.getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + contentBytes.length + " >>\nstream\n" + content + "endstream",
            "<< /Title <" + utf16Hex(fileName) + "> /Producer (mscon stand-in conversion service) >>"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder sb = new StringBuilder();
        sb.append("xref\n0 ").append(objects.length + 1).append('\n');
        sb.append("0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format("%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\n");
        sb.append("startxref\n").append(xref).append("\n%%EOF\n");
        write(out, sb.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    // Helvetica/WinAnsi shows Latin-1 only; other characters become '?' (the full name is in /Title).
    private static String pdfText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\').append(c);
            } else if ((c >= 0x20 && c < 0x7f) || (c >= 0xa0 && c <= 0xff)) {
                sb.append(c);
            } else {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    private static String utf16Hex(String s) {
        StringBuilder sb = new StringBuilder("FEFF");
        for (byte b : s.getBytes(StandardCharsets.UTF_16BE)) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}

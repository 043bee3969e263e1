// Stand-in for the Cosmic platform: the attachment file service, keeping every file in one in-memory store.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

    private final FileServiceExt fileServiceExt = new FileServiceExt();

    /** Stores the file under its path; when asked, under a free name(1).ext beside it. */
    @Override
    public String upload(FileItem item) {
        String path = key(item.getPath());
        String free = path;
        int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
        for (int i = 1; item.isCreateNewFileWhenExists() && FILES.containsKey(free); i++) {
            free = path.substring(0, dot) + "(" + i + ")" + path.substring(dot);
        }
        FILES.put(free, TempFileCache.readAll(item.getInputStream()));
        return free;
    }

    /** Reads a bare or encoded path, an attachment download URL or a temp file URL. */
    @Override
    public InputStream getInputStream(String path) {
        String key = key(path);
        if (key.contains(TempFileCache.TEMP_DOWNLOAD)) {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(key);
        }
        byte[] bytes = FILES.get(key);
        if (bytes == null) {
            throw new KDBizException("文件不存在：" + path);
        }
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public boolean exists(String path) {
        return FILES.containsKey(key(path));
    }

    @Override
    public void delete(String path) {
        FILES.remove(key(path));
    }

    /** The conversion service: a stored Word file becomes a PDF; anything else fails. */
    @Override
    public Map<String, Object> preview(String fileName, String path, String userAgent) {
        Map<String, Object> result = new HashMap<>();
        byte[] bytes = FILES.get(key(path));
        String suffix = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // a Word file is a zip (.docx) or an OLE compound file (.doc)
        if (bytes != null && bytes.length > 0 && (bytes[0] == 'P' || bytes[0] == (byte) 0xD0)
                && ("doc".equals(suffix) || "docx".equals(suffix))) {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.PDF_SUCCESS.getEnumName());
            result.put(PreviewParams.RESULT.getEnumName(), new ByteArrayInputStream(convertedPdf(fileName)));
        } else {
            result.put(PreviewParams.STATUS.getEnumName(), PreviewParams.ERROR.getEnumName());
        }
        return result;
    }

    @Override
    public FileServiceExt getFileServiceExt() {
        return fileServiceExt;
    }

    private String key(String path) {
        String real = fileServiceExt.getRealPath(path);
        return real.contains("://") ? real : real.replaceAll("/{2,}", "/");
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

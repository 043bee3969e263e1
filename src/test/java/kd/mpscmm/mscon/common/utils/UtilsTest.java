package kd.mpscmm.mscon.common.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import example.SampleData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;

public class UtilsTest {
    private static final String ENTITY = "conm_salcontract";

    @Test
    public void serializedBillComesBackEqual() {
        DynamicObject bill = SampleData.createContract("UT-SER-" + System.nanoTime());
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ENTITY);
        String text = DynamicObjectSerializeUtil.serializeToString(bill, type);
        DynamicObject back = DynamicObjectSerializeUtil.deserializeFromString(text, type);
        assertSameData(bill, back);
        assertEquals("华东销售公司", back.getDynamicObject("org").getString("name"));
        assertEquals(2, back.getDynamicObjectCollection("billentry").size());
    }

    /** Same types and values, base data, entries and their rows included. */
    private static void assertSameData(Object expected, Object actual) {
        if (expected instanceof DynamicObject) {
            DynamicObject e = (DynamicObject) expected;
            DynamicObject a = (DynamicObject) actual;
            assertEquals(e.getDynamicObjectType().getName(), a.getDynamicObjectType().getName());
            for (Map.Entry<String, Object> value : e.getValues().entrySet()) {
                assertSameData(value.getValue(), a.get(value.getKey()));
            }
        } else if (expected instanceof List) {
            assertEquals(((List<?>) expected).size(), ((List<?>) actual).size());
            for (int i = 0; i < ((List<?>) expected).size(); i++) {
                assertSameData(((List<?>) expected).get(i), ((List<?>) actual).get(i));
            }
        } else {
            assertEquals(expected, actual);
        }
    }

    @Test
    public void wordToPdfConvertsWordAndReadsOtherFiles() throws IOException {
        String dir = "/mscontenant/1001/mscon/utilstest/" + System.nanoTime() + "/";
        String docx = upload(dir, "合同.docx", SampleData.docx("合同正文"));
        assertTrue(read(FileHelper.wordToPdf(docx, "合同.docx")).startsWith("%PDF"));
        String doc = upload(dir, "旧合同.DOC", new byte[]{(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0});
        assertTrue(read(FileHelper.wordToPdf(doc, "旧合同.DOC")).startsWith("%PDF"));

        String txt = upload(dir, "说明.txt", "合同说明".getBytes(StandardCharsets.UTF_8));
        assertEquals("合同说明", read(FileHelper.wordToPdf(txt, "说明.txt")));

        String broken = upload(dir, "损坏.docx", "not a word file".getBytes(StandardCharsets.UTF_8));
        try {
            FileHelper.wordToPdf(broken, "损坏.docx");
            fail("a failed conversion must be reported");
        } catch (KDBizException e) {
            assertEquals("文件转换失败，请检查转换服务是否可用。", e.getMessage());
        }

        assertTrue(FileServiceFactory.getAttachmentFileService().exists(txt));
        FileHelper.delete(txt);
        assertFalse(FileServiceFactory.getAttachmentFileService().exists(txt));
    }

    private static String upload(String dir, String name, byte[] content) {
        return FileHelper.upload(new ByteArrayInputStream(content), name, dir + name, true);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void decryptAesReversesEncryptWithTheSameKeyOnly() {
        String text = "合同签署 token=a+b/c&d";
        String secret = AESUtil.encryptAES("mscon-key", text);
        assertNotEquals(text, secret);
        assertEquals(text, AESUtil.decryptAES("mscon-key", secret));
        assertNotEquals(text, AESUtil.decryptAES("other-key", secret));
    }

    @Test
    public void metadataLookups() {
        Map<String, ?> entries = MetaDataHelper.getEntryEntity("conm_template");
        assertEquals(set("attachmententry"), entries.keySet());
        assertTrue(entries.get("attachmententry") instanceof EntryType);
        assertEquals(set("billentry"), MetaDataHelper.getEntryEntity(ENTITY).keySet());

        assertEquals("合同金额",
                MetaDataHelper.getFieldProperty(ENTITY, "totalamount").getDisplayName().getLocaleValue());
        assertNull(MetaDataHelper.getFieldProperty(ENTITY, "nosuchfield"));

        Map<String, ?> visible = MetaDataHelper.getVisableFields(ENTITY);
        assertEquals(set("billno", "billname", "org", "customer", "signdate", "totalamount", "contractfile",
                "materialname", "qty", "price", "amount", "entryfile"), visible.keySet());
        assertEquals(set("materialname", "qty", "price", "amount", "entryfile"),
                MetaDataHelper.getEntryVisableFields(ENTITY, "billentry").keySet());
        assertTrue(MetaDataHelper.getEntryVisableFields(ENTITY, "nosuchentry").isEmpty());

        List<String> positions = MetaDataHelper.getPositionList(ENTITY);
        Collections.sort(positions);
        assertEquals(Arrays.asList("attachmentpanel", "contractfile", "entryfile"), positions);
    }

    private static HashSet<String> set(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }
}

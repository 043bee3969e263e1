package kd.mpscmm.mscon.formplugin.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import example.DocumentEditExample;
import example.SampleData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.WebOffice;
import kd.bos.form.control.model.WebOfficeMark;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.mscon.business.document.consts.PositionType;
import kd.mpscmm.mscon.business.document.pojo.Document;
import kd.mpscmm.mscon.business.document.pojo.OperateConfiguration;
import kd.mpscmm.mscon.business.document.service.reader.DocumentReaderFactory;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.IDocumentPlugin;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeReplaceVariableEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeSaveAsDocumentEvent;

public class DocumentEditTest {
    private static final String EXT_POINT = "MPSCMM_MSCON_DOCUMENT_EDIT";

    private FormView billView;

    @After
    public void clearPlugins() {
        PluginProxy.clear(EXT_POINT);
    }

    /** Runs the bill's documentedit operation on a new sample contract: the select dialog. */
    private FormView openDocuments() {
        billView = DocumentEditExample.openBill(SampleData.createContract("T-" + UUID.randomUUID()));
        billView.click("bar_documentedit");
        return billView.getChildView();
    }

    private static List<String> rows(FormView select, String field) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : select.getModel().getDataEntity().getDynamicObjectCollection("entryentity")) {
            values.add(row.getString(field));
        }
        return values;
    }

    /** Opens the document of that name in the edit form. */
    private FormView open(String name) {
        FormView select = openDocuments();
        ((EntryGrid) select.getControl("entryentity")).selectRows(rows(select, "name").indexOf(name));
        select.click("btnok");
        return billView.getChildView();
    }

    private static WebOffice editor(FormView edit) {
        return edit.getControl("webofficeap");
    }

    private static String last(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    @Test
    public void openListsTheDocumentsOfAllPlacesAndOpensThePickedOne() {
        FormView select = openDocuments();
        assertEquals("[合同正文.docx, 验收单.docx, 补充协议.docx, 销售合同模板.docx]", rows(select, "name").toString());
        assertEquals("[合同附件, 明细附件, 附件面板, 合同模板]", rows(select, "path").toString());
        assertTrue(rows(select, "size").get(0).endsWith("KB"));

        ((EntryGrid) select.getControl("entryentity")).selectRows(2);
        select.click("btnok");
        WebOffice webOffice = editor(billView.getChildView());
        assertEquals("补充协议.docx", webOffice.getCaption());
        assertEquals(webOffice.getContent().length, (Integer) ((Map<?, ?>) select.getReturnData()).get("size"), 6);
        assertTrue(webOffice.getUrl().contains("download.do?path="));

        select = openDocuments();
        select.click("btncancel");
        assertEquals(select, billView.getChildView());

        openDocuments().click("btnnew");
        assertNull(editor(billView.getChildView()).getUrl());
        assertNull(editor(billView.getChildView()).getCaption());
    }

    @Test
    public void openSkipsAHeadFileRowWithoutItsFileAndReadsTemplatesOnEntries() {
        DynamicObject bill = SampleData.createContract("T-" + UUID.randomUUID());
        bill.getDynamicObjectCollection("contractfile").addNew();
        SaveServiceHelper.save(new DynamicObject[]{bill});
        assertEquals(4, rows(openDocuments(bill.getPkValue()), "name").size());

        DynamicObject entryBill = BusinessDataServiceHelper.newDynamicObject("conm_tplentrybill");
        entryBill.getDynamicObjectCollection("billentry").addNew().set("template", bill.getDynamicObject("template"));
        SaveServiceHelper.save(new DynamicObject[]{entryBill});
        List<Document> documents = DocumentReaderFactory.getReader(PositionType.AUTO).read("conm_tplentrybill", entryBill.getPkValue(), null);
        assertEquals("销售合同模板.docx", documents.get(0).getFileName());
        assertEquals("template", documents.get(0).getPosition());
    }

    @Test
    public void selectDialogRefusesNoRowAndSeveralRows() {
        FormView select = openDocuments();
        select.click("btnok");
        assertEquals("请选择一行数据。", last(select));
        ((EntryGrid) select.getControl("entryentity")).selectRows(0, 1);
        select.click("btnok");
        assertEquals("不支持多选。", last(select));
        assertTrue(!select.isClosed());
    }

    @Test
    public void replaceFillsEveryBookmarkFromTheBill() {
        FormView edit = open("合同正文.docx");
        edit.click("btn_replace");
        List<String> marks = new ArrayList<>();
        for (WebOfficeMark mark : editor(edit).getMarks()) {
            marks.add(mark.getMark() + "=" + mark.getValue());
        }
        assertEquals("variable_billno=" + billView.getModel().getDataEntity().getString("billno"), marks.get(0));
        assertEquals("variable_customer=上海星辰贸易有限公司", marks.get(1));
        assertEquals("variable_amount=30500", marks.get(2));
        assertTrue(marks.get(3).startsWith("variable_printdate=20"));
        String[][] table = editor(edit).getTables().get("variable_billentry");
        assertArrayEquals(new String[]{"序号", "物料名称", "数量", "单价", "金额"}, table[0]);
        assertArrayEquals(new String[]{"2", "激光打印机", "2", "1500", "3000"}, table[2]);
        assertEquals("已完成变量替换。", last(edit));
    }

    @Test
    public void replaceTakesAPluginValueFirstAndRefusesOtherTypes() {
        PluginProxy.register(EXT_POINT, new IDocumentPlugin() {
            @Override
            public void beforeReplaceVariable(BeforeReplaceVariableEvent event) {
                if ("variable_billno".equals(event.getMark())) {
                    event.setValue("HT-001");
                }
            }
        });
        FormView edit = open("补充协议.docx");
        edit.click("btn_replace");
        assertEquals("HT-001", editor(edit).getMarks().get(0).getValue());

        PluginProxy.register(EXT_POINT, new IDocumentPlugin() {
            @Override
            public void beforeReplaceVariable(BeforeReplaceVariableEvent event) {
                event.setValue(1);
            }
        });
        edit = open("补充协议.docx");
        edit.click("btn_replace");
        assertEquals("变量值类型必须为String[][]或者String。", edit.getNotifications().get(0));
        assertTrue(editor(edit).getMarks().isEmpty());
    }

    @Test
    public void aConfiguredPluginThatDoesNotExistIsRefused() {
        try {
            new OperateConfiguration().setPlugins("[{\"ClassName\":\"example.NoSuchPlugin\",\"Enabled\":true}]");
            fail();
        } catch (KDBizException e) {
            assertEquals("实例化插件【example.NoSuchPlugin】出现错误，请检查操作配置。", e.getMessage());
        }
    }

    @Test
    public void saveWritesTheEditedFileOverItsAttachment() {
        FormView edit = open("补充协议.docx");
        Object id = billView.getModel().getDataEntity().getPkValue();
        DynamicObject before = panelFile(id, "补充协议.docx");
        edit.click("bar_save");
        assertEquals("保存成功。", last(edit));
        DynamicObject after = panelFile(id, "补充协议.docx");
        assertTrue(!before.getString("fnumber").equals(after.getString("fnumber")));
        assertEquals(editor(edit).getContent().length, after.getLong("fattachmentsize"));
    }

    private static DynamicObject panelFile(Object billId, String name) {
        return BusinessDataServiceHelper.loadSingle("bos_attachment", "fnumber",
                new QFilter("finterid", "=", billId.toString()).and(new QFilter("fattachmentname", "=", name)).toArray());
    }

    @Test
    public void saveAsWritesToThePlaceChosen() {
        FormView edit = open("合同正文.docx");
        Object id = billView.getModel().getDataEntity().getPkValue();
        DocumentEditExample.saveAs(edit, "签署版", "docx", "attachmentpanel");
        assertEquals("另存为成功。", last(edit));
        assertNotNull(panelFile(id, "签署版.docx"));
        assertEquals("签署版.docx", editor(edit).getCaption());

        DocumentEditExample.saveAs(edit, "归档", "pdf", "entryfile");
        FormView select = openDocuments(id);
        assertTrue(rows(select, "name").contains("归档.pdf"));
        assertEquals("明细附件", rows(select, "path").get(rows(select, "name").indexOf("归档.pdf")));
        List<DynamicObject> entries = BusinessDataServiceHelper.loadSingle(id, "conm_salcontract").getDynamicObjectCollection("billentry");
        assertEquals(3L, entries.get(2).getLong("seq"));

        DocumentEditExample.saveAs(edit, "本地", "docx", "local");
        assertTrue(edit.getDownloadUrl().contains("本地") || edit.getDownloadUrl().contains("%E6%9C%AC%E5%9C%B0"));
        assertTrue(!rows(openDocuments(id), "name").contains("本地.docx"));
    }

    private FormView openDocuments(Object billId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, "conm_salcontract");
        billView = DocumentEditExample.openBill(bill);
        billView.click("bar_documentedit");
        return billView.getChildView();
    }

    @Test
    public void saveAsDialogRefusesMissingNameTypeAndPlace() {
        FormView edit = open("合同正文.docx");
        assertEquals("文件名称不能为空。", last(DocumentEditExample.saveAs(edit, " ", "docx", "local")));
        assertEquals("文件格式不能为空。", last(DocumentEditExample.saveAs(edit, "a", null, "local")));
        assertEquals("文件位置不能为空。", last(DocumentEditExample.saveAs(edit, "a", "docx", null)));
    }

    @Test
    public void aTemplateIsSavedAsAndAPluginMayCancelTheWrite() {
        FormView edit = open("销售合同模板.docx");
        edit.click("bar_save");
        assertEquals("mscon_documentsave", edit.getChildView().getFormShowParameter().getFormId());

        PluginProxy.register(EXT_POINT, new IDocumentPlugin() {
            @Override
            public void beforeSaveAsDocument(BeforeSaveAsDocumentEvent event) {
                event.setCancel(true);
            }
        });
        Object id = billView.getModel().getDataEntity().getPkValue();
        DocumentEditExample.saveAs(edit, "取消", "docx", "attachmentpanel");
        assertNull(panelFile(id, "取消.docx"));
    }
}

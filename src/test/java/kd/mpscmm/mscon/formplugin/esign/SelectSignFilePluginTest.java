/*
 * Drives the sign-file picker opened for a fresh contract bill. Confirming with no entry row
 * selected must only raise a notice and keep the form open. Once row 0 is selected, confirming
 * must close the form and return a map that names the file, repeats the operation passed in, and
 * gives a URL the attachment service holds.
 */
package kd.mpscmm.mscon.formplugin.esign;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import example.EsignExample;
import example.SampleData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;

public class SelectSignFilePluginTest {

    @Test
    public void asksForARowThenReturnsTheSelectedFile() {
        // The nanoTime suffix gives each run a different contract number.
        DynamicObject bill = SampleData.createContract("SF-" + System.nanoTime());
        FormView view = EsignExample.open("mscon_selectsignfile", "formId", "conm_salcontract",
                "billid", bill.getPkValue(), "opname", "签章");
        view.click("btnok");
        assertEquals(Collections.singletonList("请选择待签章的文件"), view.getNotifications());
        assertFalse(view.isClosed());

        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        view.click("btnok");
        Map<?, ?> file = (Map<?, ?>) view.getReturnData();
        assertEquals("补充协议.docx", file.get("filename"));
        assertEquals("签章", file.get("opname"));
        // The URL must point at a file that is actually stored; a string that is merely non-empty
        // fails here.
        assertTrue(FileServiceFactory.getAttachmentFileService().exists((String) file.get("fileurl")));
        assertTrue(view.isClosed());
    }
}

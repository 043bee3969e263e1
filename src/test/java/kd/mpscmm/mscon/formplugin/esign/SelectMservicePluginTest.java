package kd.mpscmm.mscon.formplugin.esign;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import example.EsignExample;
import example.SampleData;
import kd.bos.form.FormView;

public class SelectMservicePluginTest {

    @Test
    public void asksForEveryFieldThenReturnsTheService() {
        SampleData.save("bos_devportal_bizcloud", "number", "MS-CLOUD", "name", "云");
        SampleData.save("bos_devportal_bizapp", "number", "MS-APP", "name", "应用");
        FormView view = EsignExample.open("mscon_selectmservice", "mservice",
                "{\"cloud\":\"MS-CLOUD\",\"app\":\"MS-APP\",\"service\":\"SignService\"}");
        view.click("btnok");
        assertEquals(Collections.singletonList("请填写必录项"), view.getNotifications());
        assertFalse(view.isClosed());

        view.getModel().setValue("method", "notify");
        view.click("btnok");
        Map<String, String> expected = new HashMap<>();
        expected.put("cloud", "MS-CLOUD");
        expected.put("app", "MS-APP");
        expected.put("service", "SignService");
        expected.put("method", "notify");
        assertEquals(expected, view.getReturnData());
        assertTrue(view.isClosed());
    }
}

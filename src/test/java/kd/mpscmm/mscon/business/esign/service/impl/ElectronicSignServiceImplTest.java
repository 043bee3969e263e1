package kd.mpscmm.mscon.business.esign.service.impl;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import example.EsignExample;
import example.SampleData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.mpscmm.mscon.business.esign.common.consts.SignCodes;
import stub.esign.SignProviderServer;

public class ElectronicSignServiceImplTest {
    private static final String NOTIFY_SERVICE = "{\"cloud\":\"SCM\",\"app\":\"conm\",\"service\":\"SignService\",\"method\":\"notify\"}";

    private static SignProviderServer server;

    private final ElectronicSignServiceImpl service = new ElectronicSignServiceImpl();

    @BeforeClass
    public static void startServer() {
        server = SignProviderServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The arguments of a new sample contract, its panel attachment as the file to sign. */
    private static Map<String, Object> args(String billNo) {
        DynamicObject bill = SampleData.createContract(billNo + System.nanoTime());
        Map<String, Object> args = EsignExample.signArgs(bill, server);
        Map<String, Object> file = AttachmentServiceHelper.getAttachmentsByExport("conm_salcontract", bill.getPkValue()).get(0);
        args.put("fileUrl", file.get("url"));
        args.put("fileName", file.get("name"));
        args.put("notifyService", NOTIFY_SERVICE);
        return args;
    }

    private static void assertSuccess(OperationResult result) {
        assertTrue(result.getMessage(), result.isSuccess());
    }

    @Test
    public void signedFileDownloadsAsTheFileCreated() throws Exception {
        Map<String, Object> args = args("ES-JOB-");
        assertSuccess(service.create(args));
        assertSuccess(service.upload(args));
        OperationResult signUrl = service.getSignUrl(args);
        assertSuccess(signUrl);
        assertTrue(signUrl.getMessage(), signUrl.getMessage().startsWith("http://127.0.0.1:18089/esign/handsign?"));
        OperationResult fileUrl = service.getFileUrl(args);
        assertSuccess(fileUrl);
        assertArrayEquals(EsignExample.read(FileServiceFactory.getAttachmentFileService().getInputStream((String) args.get("fileUrl"))),
                EsignExample.read(new URL(fileUrl.getMessage()).openStream()));
    }

    @Test
    public void uploadSendsTheNotifyUrlOfContextAccountEntityAndService() {
        Map<String, Object> args = args("ES-NOTIFY-");
        assertSuccess(service.create(args));
        System.setProperty("mscon.contextPath", "http://erp.example:8022/ierp");
        try {
            assertSuccess(service.upload(args));
        } finally {
            System.clearProperty("mscon.contextPath");
        }
        assertEquals("http://erp.example:8022/ierp/kapi/app/mscon/notifySignResult?accountId=1001&sign_entity=conm_salcontract"
                        + "&sign_cloud=SCM&sign_app=conm&sign_service=SignService&sign_method=notify&",
                server.getContract(EsignExample.KDAPPID, (String) args.get("billNo")).notifyUrl);
    }

    @Test
    public void serverCodeIsShownWithItsMessage() {
        OperationResult result = service.getSignUrl(args("ES-CODE-"));
        assertFalse(result.isSuccess());
        assertEquals(SignCodes.getMessage("1032"), result.getMessage());
    }

    @Test
    public void createWithoutFileNameIsRefused() {
        Map<String, Object> args = args("ES-NONAME-");
        args.remove("fileName");
        OperationResult result = service.create(args);
        assertFalse(result.isSuccess());
        assertEquals("文件地址或文件名为空", result.getMessage());
    }
}

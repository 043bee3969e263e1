/*
 * Runs the electronic signing flow against a provider server that is started first and stopped in
 * the finally block. The two selection dialogs run first. The micro-service picker's return data
 * is turned back into JSON as the notify service, and the sign-file dialog returns a map whose
 * fileurl and filename join the arguments built by signArgs. That one argument map then goes
 * through create, upload, getSignUrl, sendSignUrl, getFileUrl and revoke in that order, and the
 * server's stored contract and messages are printed between calls. Last, a copy of the map without
 * subject and a second revoke show refused calls.
 */
package example;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.mpscmm.mscon.business.esign.service.IElectronicService;
import kd.mpscmm.mscon.business.esign.service.impl.ElectronicSignServiceImpl;
import stub.esign.SignProviderServer;

/**
 * Electronic signing as the signing bill runs it: the bill picks the notify micro-service and the file
 * to sign in the two dialogs and feeds them to the e-sign service, which calls the provider's server
 * (the stand-in, knowing the signing subject's app): create, upload, sign URL, message, file URL, revoke.
 */
public class EsignExample {
    /** The signing subject's app at the provider. */
    public static final String KDAPPID = "mscon-esign";
    /**
     * The same value is saved on the signing subject record and registered with the server
     * together with KDAPPID.
     */
    public static final String UUID = "5f0c1e7a9b2d4c8e";

    public static void main(String[] args) throws IOException {
        SignProviderServer server = SignProviderServer.start();
        try {
            DynamicObject bill = SampleData.createContract("XS-2026-0100");

            System.out.println("== The dialogs");
            SampleData.save("bos_devportal_bizcloud", "number", "SCM", "name", "供应链云");
            SampleData.save("bos_devportal_bizapp", "number", "conm", "name", "合同管理");
            Map<String, String> mservice = new LinkedHashMap<>();
            mservice.put("cloud", "SCM");
            mservice.put("app", "conm");
            mservice.put("service", "ContractSignService");
            mservice.put("method", "notifySignResult");
            FormView picker = open("mscon_selectmservice", "mservice", JSON.toJSONString(mservice));
            picker.click("btnok");
            String notifyService = JSON.toJSONString(picker.getReturnData());
            System.out.println("  micro-service: " + notifyService);
            FormView files = open("mscon_selectsignfile", "formId", "conm_salcontract", "billid", bill.getPkValue(),
                    "opname", "签章");
            files.click("btnok");
            // Confirming with no row selected raises a notification instead of returning data, and
            // only after that is the first row selected.
            System.out.println("  file, none selected: " + files.getNotifications());
            ((EntryGrid) files.getControl("entryentity")).selectRows(0);
            files.click("btnok");
            Map<?, ?> file = (Map<?, ?>) files.getReturnData();
            System.out.println("  file: " + file);

            System.out.println("== The e-sign service");
            Map<String, Object> sign = signArgs(bill, server);
            sign.put("fileUrl", file.get("fileurl"));
            sign.put("fileName", file.get("filename"));
            sign.put("notifyService", notifyService);
            IElectronicService service = new ElectronicSignServiceImpl();
            print("create", service.create(sign));
            print("upload", service.upload(sign));
            // Looks up what the server stored for this app and bill number after the upload.
            SignProviderServer.Contract contract = server.getContract(KDAPPID, (String) sign.get("billNo"));
            System.out.println("  the provider keeps: " + contract.fileName + ", signers " + contract.signers
                    + ", notify " + contract.notifyUrl);
            // The sign URL comes back as the result message and is stored under url, so
            // sendSignUrl receives it in the same map.
            sign.put("url", print("getSignUrl", service.getSignUrl(sign)).getMessage());
            print("sendSignUrl", service.sendSignUrl(sign));
            System.out.println("  the provider's message: " + server.messages.get(server.messages.size() - 1));
            String fileUrl = print("getFileUrl", service.getFileUrl(sign)).getMessage();
            print("revoke", service.revoke(sign));
            // Reads the bytes of the attachment the sign-file dialog returned, through the
            // attachment file service, to compare them with the file downloaded from the URL
            // getFileUrl returned.
            byte[] created = read(FileServiceFactory.getAttachmentFileService().getInputStream((String) file.get("fileurl")));
            System.out.println("  downloaded file equals the file created: " + Arrays.equals(read(new URL(fileUrl).openStream()), created));

            System.out.println("== Refused");
            // This is a shallow copy, so removing subject here leaves sign intact for the revoke
            // that follows.
            Map<String, Object> noSubject = new HashMap<>(sign);
            noSubject.remove("subject");
            print("create, no subject", service.create(noSubject));
            print("revoke again", service.revoke(sign));
        } finally {
            server.stop();
        }
    }

    /**
     * The signing bill's arguments: its org as the signing subject (contractsubject, its app registered
     * with the provider) and its customer as the signer (companyauth).
     */
    public static Map<String, Object> signArgs(DynamicObject bill, SignProviderServer server) {
        DynamicObject org = bill.getDynamicObject("org");
        DynamicObject customer = bill.getDynamicObject("customer");
        // Each record's companyid is its partner's primary key prefixed with E, so an org with key
        // 100 gets E100. The subject record also carries KDAPPID and UUID.
        SampleData.save("contractsubject", "fiorg", org, "companyid", "E" + org.getPkValue(), "kdappid", KDAPPID,
                "uuid", UUID, "resultcode", "1", "enable", "1", "status", "C");
        SampleData.save("companyauth", "bizpartner", customer, "companyid", "E" + customer.getPkValue(),
                "resultcode", "1", "enable", "1", "status", "C");
        // Registers the app and UUID saved on the subject record with the server before main makes
        // any service call.
        server.register(KDAPPID, UUID);
        Map<String, Object> args = new HashMap<>();
        args.put("subject", org);
        args.put("signer", customer);
        args.put("formId", "conm_salcontract");
        args.put("billNo", bill.getString("billno"));
        return args;
    }

    /** Opens a dialog as the signing bill would, with custom params given as key, value pairs. */
    public static FormView open(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Reads params as key, value pairs: open("f", "a", 1, "b", 2) sets a to 1 and b to 2. An
        // odd count fails at params[i + 1] with ArrayIndexOutOfBoundsException, and a key that is
        // not a String fails with ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.show(parameter);
    }

    public static byte[] read(InputStream in) throws IOException {
        return EntityUtils.toByteArray(new InputStreamEntity(in));
    }

    /**
     * Returns the result unchanged so calls can be chained, as the getSignUrl and getFileUrl lines
     * do to read its message.
     */
    private static OperationResult print(String call, OperationResult result) {
        System.out.println("  " + call + ": " + result);
        return result;
    }
}

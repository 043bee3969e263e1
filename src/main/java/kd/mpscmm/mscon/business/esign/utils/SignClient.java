/*
 * Sends encrypted requests to an electronic-signature service to create, upload, sign, message,
 * download and revoke contracts. Each public method checks its inputs, wraps the payload in
 * SignData with the nonce and version "1.0", and AES-encrypts that JSON with uuid as key. It
 * builds the endpoint from DefaultSignConfig plus kdAppId, nonce and signType=AES, then sends it
 * as a multipart POST, a JSON POST or a GET. Missing inputs yield a SignResponse with code 500 and
 * a localized message instead of an exception; only a missing endpoint URL throws.
 */
package kd.mpscmm.mscon.business.esign.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.mpscmm.mscon.business.esign.common.enums.SignNode;
import kd.mpscmm.mscon.business.esign.common.pojo.SignResponse;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.CreateData;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.HandSignData;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.MessageData;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.MustInput;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.SignData;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.UploadData;
import kd.mpscmm.mscon.business.esign.config.DefaultSignConfig;
import kd.mpscmm.mscon.common.pojo.HttpClientResult;
import kd.mpscmm.mscon.common.utils.AESUtil;
import kd.mpscmm.mscon.common.utils.HttpClientUtil;

public class SignClient {

    private static Log logger = LogFactory.getLog(SignClient.class);

    /**
     * 创建合同
     */
    public static SignResponse createContract(String kdAppId, String uuid, String nonce, CreateData data,
        String fileUrl, String fileName) {
        // 参数校验
        if (!validMustInput(kdAppId, uuid, nonce, data) || StringUtils.isEmpty(fileUrl) || StringUtils
            .isEmpty(fileName)) {
            // Blank ids, a data object failing its own validMustInput, or an empty file URL or
            // name all stop here, before any file or network access.
            return new SignResponse(500, ResManager
                .loadKDString("合同创建失败，参数缺失", "SignClient_0",
                    "mpscmm-mscon", new Object[0]));
        }
        FileService service = FileServiceFactory.getAttachmentFileService();
        // The file is looked up in the attachment file service, so fileUrl must be a path within
        // that service.
        if (!service.exists(fileUrl)) {
            return new SignResponse(500, ResManager
                .loadKDString("合同创建失败，文件不存在", "SignClient_1",
                    "mpscmm-mscon", new Object[0]));
        }
        // 加密数据
        String signStr = encryptData(uuid, nonce, data);
        // The file stream travels in the multipart map beside the encrypted sign field and the
        // file name.
        InputStream is = service.getInputStream(fileUrl);
        Map<String, Object> map = new HashMap<>();
        map.put("sign", signStr);
        map.put("file", is);
        map.put("fileName", fileName);
        String url = getFinalUrl(SignNode.CREATE, kdAppId, nonce);
        return postFile(url, map);
    }

    /**
     * 上传合同
     */
    public static SignResponse uploadContract(String kdAppId, String uuid, String nonce, UploadData data) {
        // 参数校验
        if (!validMustInput(kdAppId, uuid, nonce, data)) {
            return new SignResponse(500, ResManager
                .loadKDString("合同上传失败，参数缺失", "SignClient_2",
                    "mpscmm-mscon", new Object[0]));
        }
        // 加密数据
        String signStr = encryptData(uuid, nonce, data);
        String url = getFinalUrl(SignNode.UPLOAD, kdAppId, nonce);
        // The upload, sign-link, message and revoke calls all send the ciphertext as the only
        // field of a JSON body, {"sign": ...}.
        return postJson(url, signStr);
    }

    /**
     * 获取签章地址
     */
    public static SignResponse getHandSignUrl(String kdAppId, String uuid, String nonce, HandSignData data) {
        // 参数校验
        if (!validMustInput(kdAppId, uuid, nonce, data)) {
            return new SignResponse(500, ResManager
                .loadKDString("获取签章地址失败，参数缺失", "SignClient_3",
                    "mpscmm-mscon", new Object[0]));
        }
        // 加密数据
        String signStr = encryptData(uuid, nonce, data);
        String url = getFinalUrl(SignNode.SIGN, kdAppId, nonce);
        return postJson(url, signStr);
    }

    /**
     * 发送签章链接
     */
    public static SignResponse sendSignUrlToUser(String kdAppId, String uuid, String nonce, MessageData data) {
        // 参数校验
        if (!validMustInput(kdAppId, uuid, nonce, data)) {
            return new SignResponse(500, ResManager
                .loadKDString("发送签章链接失败，参数缺失", "SignClient_4",
                    "mpscmm-mscon", new Object[0]));
        }
        // 加密数据
        String signStr = encryptData(uuid, nonce, data);
        String url = getFinalUrl(SignNode.MSG, kdAppId, nonce);
        return postJson(url, signStr);
    }

    /**
     * 获取文件下载地址
     */
    public static SignResponse getDownloadSignUrl(String kdAppId, String uuid, String nonce, String contractNo) {
        // 参数校验
        if (!validMustInput(kdAppId, uuid, nonce, contractNo)) {
            return new SignResponse(500, ResManager
                .loadKDString("获取文件下载地址失败，参数缺失", "SignClient_5",
                    "mpscmm-mscon", new Object[0]));
        }
        // Only the contract number is encrypted; wrapping it in a map makes SignData serialize it
        // as {"contractNo": ...}.
        Map<String, Object> downloadSignData = new HashMap<>();
        downloadSignData.put("contractNo", contractNo);
        // 加密数据
        String signStr = encryptData(uuid, nonce, downloadSignData);
        // This call is a GET, so the ciphertext goes in the query string; it is appended as is
        // because encryptAES already URL-encodes it.
        String url = getFinalUrl(SignNode.FILE, kdAppId, nonce) + "&sign=" + signStr;
        return get(url);
    }

    /**
     * 合同撤销
     */
    public static SignResponse revokeSign(String kdAppId, String uuid, String nonce, String contractNo) {
        // 参数校验
        if (!validMustInput(kdAppId, uuid, nonce, contractNo)) {
            return new SignResponse(500, ResManager
                .loadKDString("合同撤销失败，参数缺失", "SignClient_6",
                    "mpscmm-mscon", new Object[0]));
        }
        // Revocation builds the same contractNo payload as the download call but posts it as JSON.
        Map<String, Object> revokeSignData = new HashMap<>();
        revokeSignData.put("contractNo", contractNo);
        // 加密数据
        String signStr = encryptData(uuid, nonce, revokeSignData);
        String url = getFinalUrl(SignNode.REVOKE, kdAppId, nonce);
        return postJson(url, signStr);
    }

    /**
     * 校验必填字段是否合理
     */
    private static Boolean validMustInput(String kdAppId, String uuid, String nonce, MustInput data) {
        // Checks the three identifying strings first, then lets the data object apply its own
        // required-field rules; a null data object fails.
        return validMustInput(kdAppId, uuid, nonce) && data != null && data.validMustInput();
    }

    /**
     * Returns false on the first null or empty string and true when every argument is filled, or
     * when none are passed. Calls passing a String contractNo resolve to this overload and check
     * all four strings.
     */
    private static boolean validMustInput(String... args) {
        for (String arg : args) {
            if (StringUtils.isEmpty(arg)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 组装签文
     */
    private static String encryptData(String uuid, String nonce, Object data) {
        // The plaintext is the JSON of SignData built from the nonce, the fixed version "1.0" and
        // the payload, and uuid serves as the AES key.
        SignData signData = new SignData(nonce, "1.0", data);
        logger.info("加密数据：" + JSONObject.toJSONString(signData));
        return AESUtil.encryptAES(uuid, JSONObject.toJSONString(signData));
    }

    /**
     * 组装URL
     */
    private static String getFinalUrl(SignNode type, String kdAppId, String nonce) {
        // The endpoint is looked up by node name on every call, and a missing entry throws
        // KDBizException instead of returning a 500 response.
        String url = new DefaultSignConfig().getUrl(type.getName());
        if (StringUtils.isEmpty(url)) {
            throw new KDBizException(ResManager.loadKDString("获取Url失败", "SignClient_8",
                "mpscmm-mscon", new Object[0]));
        }
        StringBuilder sb = new StringBuilder(url);
        // For example, base URL B with kdAppId A1 and nonce N1 gives
        // B?kdAppId=A1&nonce=N1&signType=AES, to which getDownloadSignUrl then appends &sign=.
        sb.append("?kdAppId=").append(kdAppId)
            .append("&nonce=").append(nonce)
            .append("&signType=AES");
        return sb.toString();
    }

    /**
     * Get请求
     */
    private static SignResponse get(String url) {
        // Only the URL is checked, because the encrypted data is already inside it.
        if (!validMustInput(url)) {
            return new SignResponse(500,
                ResManager.loadKDString("请求发送失败，参数异常", "SignClient_7", "mpscmm-mscon",
                    new Object[0]));
        }
        HttpClientResult clientResult = HttpClientUtil.doGet(url);
        return convertResponse(clientResult);
    }

    /**
     * Post请求, Content-Type: application/json
     */
    private static SignResponse postJson(String url, String signStr) {
        // A null ciphertext, which encryptAES returns when encryption fails, is caught here and
        // becomes a 500 response.
        if (!validMustInput(url, signStr)) {
            return new SignResponse(500,
                ResManager.loadKDString("请求发送失败，参数异常", "SignClient_7", "mpscmm-mscon",
                    new Object[0]));
        }
        Map<String, String> map = new HashMap<>();
        map.put("sign", signStr);
        String data = JSON.toJSONString(map);
        HttpClientResult clientResult = HttpClientUtil.doPostJson(url, null, data);
        return convertResponse(clientResult);
    }

    /**
     * Post请求, 上传文件
     */
    private static SignResponse postFile(String url, Map<String, Object> args) {
        // The args map holds the sign, file and fileName entries built by createContract.
        if (!validMustInput(url) || args == null) {
            return new SignResponse(500,
                ResManager.loadKDString("请求发送失败，参数异常", "SignClient_7", "mpscmm-mscon",
                    new Object[0]));
        }
        HttpClientResult clientResult = HttpClientUtil.doPostFile(url, null, args);
        return convertResponse(clientResult);
    }

    /**
     * 数据转化
     */
    private static SignResponse convertResponse(HttpClientResult clientResult) {
        String content = clientResult.getContent();
        int code = clientResult.getCode();
        logger.info("响应：" + content);
        if (200 == code) {
            // An HTTP 200 body is parsed as the service's own SignResponse JSON, so the code and
            // message come from the service.
            return JSONObject.parseObject(content, SignResponse.class);
        }
        // Any other status keeps the HTTP code and uses the raw body as the message.
        return new SignResponse(code, content);
    }
}

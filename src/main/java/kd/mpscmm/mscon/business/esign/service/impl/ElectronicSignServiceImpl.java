/*
 * Performs the e-signing operations. Each public method follows the same steps: build a
 * SignContext from the argument map with getContext, validate it, make one SignClient call, and
 * map the SignResponse onto an OperationResult. validWithNoUser is used when the call addresses
 * the contract alone, and validWithUser when a signer userid is needed. Response code 0 means
 * success; any other code copies the response message into the result. getSignUrl and getFileUrl
 * return the fetched address in the result's message field.
 */
package kd.mpscmm.mscon.business.esign.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.mscon.business.esign.common.pojo.SignContext;
import kd.mpscmm.mscon.business.esign.common.pojo.SignResponse;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.CreateData;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.HandSignData;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.MessageData;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.NotifyMService;
import kd.mpscmm.mscon.business.esign.common.pojo.dto.UploadData;
import kd.mpscmm.mscon.business.esign.service.IElectronicService;
import kd.mpscmm.mscon.business.esign.utils.SignClient;

/**
 * 电子签章服务
 */
public class ElectronicSignServiceImpl implements IElectronicService {

    private static Log logger = LogFactory.getLog(ElectronicSignServiceImpl.class);


    /**
     * 生成合同
     *
     * @param argMap
     * @return
     */
    @Override
    public OperationResult create(Map<String, Object> argMap) {
        // 参数构造
        SignContext signContext = getContext(argMap);
        // 校验
        OperationResult result = validWithNoUser(signContext);
        // The validation result is reused as the return value, so a failed check returns at once
        // with its own message and no remote call.
        if (result.isSuccess()) {
            String fileUrl = (String) argMap.get("fileUrl");
            String fileName = (String) argMap.get("fileName");
            // Both the source file URL and its name must be present; otherwise the method fails
            // with a localized message and makes no remote call. The template id comes from the
            // context's default config.
            if (StringUtils.isNotEmpty(fileUrl) && StringUtils.isNotEmpty(fileName)) {
                // 模板
                CreateData createData = new CreateData(signContext.getContractNo(), signContext.getConfig().getTemplateId());
                // 调用
                SignResponse createResult = SignClient.createContract(signContext.getKdappid(), signContext.getUuid(),
                        signContext.getNonce(), createData, fileUrl, fileName);
                // Only code 0 counts as success; any other code returns the service's message.
                if(0 == createResult.getCode()) {
                    result.setSuccess(true);
                }else {
                    result.setSuccess(false);
                    result.setMessage(createResult.getMsg());
                }
            }else {
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("文件地址或文件名为空", "ElectronicSignServiceImpl_0", "mpscmm-mscon"));
            }
        }
        return result;
    }

    /**
     * 上传合同
     *
     * @param map
     * @return
     */
    @Override
    public OperationResult upload(Map<String, Object> map) {
        // 参数构造
        SignContext signContext = getContext(map);
        // 校验
        OperationResult result = validWithUser(signContext);
        // Reached only when the subject identity, the signer userid and the four request fields
        // are all present. The upload names just that one signer, with hand-sign and self-sign
        // both set true.
        if (result.isSuccess()) {
            // 定义回调地址
            String notifyService = (String)map.get("notifyService");
            // notifyService is a JSON string that dealNotifyUrl reads for callback routing; the
            // resulting URL is sent as the upload's notify address.
            String notifyUrl = dealNotifyUrl(notifyService, signContext);
            // 参数封装
            UploadData uploadData = new UploadData(signContext.getContractNo(), Collections.singletonList(signContext.getUserid()),
                    Boolean.TRUE, Boolean.TRUE, notifyUrl);
            // 调用
            SignResponse uploadResult = SignClient.uploadContract(signContext.getKdappid(), signContext.getUuid(),
                    signContext.getNonce(), uploadData);
            // Only code 0 counts as success; any other code copies the response message into the
            // result.
            if (0 == uploadResult.getCode()) {
                result.setSuccess(true);
            }else {
                result.setSuccess(false);
                result.setMessage(uploadResult.getMsg());
            }
        }
        return result;
    }

    /**
     * 获取签署地址
     *
     * @param map
     * @return
     */
    @Override
    public OperationResult getSignUrl(Map<String, Object> map) {
        SignContext signContext = getContext(map);
        // 校验
        OperationResult result = validWithUser(signContext);
        if (result.isSuccess()) {
            // The signer list has exactly one entry, the userid resolved from the signer record in
            // getContext.
            HandSignData handSignData = new HandSignData(signContext.getContractNo(), Collections.singletonList(signContext.getUserid()));
            // 参数封装
            SignResponse handSignUrl = SignClient.getHandSignUrl(signContext.getKdappid(), signContext.getUuid(), signContext.getNonce(), handSignData);
            // The whole response is serialized to the log before any check, including when it is
            // null.
            logger.info("获取手签地址响应：" + JSON.toJSONString(handSignUrl));
            // There are three outcomes. Code 0 returns the response data's handSignUrl entry as
            // the message. A null response gives the generic failure text. Any other code passes
            // on the response message.
            if(handSignUrl != null && 0 == handSignUrl.getCode()) {
                // The response data is read as a map, and the signing URL is carried back in the
                // result's message, not in a separate field.
                Map<String, Object> data = (Map<String, Object>) handSignUrl.getData();
                result.setSuccess(true);
                result.setMessage((String) data.get("handSignUrl"));
            }else if(handSignUrl == null) {
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("操作失败", "ElectronicSignServiceImpl_5", "mpscmm-mscon"));
            }else {
                result.setSuccess(false);
                result.setMessage(handSignUrl.getMsg());
            }
        }
        return result;
    }


    /**
     * 发送签署短信
     *
     * @param map
     * @return
     */
    @Override
    public OperationResult sendSignUrl(Map<String, Object> map) {
        SignContext signContext = getContext(map);
        // 校验
        OperationResult result = validWithUser(signContext);
        if (result.isSuccess()) {
            // The link to send is read from the map under url; if it is empty, the method fails
            // without a remote call.
            String url = (String) map.get("url");
            if (StringUtils.isNotEmpty(url)) {
                // The SMS text is the config's localized link message, and it is addressed to the
                // signer userid. On success the result message is replaced with a localized
                // confirmation.
                MessageData messageData = new MessageData(url, signContext.getUserid(), signContext.getConfig().getLinkMsg());
                // 调用
                SignResponse handSignUrl = SignClient.sendSignUrlToUser(signContext.getKdappid(), signContext.getUuid(), signContext.getNonce(), messageData);
                if(0 == handSignUrl.getCode()){
                    result.setSuccess(true);
                    result.setMessage(ResManager.loadKDString("发送签章链接短信成功", "ElectronicSignServiceImpl_1", "mpscmm-mscon"));
                }else{
                    result.setSuccess(false);
                    result.setMessage(handSignUrl.getMsg());
                }
            }else{
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("签章链接为空", "ElectronicSignServiceImpl_2", "mpscmm-mscon"));
            }

        }
        return result;
    }

    /**
     * 撤销签署
     *
     * @param map
     * @return
     */
    @Override
    public OperationResult revoke(Map<String, Object> map) {
        SignContext signContext = getContext(map);
        // 校验
        OperationResult result = validWithNoUser(signContext);
        // Revocation identifies the contract by its number alone, so no signer userid is needed.
        if (result.isSuccess()) {
            SignResponse response = SignClient.revokeSign(signContext.getKdappid(), signContext.getUuid(),
                    signContext.getNonce(), signContext.getContractNo());
            // Code 0 marks success with no message; any other code copies the response message
            // into the result.
            if (0 == response.getCode()) {
                result.setSuccess(true);
            }else {
                result.setSuccess(false);
                result.setMessage(response.getMsg());
            }
        }
        return result;
    }

    /**
     * 获取签署文件地址
     *
     * @param map
     * @return
     */
    @Override
    public OperationResult getFileUrl(Map<String, Object> map) {
        SignContext signContext = getContext(map);
        // 校验
        OperationResult result = validWithNoUser(signContext);
        if (result.isSuccess()) {
            SignResponse response = SignClient.getDownloadSignUrl(signContext.getKdappid(), signContext.getUuid(),
                    signContext.getNonce(), signContext.getContractNo());
            // Code 0 alone is not success. The result is first set to failed with a generic
            // message and is switched back only when the expected structure is found.
            if (0 == response.getCode()) {
                // 未取到下载地址即为失败
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("操作失败", "ElectronicSignServiceImpl_5", "mpscmm-mscon"));
                // 解析数据
                JSONArray data = (JSONArray) response.getData();
                if (data != null && data.size() > 0) {
                    JSONObject data0 = (JSONObject) data.get(0);
                    if (data0 != null && data0.size() > 0) {
                        JSONObject sealInfo = data0.getJSONObject("sealInfo");
                        if (sealInfo != null) {
                            // Success is set once sealInfo exists, and the message becomes
                            // whatever downloadUrl holds.
                            String downloadUrl = sealInfo.getString("downloadUrl");
                            result.setMessage(downloadUrl);
                            result.setSuccess(true);
                        }
                    }
                }
            }else{
                result.setSuccess(false);
                result.setMessage(response.getMsg());
            }
        }
        return result;
    }

    /**
     * 获取签约参数
     * @param argMap
     * @return
     */
    private SignContext getContext(Map<String, Object> argMap) {
        // A new context per call gives each request a fresh nonce: a random UUID with its four
        // dashes removed, which leaves 32 hex characters. The sign type is fixed to AES.
        SignContext signContext = new SignContext();
        // nonce
        signContext.setNonce(UUID.randomUUID().toString().replace("-", ""));
        // 默认
        signContext.setSignType("AES");
        // 用组织加载签章主体
        DynamicObject subjectOrg = (DynamicObject) argMap.get("subject");
        // Without an organization under subject, no subject is loaded. kdappid and uuid then stay
        // null, and both validators report the signing role as unavailable.
        DynamicObject subject = null;
        if (subjectOrg != null) {
            // The lookup filters on the organization's primary key with result code 1, enable 1
            // and status C.
            subject = BusinessDataServiceHelper.loadSingle("contractsubject",
                    "fiorg,companyid,kdappid,uuid",
                    new QFilter[]{new QFilter("resultcode", "=", "1"),
                            new QFilter("fiorg.id", "=", subjectOrg.getPkValue()),
                            new QFilter("enable", "=", "1"),
                            new QFilter("status", "=", "C")
                    });
        }
        // 用商务伙伴加载要签署的对象
        DynamicObject bizPartner = (DynamicObject) argMap.get("signer");
        DynamicObject signer = null;
        // A signer is looked up only when both an organization and a partner are given. If no
        // organization is passed, a supplied partner is ignored.
        if (bizPartner != null && subjectOrg != null) {
            // When the partner id equals the organization id, the subject record is reused, so its
            // companyid becomes the userid. Otherwise the partner's companyauth record is loaded
            // with the same result code, enable and status filters.
            if (subjectOrg.getLong("id") == bizPartner.getLong("id")) {
                signer = subject;
            } else {
                signer = BusinessDataServiceHelper.loadSingle("companyauth",
                        "bizpartner,companyid",
                        new QFilter[]{new QFilter("resultcode", "=", "1"),
                                new QFilter("bizpartner.id", "=", bizPartner.getPkValue()),
                                new QFilter("enable", "=", "1"),
                                new QFilter("status", "=", "C")
                        });
            }
        }
        // kdappid and uuid come only from the subject record, never from the signer.
        if (subject != null) {
            String kdappId = subject.getString("kdappid");
            String uuId = subject.getString("uuid");
            signContext.setKdappid(kdappId);
            signContext.setUuid(uuId);
        }
        // The signer's companyid becomes the context userid; if no signer was found, the userid
        // stays null.
        if (signer != null) {
            String userId = signer.getString("companyid");
            signContext.setUserid(userId);
        }
        // 业务表单
        String formId = (String) argMap.get("formId");
        // An empty formId leaves the field null, which validParams later rejects.
        if (StringUtils.isNotEmpty(formId)) {
            signContext.setFormId(formId);
        }
        // 单据编码
        String billNo = (String) argMap.get("billNo");
        // The bill number serves as the contract number; if it is empty, the field stays null and
        // validParams fails.
        if (StringUtils.isNotEmpty(billNo)) {
            signContext.setContractNo(billNo);
        }
        logger.info("实体：" + formId + "," + "billNo:" + billNo);
        return signContext;
    }

    /**
     * 处理通知的 url
     * @param notifyService
     * @param signContext
     * @return
     */
    private String dealNotifyUrl(String notifyService, SignContext signContext) {
        // The notifyService JSON is mapped onto NotifyMService so that its cloud, app, service and
        // method values can be read.
        NotifyMService serviceInfo = JSONObject.parseObject(notifyService, NotifyMService.class);
        // The default callback URL already ends in ?accountId=..., so every further value is
        // appended with &.
        String notifyUrl = signContext.getConfig().getNotifyUrl();
        String formId = signContext.getFormId();
        logger.info("当前实体类型：" + formId + "," + "编号：" + signContext.getContractNo());
        // sign_entity is added only when a form id is present.
        if (StringUtils.isNotEmpty(formId)) {
            notifyUrl += "&sign_entity=" + formId;
        }
        String cloud = serviceInfo.getCloud();
        String app = serviceInfo.getApp();
        String service = serviceInfo.getService();
        String method = serviceInfo.getMethod();
        // The four values are appended only when all of them are non-empty; if any one is missing,
        // none of them is added. For example, with all four set the URL gains
        // &sign_cloud=..&sign_app=..&sign_service=..&sign_method=..&, ending in an ampersand.
        if (StringUtils.isNotEmpty(cloud)
                && StringUtils.isNotEmpty(app)
                && StringUtils.isNotEmpty(service)
                && StringUtils.isNotEmpty(method)) {
            notifyUrl += "&sign_cloud=" + cloud
                    + "&sign_app=" + app
                    + "&sign_service=" + service
                    + "&sign_method=" + method + "&";
        }
        return notifyUrl;
    }

    /**
     * 有账户
     *
     * @param signContext
     * @return
     */
    private OperationResult validWithUser(SignContext signContext) {
        // Starts as success and switches to failure at the first failing check. Identity is
        // checked before parameters, so a missing identity hides any missing parameters.
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        if (!signContext.hasAuth()) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("签章角色不可用", "ElectronicSignServiceImpl_3", "mpscmm-mscon"));
        } else if (!signContext.validParams()) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("签章参数缺失", "ElectronicSignServiceImpl_4", "mpscmm-mscon"));
        }
        return result;
    }

    /**
     * 不需要账户
     *
     * @param signContext
     * @return
     */
    private OperationResult validWithNoUser(SignContext signContext) {
        // Same as validWithUser except that only kdappid and uuid are required. The userid may be
        // empty, which suits calls that address the contract rather than a signer.
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        if (StringUtils.isEmpty(signContext.getKdappid())
                || StringUtils.isEmpty(signContext.getUuid())) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("签章角色不可用", "ElectronicSignServiceImpl_3", "mpscmm-mscon"));
        } else if (!signContext.validParams()) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("签章参数缺失", "ElectronicSignServiceImpl_4", "mpscmm-mscon"));
        }
        return result;
    }

}

/*
 * Builds and caches a DocumentConfiguration for a form view from a JSON "params" string kept in
 * the page cache. When the current cache has no params, it falls back to the parent view's cache,
 * found through the pageId custom parameter. parse loads the bill by entityId and pkId, then
 * assembles the operate settings and the optional open document. setCurrentDocument rewrites the
 * "openDocument" entry in the cached params and parses again. The configuration field is state
 * shared by every method, and getDefaultBizFolder reads it to derive an attachment folder path.
 */
package kd.mpscmm.mscon.business.document.config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.bos.util.StringUtils;
import kd.mpscmm.mscon.business.document.consts.OperateConfigurationConst;
import kd.mpscmm.mscon.business.document.helper.DocumentEditHelper;
import kd.mpscmm.mscon.business.document.pojo.Document;
import kd.mpscmm.mscon.business.document.pojo.DocumentConfiguration;
import kd.mpscmm.mscon.business.document.pojo.OperateConfiguration;

/**
 * 文档配置管理
 */
public class DocumentConfigurationManager {

   private static final Log log = LogFactory.getLog(DocumentConfigurationManager.class);
   /**
    * Set by get or setCurrentDocument; stays null until some params yield a bill that can be
    * loaded, so a failed parse is retried on the next get.
    */
   private DocumentConfiguration configuration;

   /**
    * Parses at most once per successful build and reuses the result afterwards. When a parent view
    * resolves, its current model data entity replaces the stored bill on every call, so callers
    * see the parent form's data. Throws KDBizException when neither page cache holds params or the
    * bill cannot be loaded.
    */
   public DocumentConfiguration get(IFormView curView) {
       // Resolved before the cache check because both the params fallback and the data entity
       // refresh use it.
       IFormView parentView = getParentView(curView);

       if (configuration == null) {
           IPageCache pageCache =  curView.getPageCache();
           String paramsStr = pageCache.get("params");
           log.info("currentView params:" + paramsStr);
           if (StringUtils.isEmpty(paramsStr) && parentView != null) {
               log.info("parent View is not null");
               paramsStr = parentView.getPageCache().get("params");
               // Copying the parent's params into the current cache lets later reads, including
               // setCurrentDocument, which looks only at the current view, find them locally.
               pageCache.put("params",paramsStr);
           }
           log.info("parentView params:" + paramsStr);
           if (StringUtils.isNotEmpty(paramsStr)) {
               Map<String, Object> params = SerializationUtils.fromJsonString(paramsStr, Map.class);
               configuration = parse(params);
           }
       }

       if (configuration != null) {
           if (parentView != null ) {
               DynamicObject bill = parentView.getModel().getDataEntity(true);
               if (bill != null ) configuration.setDataEntity(bill);
           }
           return configuration;
       }
       throw new KDBizException(ResManager.loadKDString("获取文档配置失败。", "DocumentConfigurationManager_0", "mpscmm-mscon"));
   }

   /**
    * Does nothing when the current page cache holds no params, so get usually runs first to copy
    * them from the parent. A null document stores an explicit null, which parse treats as no open
    * document.
    */
   public void setCurrentDocument(Document document , IFormView curView) {
       IPageCache pageCache =  curView.getPageCache();
       String paramsStr = pageCache.get("params");
       if (StringUtils.isNotEmpty(paramsStr)){
           Map<String, Object> params = SerializationUtils.fromJsonString(paramsStr, Map.class);
           if(document != null){
               Map<String, Object> map = DocumentEditHelper.documentToMap(document);
               params.put("openDocument", map);
           }else{
               params.put("openDocument", null);
           }
           // Written back before parsing so a later get on a new manager for this view sees the
           // same open document.
           pageCache.put("params", SerializationUtils.toJsonString(params));
           // Re-parsing reloads the bill from the database, which replaces any parent data entity
           // set by get until get runs again.
           configuration = parse(params);
       }
   }
   /**
    * Returns null when entityId is empty, pkId is missing, or no bill exists for that pair.
    * Otherwise it fills every field except openDocument, which is set only when the params carry
    * one.
    */
   private DocumentConfiguration parse(Map<String,Object> params) {
       String entityId = (String)params.get("entityId");
       Object pk = params.get("pkId");
       if (StringUtils.isNotEmpty(entityId) && pk != null)  {
           DynamicObject bill = BusinessDataServiceHelper.loadSingle(pk,entityId);
           if(bill != null && StringUtils.isNotEmpty(entityId)){
               DocumentConfiguration documentConfig = new DocumentConfiguration();
               documentConfig.setOperateConfig(mapToOperateSetting(params));
               documentConfig.setOperateKey((String)params.get("operatekey"));
               documentConfig.setEntityId(entityId);
               documentConfig.setPkId(pk);
               documentConfig.setDataEntity(bill);
               // Used later by getDefaultBizFolder to read the application id.
               documentConfig.setEntityType((MainEntityType) EntityMetadataCache.getDataEntityType(entityId));

               HashMap<String, Object> openDocument = (HashMap<String, Object>)params.get("openDocument");
               if(openDocument != null){
                   documentConfig.setOpenDocument(DocumentEditHelper.mapToDocument(openDocument));
               }
               return documentConfig;
           }
       }
       return null;
   }


   /**
    * Plugins are instantiated here through setPlugins, so an unknown or wrong plugin class makes
    * the whole parse fail with KDBizException.
    */
   private OperateConfiguration mapToOperateSetting(Map<String,Object> params) {
       OperateConfiguration operateSetting = new OperateConfiguration();
       String editForm = (String)params.get(OperateConfigurationConst.EDIT_FORM);
       operateSetting.setEditForm(editForm);

       String operate = (String)params.get("operatekey");
       operateSetting.setOperate(operate);
       String pluginStr = (String)params.get(OperateConfigurationConst.SERVICE_PLUGIN);
       operateSetting.setPlugins(pluginStr);

       Map<String,Object> customParamStr = (Map<String,Object>)params.get("customParam");
       operateSetting.setCustomerParams(customParamStr);
       return operateSetting;
   }

    /**
     * Returns null when the pageId custom parameter is empty or no view exists for the decoded id;
     * that second case is only logged.
     */
    private IFormView getParentView(IFormView curView) {
        IFormView view = null;
        FormShowParameter showParameter = curView.getFormShowParameter();
        String pageId = (String)showParameter.getCustomParam("pageId");
        log.info("parent pageId:" + pageId);
        if (StringUtils.isEmpty(pageId)) return view;
        try {
            // pageId 经过两次 URL 编码
            String pageIdDecodeStr = URLDecoder.decode(URLDecoder.decode(pageId, "utf-8"), "utf-8");
            log.info("parent view pageId :" + pageIdDecodeStr);
            if(StringUtils.isNotEmpty(pageIdDecodeStr)) view = curView.getViewNoPlugin(pageIdDecodeStr);
            if(view == null ) log.error("parent view is null");
        } catch (UnsupportedEncodingException e) {
            throw new KDBizException(e.getMessage());
        }
        return view;
    }

    /**
     * Relies on get or setCurrentDocument having built the configuration first. Empty parts fall
     * back to "mscon" for appId, "document" for entityId and "0" for the key. The key is passed
     * through replaceSpeChar, and a random 32-character hex UUID with a trailing slash is
     * appended, so each call yields a distinct folder.
     */
    public String getDefaultBizFolder(){
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        String uuid = UUID.randomUUID().toString().replace("-", "");
        MainEntityType type = configuration.getEntityType();
        DynamicObject dataEntity = configuration.getDataEntity();
        String entityId = configuration.getEntityId();

        String appId = type.getAppId();
        Object pkId = dataEntity.getPkValue();
        if (StringUtils.isEmpty(appId)){
            appId = "mscon";
        }
        if (StringUtils.isEmpty(entityId)){
            entityId = "document";
        }
        if(pkId == null){
            pkId = "0";
        }
        return FileNameUtils.getAttachmentFileName(tenantId,accountId,appId,entityId,replaceSpeChar(String.valueOf(pkId)),uuid+ "/");
    }

    /**
     * Removes every occurrence of each string in AttachmentServiceHelper.SPECIAL_CHARACTERS from
     * the key text; the contains check only skips replace calls that would change nothing.
     */
    private static String replaceSpeChar(String str) {
        for(int i = 0; i < AttachmentServiceHelper.SPECIAL_CHARACTERS.length; ++i) {
            if (str.contains(AttachmentServiceHelper.SPECIAL_CHARACTERS[i])) {
                str = str.replace(AttachmentServiceHelper.SPECIAL_CHARACTERS[i], "");
            }
        }
        return str;
}
}

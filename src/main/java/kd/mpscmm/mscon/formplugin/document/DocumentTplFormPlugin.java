/*
 * Runs a WebOffice editor form for a document tied to a business record, holding its state in the
 * DocumentConfiguration that configManager gets for the view. On open it loads the configured
 * document or a blank Word file. Toolbar save either saves over the open document or opens a modal
 * save-as form. That form's close callback stores the user's choices in the page cache and starts
 * a WebOffice save under the key "bar_saveas". The editor's upload then arrives in afterUpload,
 * which uses that key to choose between in-place save and save-as. It picks a writer by position,
 * runs extension plugin events around save-as, and finally deletes the temporary upload.
 */
package kd.mpscmm.mscon.formplugin.document;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.WebOffice;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.control.events.webOffice.WebOfficeDataListener;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkCheckEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkValueEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeCheckboxEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeDocChangeEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeIsFieldReviseEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeOpenStatusEvent;
import kd.bos.form.control.model.WebOfficeFileType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.mpscmm.mscon.business.document.config.DocumentConfigurationManager;
import kd.mpscmm.mscon.business.document.consts.PositionType;
import kd.mpscmm.mscon.business.document.helper.DocumentEditHelper;
import kd.mpscmm.mscon.business.document.pojo.Document;
import kd.mpscmm.mscon.business.document.pojo.DocumentConfiguration;
import kd.mpscmm.mscon.business.document.pojo.OperateConfiguration;
import kd.mpscmm.mscon.business.document.service.DocumentPluginExecutor;
import kd.mpscmm.mscon.business.document.service.writer.DocumentWriterFactory;
import kd.mpscmm.mscon.business.document.service.writer.IDocumentWriter;
import kd.mpscmm.mscon.common.utils.FileHelper;
import kd.mpscmm.mscon.common.utils.MetaDataHelper;
import kd.mpscmm.mscon.common.utils.UrlServiceHelper;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.IDocumentPlugin;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.AfterSaveAsDocumentEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeOpenSaveAsFormEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeSaveAsDocumentEvent;

/**
 * <p>
 * 此类为单据文档模板的插件
 * </p>
 */
public class DocumentTplFormPlugin extends AbstractFormPlugin implements UploadListener,
        WebOfficeDataListener {

    private static final Log log = LogFactory.getLog(DocumentTplFormPlugin.class);

    /**
     * Key of the WebOffice control. It is also the callback key that afterUpload checks.
     */
    private static final String WEBOFFICEAP = "webofficeap";

    /**
     * Every handler reads the open document, entity, data and operate settings through this
     * manager, keyed by the current view.
     */
    private DocumentConfigurationManager configManager = new DocumentConfigurationManager();

    /**
     * The upload listener is what makes the editor's saves arrive in afterUpload. The data
     * listener is needed only because this class implements WebOfficeDataListener.
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Toolbar toolbar = this.getControl("toolbarap");
        toolbar.addItemClickListener(this);

        WebOffice webOffice = this.getControl(WEBOFFICEAP);
        // 注册上传监听事件
        webOffice.addUploadListener(this);
        // 注册office 事件监听
        webOffice.addDataListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject event) {

        DocumentConfiguration configuration = configManager.get(this.getView());
        WebOffice webOffice = this.getControl(WEBOFFICEAP);
        // Hides the editor's own menu bar, so saving goes through this form's toolbar.
        webOffice.setMenubar(false);
        // 如果当前有关联文件， 则打开
        Document document = configuration.getOpenDocument();
        log.info("DocumentTplFormPlugin document open：{ entity：" + configuration.getEntityId() + ",pkId:"
                + configuration.getPkId() + ",operator:" + RequestContext.get().getUserName() + ",document:"
                + SerializationUtils.toJsonString(document) + " }");
        // The stored URL is turned into a full path before opening. With no open document, a new
        // Word file is created instead.
        if (document != null) {
            webOffice.open(UrlServiceHelper.getFullPath(document.getUrl()));
            webOffice.setCaption(document.getFileName());
        } else {
            webOffice.openNew(WebOfficeFileType.word);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        DocumentConfiguration officeConfig = this.configManager.get(getView());
        WebOffice webOffice = this.getControl(WEBOFFICEAP);
        // Lower-casing makes item keys match the lower-case case labels whatever their stored
        // case. The same key is passed to save and comes back as the upload id.
        String key = evt.getItemKey().toLowerCase();
        switch (key) {
            case "bar_saveas":
                this.showSaveAsForm(officeConfig);
                break;
            case "bar_save":
                Document openDocument = officeConfig.getOpenDocument();
                // Saves in place only for an existing non-template document with an id; a null
                // template flag counts as non-template. Anything else, including a new file, goes
                // to save-as.
                if (openDocument != null && ((openDocument.isTemplate() == null) || (!openDocument.isTemplate()))
                        && openDocument.getId() != null) {
                    webOffice.save(openDocument.getFileName(), key);
                } else {
                    this.showSaveAsForm(officeConfig);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Handles the save-as form closing. Saving is started here, and the written result is
        // handled later in afterUpload.
        String actionId = closedCallBackEvent.getActionId();
        @SuppressWarnings("unchecked")
        HashMap<String, String> returnData = (HashMap<String, String>) closedCallBackEvent.getReturnData();
        // This action id is the one set on the CloseCallBack in showSaveAsForm.
        if ("generateAttachment".equals(actionId)) {
            DocumentConfiguration officeConfig = this.configManager.get(getView());
            Map<String, Object> customerParams = officeConfig.getOperateConfig().getCustomerParams();
            if (returnData != null) {
                // Merges the user's choices into the shared operate-config parameters, so later
                // plugin events see them.
                customerParams.putAll(returnData);
            }
            if (returnData != null) {
                String filename = returnData.get("filename");
                String type = returnData.get("type");
                // Stores the return data under "saveFormCallBackInfo". The save-as branch of
                // afterUpload reads it back from there, so this must run before that upload.
                this.getView().getPageCache().put("saveFormCallBackInfo",
                        kd.bos.login.actions.SerializationUtils.toJsonString(returnData));
                // The editor always saves Word content. A "pdf" choice is saved as .doc here and
                // converted in afterUpload. For example, "contract" with type pdf is saved as
                // "contract.doc".
                if (type.equalsIgnoreCase("pdf")) {
                    type = "doc";
                }
                WebOffice webOffice = this.getControl(WEBOFFICEAP);
                webOffice.save(filename + "." + type, "bar_saveas");
            }
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        DocumentConfiguration officeConfig = this.configManager.get(getView());
        // Uploads from any other control are ignored, and their temp file is not removed here.
        if (!WEBOFFICEAP.equals(evt.getCallbackKey())) {
            return;
        }

        Object[] urls = evt.getUrls();
        // Only the first uploaded entry is read. Its "id" is the key given to webOffice.save,
        // either "bar_save" or "bar_saveas".
        Map<String, Object> urlData = (Map<String, Object>) urls[0];
        String opType = (String) urlData.get("id");
        String tempUrl = (String) urlData.get("url");
        String tempName = (String) urlData.get("name");
        String entityId = officeConfig.getEntityId();
        Object pkValue = officeConfig.getDataEntity().getPkValue();
        Map<String, Object> customerParams = officeConfig.getOperateConfig().getCustomerParams();
        List<IDocumentPlugin> plugins = officeConfig.getOperateConfig().getPlugins();
        DocumentPluginExecutor pluginExecutor = DocumentPluginExecutor.newInstance(plugins);
        try {
            if (Objects.equals("bar_save", opType)) {
                Document openDocument = officeConfig.getOpenDocument();
                if (openDocument != null) {
                    String position = openDocument.getPosition();
                    // Besides the toolbar condition, this also skips documents whose position is
                    // LOCAL, so such a save writes nothing.
                    if (((openDocument.isTemplate() == null) || (!openDocument.isTemplate()))
                            && openDocument.getId() != null && !PositionType.LOCAL.getValue().equals(position)) {

                        // 获取当前打开的是附件文件
                        // 根据当前打开的附件，找到写入字段，重新保存该文件
                        String fileName = (String) urlData.get("name");
                        // The name is split at the last dot, e.g. "plan.v2.docx" gives name
                        // "plan.v2" and type "docx".
                        String name = fileName.substring(0, fileName.lastIndexOf('.'));
                        String type = fileName.substring(fileName.lastIndexOf('.') + 1);
                        Document srcDocument = officeConfig.getOpenDocument();
                        String url = srcDocument.getUrl();
                        // The new file goes into the original's folder, e.g. "a/b/c.docx" gives
                        // folder "a/b".
                        String folder = url.substring(0, url.lastIndexOf('/'));

                        Document trgDocument = DocumentEditHelper.generateDocumentFromCache(tempUrl,
                                fileNameSecurity(name), type, folder,
                                false);
                        // Copying entity, id, position and template flag from the source makes the
                        // writer replace the same attachment instead of adding one.
                        trgDocument.setAttachEntity(srcDocument.getAttachEntity());
                        trgDocument.setId(srcDocument.getId());
                        trgDocument.setPosition(srcDocument.getPosition());
                        trgDocument.isTemplate(srcDocument.isTemplate());
                        IDocumentWriter writer = this.getWriter(officeConfig.getEntityId(), srcDocument.getPosition());
                        writer.write(entityId, pkValue, trgDocument);
                        this.getView().showSuccessNotification(
                                ResManager.loadKDString("保存成功。", "DocumentTplFormPlugin_1", "mpscmm-mscon", new Object[0]));
                    }
                }
            } else if (Objects.equals("bar_saveas", opType)) {
                // 该动作为自定义动作。
                IPageCache pageCache = this.getView().getPageCache();
                // Relies on closedCallBack having stored the save-as choices before this upload.
                String saveFormCallBackInfo = pageCache.get("saveFormCallBackInfo");
                HashMap<String, String> returnData = (HashMap<String, String>) kd.bos.login.actions.SerializationUtils.fromJsonString(
                        saveFormCallBackInfo, HashMap.class);

                String fileType = returnData.get("type");
                String fileName = fileNameSecurity(returnData.get("filename"));
                String position = returnData.get("position");

                BeforeSaveAsDocumentEvent beforeSaveAsDocumentEvent = new BeforeSaveAsDocumentEvent();

                customerParams.putAll(returnData);
                beforeSaveAsDocumentEvent.setCustomParam(customerParams);
                beforeSaveAsDocumentEvent.setDataEntity(officeConfig.getDataEntity());

                Map<String, Object> documentMap = new HashMap<>();
                // tempUrl is replaced by the converted file's URL, and that URL is the one the
                // finally block removes.
                if ("pdf".equalsIgnoreCase(fileType)) {
                    // 该格式的转换。
                    tempUrl = FileHelper.wordToPdfFormCache(tempUrl, tempName);
                }
                documentMap.put("tempUrl", tempUrl);
                documentMap.put("name", fileName);
                documentMap.put("type", fileType);
                documentMap.put("position", position);

                beforeSaveAsDocumentEvent.setDocument(documentMap);
                pluginExecutor.beforeSaveAsDocument(beforeSaveAsDocumentEvent);
                // A plugin may cancel here, and then nothing is written. The finally block still
                // runs.
                if (!beforeSaveAsDocumentEvent.isCancel()) {
                    // 上传的文件名，在缓存里
                    String bizFolder = configManager.getDefaultBizFolder();

                    // 生成文档
                    Document document = DocumentEditHelper.generateDocumentFromCache(tempUrl, fileName, fileType,
                            bizFolder, true);
                    document.setPosition(position);
                    // Marking the result as non-template, with the id the writer returns, lets a
                    // later toolbar save write in place.
                    document.isTemplate(Boolean.FALSE);
                    IDocumentWriter writer = this.getWriter(officeConfig.getEntityId(), position);
                    // If no writer is returned for the position, nothing is written and no
                    // notification is shown.
                    if (writer != null) {
                        document = writer.write(entityId, pkValue, document);
                        if (document != null) {
                            AfterSaveAsDocumentEvent afterSaveAsDocumentEvent = new AfterSaveAsDocumentEvent();
                            afterSaveAsDocumentEvent.setDataEntity(officeConfig.getDataEntity());
                            afterSaveAsDocumentEvent.setCustomParam(customerParams);
                            afterSaveAsDocumentEvent.setDocument(DocumentEditHelper.documentToMap(document));
                            pluginExecutor.afterSaveAsDocument(afterSaveAsDocumentEvent);

                            // A LOCAL target is only downloaded. It does not become the open
                            // document and gets no success tip.
                            if (PositionType.LOCAL.getValue().equals(position)) {
                                // 提供下载, 不显示文件名称。
                                String downLoadUrl = document.getUrl();
                                this.getView().download(downLoadUrl);
                            } else {
                                // For a PDF, the open document and caption stay as they were,
                                // since the editor still shows the Word content.
                                if (!"pdf".equalsIgnoreCase(fileType)) {
                                    // 设置当前打开文档。
                                    this.configManager.setCurrentDocument(document, getView());
                                    // 设置标题。
                                    this.setCaption(fileName + "." + fileType);
                                }
                                this.getView().showSuccessNotification(
                                        ResManager.loadKDString("另存为成功。", "DocumentTplFormPlugin_2", "mpscmm-mscon", new Object[0]));
                            }

                        }
                    }
                }
            }
        } finally {
            // Runs for both save paths, including cancellation and exceptions, so the cached
            // upload does not remain.
            TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            tempFileCache.remove(tempUrl);
        }
    }

    // 根据位置获取写入器。
    private IDocumentWriter getWriter(String entityId, String position) {

        // The checks run in order, so a later match wins. A key found in both panels and fields
        // gives FIELD, and "local" in any case gives LOCAL. A key found nowhere passes null to the
        // factory.
        PositionType outType = null;

        Map<String, AttachmentPanelAp> attachmentPanels = MetaDataHelper.getAttachmentPanels(entityId);
        if (attachmentPanels.containsKey(position)) {
            outType = PositionType.PANEL;
        }

        Map<String, IDataEntityProperty> attachmentProps = MetaDataHelper.getAttachmentProps(entityId);
        if (attachmentProps.containsKey(position)) {
            outType = PositionType.FIELD;
        }
        if (PositionType.LOCAL.getValue().equalsIgnoreCase(position)) {
            outType = PositionType.LOCAL;
        }

        return DocumentWriterFactory.getWriter(outType);
    }

    /**
     * <p>
     * 展示另存为表单，打开前触发另存为插件。
     * </p>
     *
     * @param configuration 配置项.
     */
    private void showSaveAsForm(DocumentConfiguration configuration) {

        DynamicObject model = configuration.getDataEntity();
        OperateConfiguration setting = configuration.getOperateConfig();
        Document openDocument = configuration.getOpenDocument();
        String entityId = configuration.getEntityId();

        // 触发另存为插件。
        BeforeOpenSaveAsFormEvent beforeOpenSaveAsFormEvent = new BeforeOpenSaveAsFormEvent(model);
        // This is the default save-as form, which a plugin may replace through the event.
        beforeOpenSaveAsFormEvent.setSaveAsFormId("mscon_documentsave");
        beforeOpenSaveAsFormEvent.setCustomParam(setting.getCustomerParams());

        List<String> positionList = MetaDataHelper.getPositionList(entityId);
        // Adds the LOCAL position so that download is offered next to the entity's attachment
        // positions.
        positionList.add(PositionType.LOCAL.getValue());
        beforeOpenSaveAsFormEvent.setPositionList(positionList);

        beforeOpenSaveAsFormEvent.setDocTypeList(Arrays.asList("doc", "docx", "pdf"));

        // Defaults come from the open document. For a new file, name, type and position are left
        // to plugins or the form.
        if (openDocument != null) {
            beforeOpenSaveAsFormEvent.setFileName(openDocument.getFileName());
            beforeOpenSaveAsFormEvent.setDocType(openDocument.getType());
            beforeOpenSaveAsFormEvent.setPosition(openDocument.getPosition());
        }
        List<IDocumentPlugin> plugins = setting.getPlugins();
        DocumentPluginExecutor pluginExecutor = DocumentPluginExecutor.newInstance(plugins);
        // Plugins run before the parameter is built, so any change they make to form id, name,
        // type, position or lists is what the form receives.
        pluginExecutor.beforeOpenSaveAsForm(beforeOpenSaveAsFormEvent);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(beforeOpenSaveAsFormEvent.getSaveAsFormId());
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        parameter.setOpenStyle(openStyle);

        String fileName = beforeOpenSaveAsFormEvent.getFileName();
        parameter.setCustomParam("fileName", fileName);

        String docType = beforeOpenSaveAsFormEvent.getDocType();
        parameter.setCustomParam("fileType", docType);

        parameter.setCustomParam("position", beforeOpenSaveAsFormEvent.getPosition());
        parameter.setCustomParam("positionList", beforeOpenSaveAsFormEvent.getPositionList());
        parameter.setCustomParam("docTypeList", beforeOpenSaveAsFormEvent.getDocTypeList());

        parameter.setCustomParam("entityId", entityId);
        // Custom params are added last. A key such as "fileName" in them overrides the value set
        // above.
        parameter.getCustomParams().putAll(beforeOpenSaveAsFormEvent.getCustomParam());
        // The action id "generateAttachment" is what routes the form's close into closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, "generateAttachment"));
        this.getView().showForm(parameter);

    }

    /**
     * Replaces each occurrence of every symbol in AttachmentServiceHelper.SPECIAL_SYMBOLS with
     * "_". It is applied to both in-place and save-as names before files are generated.
     */
    private static String fileNameSecurity(String fileName) {
        for (int i = 0; i < AttachmentServiceHelper.SPECIAL_SYMBOLS.length; i++) {
            if (fileName.contains(AttachmentServiceHelper.SPECIAL_SYMBOLS[i])) {
                fileName = fileName.replace(AttachmentServiceHelper.SPECIAL_SYMBOLS[i], "_");
            }
        }
        return fileName;
    }

    private void setCaption(String caption) {
        WebOffice webOffice = this.getControl(WEBOFFICEAP);
        webOffice.setCaption(caption);
    }

    /**
     * The WebOffice data events below are received but ignored; only upload and toolbar events
     * drive this form.
     */
    @Override
    public void onGetAllBookmarks(WebOfficeBookmarkEvent e) {

    }

    @Override
    public void onGetBookmarkCheckResult(WebOfficeBookmarkCheckEvent e) {

    }

    @Override
    public void onGetTextByBookmark(WebOfficeBookmarkValueEvent e) {

    }

    @Override
    public void onGetAllCheckBoxes(WebOfficeCheckboxEvent e) {

    }

    @Override
    public void onIsFieldRevise(WebOfficeIsFieldReviseEvent e) {

    }

    @Override
    public void onSendOpenStatus(WebOfficeOpenStatusEvent e) {

    }

    @Override
    public void onGetDocChangeCheckResult(WebOfficeDocChangeEvent e) {

    }
}

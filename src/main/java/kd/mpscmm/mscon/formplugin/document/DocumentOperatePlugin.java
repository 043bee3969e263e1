/*
 * Turns a bill operation into the document editor. After an operation whose parameters carry the
 * edit form, it caches the bill and operation settings in the page cache, reads every document of
 * the bill, and lets the configured plugins adjust that list. A non-empty list opens the selection
 * dialog, whose close callback records the chosen document, or none for a new one, before opening
 * the editor. An empty list opens the editor at once. showEditForm reads the cached params, so
 * afterDoOperation has to have run on the same view first.
 */
package kd.mpscmm.mscon.formplugin.document;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.login.actions.SerializationUtils;
import kd.mpscmm.mscon.business.document.config.DocumentConfigurationManager;
import kd.mpscmm.mscon.business.document.consts.OperateConfigurationConst;
import kd.mpscmm.mscon.business.document.consts.PositionType;
import kd.mpscmm.mscon.business.document.helper.DocumentEditHelper;
import kd.mpscmm.mscon.business.document.pojo.Document;
import kd.mpscmm.mscon.business.document.pojo.OperateConfiguration;
import kd.mpscmm.mscon.business.document.service.DocumentPluginExecutor;
import kd.mpscmm.mscon.business.document.service.reader.DocumentReaderFactory;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeOpenDocumentListEvent;

/**
 * <p>
 * 业务单据的文档编辑操作插件：读取单据文档，选择后打开文档编辑页面
 * </p>
 */
public class DocumentOperatePlugin extends AbstractFormPlugin {

    /**
     * The action id that ties the selection dialog's close back to closedCallBack.
     */
    private static final String SELECT_DOCUMENT = "selectDocument";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        Map<String, Object> operateParams = args.getParameters();
        // Operations without an edit form parameter pass through untouched.
        if (operateParams == null || operateParams.get(OperateConfigurationConst.EDIT_FORM) == null) {
            return;
        }
        DynamicObject bill = this.getModel().getDataEntity(true);
        String entityId = bill.getDataEntityType().getName();
        // A missing customParam becomes an empty map, so the cache and the event never receive
        // null.
        Map<String, Object> customParam = operateParams.get("customParam") == null ? new HashMap<>()
                : (Map<String, Object>) operateParams.get("customParam");
        String pluginStr = (String) operateParams.get(OperateConfigurationConst.SERVICE_PLUGIN);
        // 文档配置参数，编辑页面从此页面缓存读取
        Map<String, Object> params = new HashMap<>();
        params.put("entityId", entityId);
        params.put("pkId", bill.getPkValue());
        params.put("operatekey", args.getOperateKey());
        params.put(OperateConfigurationConst.EDIT_FORM, operateParams.get(OperateConfigurationConst.EDIT_FORM));
        params.put(OperateConfigurationConst.SERVICE_PLUGIN, pluginStr);
        params.put("customParam", customParam);
        // Stored before either path can reach showEditForm. The editor finds this page through the
        // pageId that showEditForm passes it.
        this.getView().getPageCache().put("params", SerializationUtils.toJsonString(params));

        // 读取单据的全部文档
        List<Map<String, Object>> documentList = new ArrayList<>();
        for (Document document : DocumentReaderFactory.getReader(PositionType.AUTO).read(entityId, bill.getPkValue(), null)) {
            documentList.add(DocumentEditHelper.documentToMap(document));
        }
        BeforeOpenDocumentListEvent event = new BeforeOpenDocumentListEvent();
        event.setDataEntity(bill);
        event.setCustomParam(customParam);
        event.setDocumentList(documentList);
        // The raw plugin string goes through OperateConfiguration, and the executor is given its
        // getPlugins form.
        OperateConfiguration operateConfig = new OperateConfiguration();
        operateConfig.setPlugins(pluginStr);
        DocumentPluginExecutor.newInstance(operateConfig.getPlugins()).beforeOpenDocumentList(event);

        // Checks the event's list, so a plugin that clears the list or sets it to null skips the
        // dialog, and the editor opens with no document chosen here.
        if (event.getDocumentList() != null && !event.getDocumentList().isEmpty()) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("mscon_documentselect");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("list", event.getDocumentList());
            parameter.setCustomParam("entityId", entityId);
            parameter.setCloseCallBack(new CloseCallBack(this, SELECT_DOCUMENT));
            this.getView().showForm(parameter);
        } else {
            showEditForm();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
        // With another action id or null return data, nothing is recorded and no editor opens.
        if (SELECT_DOCUMENT.equals(e.getActionId()) && returnData != null) {
            // 返回空为新建文档
            Document document = returnData.isEmpty() ? null : DocumentEditHelper.mapToDocument(returnData);
            new DocumentConfigurationManager().setCurrentDocument(document, this.getView());
            showEditForm();
        }
    }

    private void showEditForm() {
        Map<String, Object> params = SerializationUtils.fromJsonString(this.getView().getPageCache().get("params"), Map.class);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) params.get(OperateConfigurationConst.EDIT_FORM));
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);
        parameter.setOpenStyle(openStyle);
        try {
            // pageId 经过两次 URL 编码
            String pageId = URLEncoder.encode(URLEncoder.encode(this.getView().getPageId(), "utf-8"), "utf-8");
            parameter.setCustomParam("pageId", pageId);
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this branch does not occur in practice.
            throw new KDBizException(e.getMessage());
        }
        this.getView().showForm(parameter);
    }
}

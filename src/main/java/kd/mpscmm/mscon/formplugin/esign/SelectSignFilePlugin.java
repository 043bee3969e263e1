/*
 * Backs a dialog that lists a bill's attachments so the user can pick one for signing. When the
 * form opens, it reads "formId" and "billid" from the custom parameters and fills the
 * "entryentity" grid with one row per attachment, holding its name, creator and url. On the "ok"
 * operation, it takes the first selected row and returns that file's name and url to the parent
 * form. The returned map also carries the "opname" custom parameter, passed through unchanged.
 */
package kd.mpscmm.mscon.formplugin.esign;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class SelectSignFilePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button btnok = this.getControl("btnok");
        btnok.addClickListener(this);
    }


    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = showParameter.getCustomParams();
        String formId = (String) params.get("formId");
        Long billid = (Long) params.get("billid");

        DynamicObject entity = this.getModel().getDataEntity();
        DynamicObjectCollection entryentity = entity.getDynamicObjectCollection("entryentity");
        // The grid is cleared before filling, so it holds only the attachments fetched in this
        // call.
        entryentity.clear();

        List<Map<String, Object>> attachmentsByExport = AttachmentServiceHelper.getAttachmentsByExport(formId, billid);
        for (Map<String, Object> fileObj : attachmentsByExport) {
            String name = (String) fileObj.get("name");
            String url = (String) fileObj.get("url");
            OrmLocaleValue creator = (OrmLocaleValue) fileObj.get("creator");
            DynamicObject newRow = entryentity.addNew();
            newRow.set("filename", name);
            // The creator arrives as a multi-language value; only the text for the current locale
            // is stored in the row.
            newRow.set("creator", creator.getLocaleValue());
            newRow.set("fileurl", url);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("ok".equals(operateKey)) {
            EntryGrid grid = this.getView().getControl("entryentity");
            int[] rows = grid.getSelectRows();
            // With no row selected, a tip is shown and nothing is returned.
            if (rows == null || rows.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择待签章的文件", "SelectSignFilePlugin_0",
                        "mpscmm-mscon", new Object[0]));
                return;
            }
            // Only the first selected row is used, even if several rows are selected.
            Map<String, Object> data = getData(rows[0]);
            if (data.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择文件", "SelectSignFilePlugin_1",
                        "mpscmm-mscon", new Object[0]));
            } else {
                this.getView().returnDataToParent(data);
                this.getView().close();
            }
        }
    }

    /**
     * Builds the map returned to the parent by reading the file name and url from the model row at
     * the given grid index.
     */
    private Map<String, Object> getData(int index) {
        Map<String, Object> map = new HashMap<>();
        map.put("filename", this.getModel().getValue("filename", index));
        map.put("fileurl", this.getModel().getValue("fileurl", index));
        // "opname" comes from the opener's own parameters and is echoed back so the parent can
        // tell which operation asked for the file.
        map.put("opname", this.getView().getFormShowParameter().getCustomParam("opname"));
        return map;
    }
}

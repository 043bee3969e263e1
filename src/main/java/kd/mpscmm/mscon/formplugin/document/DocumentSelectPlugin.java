/*
 * Shows a list of documents passed in by the opening form and sends one chosen document back to
 * it. afterCreateNewData turns the "list" custom parameter into grid rows. Each row's byte size
 * becomes a "KB" string, and each row gets a display path resolved from its position key. click
 * then closes the form in one of three ways. On OK it returns the single selected row as a map,
 * with the size turned back into bytes. On new it returns an empty map, and on cancel it returns
 * nothing.
 */
package kd.mpscmm.mscon.formplugin.document;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.util.StringUtils;
import kd.mpscmm.mscon.common.utils.MetaDataHelper;

/**
 * <p>
 * 文档选择
 * </p>
 */
public class DocumentSelectPlugin extends AbstractFormPlugin {
    /**
     * Routes all three buttons to click(), which tells them apart by key.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button btnok = this.getControl("btnok");
        Button btncancel = this.getControl("btncancel");
        btnok.addClickListener(this);
        btncancel.addClickListener(this);
        ((Button) this.getControl("btnnew")).addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = showParameter.getCustomParams();
        // The list is read without a type check, so each element must be a map. A missing or empty
        // list leaves the grid with no rows.
        List<Map<String, Object>> list = (List<Map<String, Object>>) params.get("list");
        if (list != null && list.size() > 0) {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            String entityId = (String) params.get("entityId");
            Map<String, AttachmentPanelAp> attachmentPanels = MetaDataHelper.getAttachmentPanels(entityId);
            Map<String, IDataEntityProperty> attachmentProps = MetaDataHelper.getAttachmentProps(entityId);
            Map<String, IDataEntityProperty> templateVersionProps = MetaDataHelper.getTemplateVersionProps(entityId);
            DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
            for (Map<String, Object> map : list) {
                DynamicObject row = entryEntity.addNew();
                row.set("id", map.get("id"));
                row.set("name", map.get("name"));
                // The value must be an Integer for the cast. Dividing by 1024 always ends in a
                // finite decimal, so divide without a scale cannot throw. For example, 2048 bytes
                // becomes 2.00, stored as "2.00KB".
                BigDecimal size = new BigDecimal((int) map.get("size")).divide(BigDecimal.valueOf(1024)).setScale(2, RoundingMode.HALF_UP);
                row.set("size", size + "KB");
                row.set("url", map.get("url"));
                row.set("uid", map.get("uid"));
                String position = (String) map.get("position");
                row.set("position", position);
                row.set("attachentity", map.get("attachEntity"));
                row.set("istemplate", map.get("isTemplate"));

                // The label is looked up in a fixed order: attachment field display name, then
                // template-version field display name, then attachment panel name. A later source
                // is used only when the earlier ones gave an empty string.
                String path = "";
                IDataEntityProperty property = attachmentProps.get(position);
                if (property != null) {
                    path = property.getDisplayName().getLocaleValue();
                }
                if (StringUtils.isEmpty(path)) {
                    IDataEntityProperty templateVersionProp = templateVersionProps.get(position);
                    if (templateVersionProp != null) {
                        path = templateVersionProp.getDisplayName().getLocaleValue();
                    }
                }
                if (StringUtils.isEmpty(path)) {
                    AttachmentPanelAp panelAp = attachmentPanels.get(position);
                    if (panelAp != null) {
                        path = panelAp.getName().getLocaleValue();
                    }
                }
                // When no source matched the position, the row's path is left unset.
                if (StringUtils.isNotEmpty(path)) {
                    row.set("path", path);
                }

            }
            // Refreshes the grid so the rows added to the data entity show on the client.
            this.getView().updateView("entryentity");
        }

    }

    @Override
    public void click(EventObject e) {
        Button btn = (Button) e.getSource();
        if (btn.getKey().equalsIgnoreCase("btnok")) {
            // A null result means getData has already shown a tip, so the form stays open.
            HashMap data = getData();
            if (data != null) {
                this.getView().returnDataToParent(getData());
                this.getView().close();
            }
        } else if (btn.getKey().equalsIgnoreCase("btncancel")) {
            this.getView().close();
        } else if (btn.getKey().equalsIgnoreCase("btnnew")) {
            // An empty map, not a row map, tells the parent that the user asked for a new
            // document.
            this.getView().returnDataToParent(new HashMap<>());
            this.getView().close();
        }
    }

    /**
     * Builds the return map from exactly one selected row. With zero or several rows selected it
     * shows a tip and returns null. The keys match those of the incoming list entries, so the
     * parent reads both the same way.
     */
    private HashMap getData() {
        EntryGrid grid = this.getControl("entryentity");
        int[] selectRows = grid.getSelectRows();
        if (selectRows != null && selectRows.length != 0) {
            if (selectRows.length > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("不支持多选。", "DocumentSelectPlugin_1", "mpscmm-mscon", new Object[0]));
                return null;
            }
            DynamicObject entity = this.getModel().getDataEntity(true);
            DynamicObjectCollection entryEntity = entity.getDynamicObjectCollection("entryentity");
            DynamicObject row = entryEntity.get(selectRows[0]);

            HashMap document = new HashMap();
            String fileName = row.getString("name");
            // The extension is the text after the last dot, e.g. "contract.docx" gives "docx". A
            // name with no dot gives the whole name.
            String type = fileName.substring(fileName.lastIndexOf('.') + 1);
            document.put("type", type);
            document.put("name", fileName);
            document.put("uid", row.getString("uid"));
            document.put("url", row.getString("url"));
            document.put("id", row.getLong("id"));
            document.put("position", row.getString("position"));
            document.put("attachEntity", row.getString("attachentity"));
            // Reverses the KB formatting, which may not restore the original bytes. For example,
            // 1500 bytes showed as "1.46KB", and 1.46 × 1024 = 1495.04 truncates to 1495.
            document.put("size", new BigDecimal(row.getString("size").replace("KB", "")).multiply(BigDecimal.valueOf(1024)).intValue());
            document.put("isTemplate", row.getString("istemplate"));
            return document;
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据。", "DocumentSelectPlugin_0", "mpscmm-mscon", new Object[0]));
            return null;
        }
    }
}

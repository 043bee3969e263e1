/*
 * Form plugin for a WebOffice editor that fills document bookmarks with business data. Clicking
 * the btn_replace toolbar item asks the WebOffice control for all bookmarks under the request id
 * "replaceMark". The answer arrives in onGetAllBookmarks, which runs replaceMark and shows a
 * success message. For each bookmark, the configured extension plugins get a
 * BeforeReplaceVariableEvent and may set a value; when none does, the default variable service
 * formats one from the bill data. Table values are inserted at once, while string values are
 * collected and written in a single modifyMarks call at the end.
 */
package kd.mpscmm.mscon.formplugin.document;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.WebOffice;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.webOffice.WebOfficeDataListener;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkCheckEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkValueEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeCheckboxEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeDocChangeEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeIsFieldReviseEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeOpenStatusEvent;
import kd.bos.form.control.model.WebOfficeMark;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.mpscmm.mscon.business.document.config.DocumentConfigurationManager;
import kd.mpscmm.mscon.business.document.pojo.DocumentConfiguration;
import kd.mpscmm.mscon.business.document.service.DocumentPluginExecutor;
import kd.mpscmm.mscon.business.document.service.variable.DocumentVariableDefaultService;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.IDocumentPlugin;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeReplaceVariableEvent;

public class DocumentEditFormPlugin extends AbstractFormPlugin implements WebOfficeDataListener {
    private static final String WEBOFFICEAP = "webofficeap";

    /**
     * Supplies the DocumentConfiguration for the current view, which carries the bill data, the
     * custom parameters and the extension plugins used in replaceMark.
     */
    private DocumentConfigurationManager configManager = new DocumentConfigurationManager();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both listeners must be registered, otherwise itemClick and the WebOffice callbacks never
        // reach this plugin.
        Toolbar toolbar = this.getControl("toolbarap");
        toolbar.addItemClickListener(this);
        WebOffice webOffice = this.getControl(WEBOFFICEAP);
        webOffice.addDataListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        WebOffice webOffice = this.getControl(WEBOFFICEAP);
        // The item key is lowercased, so it is matched against lowercase literals without regard
        // to case; other keys are ignored.
        String key = evt.getItemKey().toLowerCase();
        switch (key) {
            //变量替换
            case "btn_replace":
                // The id passed here comes back on the bookmark event and is checked in
                // onGetAllBookmarks to tell this request apart from others.
                webOffice.getAllBookmarks("replaceMark");
                break;
        }
    }

    @Override
    public void onGetAllBookmarks(WebOfficeBookmarkEvent e) {
        if (Objects.equals("replaceMark", e.getId())) {
            // 变量替换
            if (e.getBookmarks().size() > 0 && !replaceMark(e.getBookmarks())) {
                // The success message is skipped when some bookmark got a value of an unsupported
                // type; an empty bookmark list still reports success.
                return;
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("已完成变量替换。", "DocumentEditFormPlugin_0", "mpscmm-mscon", new Object[0]));
        }

    }

    private boolean replaceMark(List<String> bookmarks) {
        // Nothing to replace counts as success.
        if (null == bookmarks || bookmarks.isEmpty()) {
            return true;
        }
        DocumentConfiguration officeConfig = configManager.get(this.getView());
        // 业务数据
        DynamicObject model = officeConfig.getDataEntity();

        List<WebOfficeMark> marks = new ArrayList<>(16);
        // Set to false only by a value of an unsupported type; the loop keeps going after such a
        // bookmark, so the remaining bookmarks are still replaced.
        boolean replaced = true;
        // 构建事件参数
        BeforeReplaceVariableEvent beforeReplaceMarkEvent = new BeforeReplaceVariableEvent(model);
        // 自定义参数
        beforeReplaceMarkEvent.setCustomParam(officeConfig.getOperateConfig().getCustomerParams());
        // 获取默认格式化服务
        DocumentVariableDefaultService variableDefaultService = new DocumentVariableDefaultService();
        // 遍历书签
        for (String mark : bookmarks) {
            // 设置变量并初始化值
            beforeReplaceMarkEvent.setMark(mark);
            // One event object is reused for every bookmark, so the value is reset here to keep a
            // value set for the previous bookmark from being taken as this bookmark's plugin
            // result.
            beforeReplaceMarkEvent.setValue(null);

            // 获取所有执行插件
            List<IDocumentPlugin> plugins = officeConfig.getOperateConfig().getPlugins();

            // 创建插件执行对象
            DocumentPluginExecutor pluginExecutor = DocumentPluginExecutor.newInstance(plugins);

            // 循环所有插件执行
            pluginExecutor.beforeReplaceVariable(beforeReplaceMarkEvent);

            // 获取变量值
            Object data = beforeReplaceMarkEvent.getValue();

            // 用户未设置值，则获取默认格式化
            if (null == data) {
                // Used only when no plugin set a value; if the default service also returns null,
                // the bookmark is left untouched.
                data = variableDefaultService.format(mark, model);
            }

            // 执行变量替换逻辑
            if (null != data) {
                if (data instanceof String[][]) {
                    // 表格数据
                    WebOffice webOffice = this.getControl(WEBOFFICEAP);
                    // A String[][] value is written as a table at the bookmark straight away, not
                    // through the batch below.
                    webOffice.addTable(mark, (String[][])data);
                } else if (data instanceof String) {
                    // 其他变量
                    marks.add(new WebOfficeMark(mark, data.toString()));
                } else {
                    // Shown once for each bookmark whose value is neither a String[][] nor a
                    // String.
                    this.getView().showErrorNotification(ResManager.loadKDString("变量值类型必须为String[][]或者String。", "DocumentEditFormPlugin_3", "mpscmm-mscon", new Object[0]));
                    replaced = false;
                }
            }
        }
        // 批量设置书签
        if (!marks.isEmpty()) {
            WebOffice webOffice = this.getControl(WEBOFFICEAP);
            // All string values are sent in one call after the loop.
            webOffice.modifyMarks(marks);
        }
        return replaced;
    }

    /**
     * Required by WebOfficeDataListener; this callback and the ones below ignore their events.
     */
    @Override
    public void onGetBookmarkCheckResult(WebOfficeBookmarkCheckEvent webOfficeBookmarkCheckEvent) {
    }

    @Override
    public void onGetDocChangeCheckResult(WebOfficeDocChangeEvent webOfficeDocChangeEvent) {
    }

    @Override
    public void onGetTextByBookmark(WebOfficeBookmarkValueEvent webOfficeBookmarkValueEvent) {
    }

    @Override
    public void onGetAllCheckBoxes(WebOfficeCheckboxEvent webOfficeCheckboxEvent) {
    }

    @Override
    public void onIsFieldRevise(WebOfficeIsFieldReviseEvent webOfficeIsFieldReviseEvent) {
    }

    @Override
    public void onSendOpenStatus(WebOfficeOpenStatusEvent webOfficeOpenStatusEvent) {
    }
}

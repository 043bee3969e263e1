// Stand-in for the Cosmic platform: an open form as its plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IFormView getViewNoPlugin(String pageId);

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void updateView(String key);

    void download(String url);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);
}

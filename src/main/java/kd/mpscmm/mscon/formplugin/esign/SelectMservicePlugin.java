/*
 * Backs a dialog for choosing a microservice target made of a cloud, an app, a service and a
 * method. When the form opens, it pre-fills fields from the JSON custom parameter "mservice". On
 * the "ok" operation, it checks that all four fields are set and returns them to the parent form
 * as a map. That map uses the same keys, "cloud", "app", "service" and "method", so the parent can
 * pass it back as "mservice" to reopen the dialog with the same choice.
 */
package kd.mpscmm.mscon.formplugin.esign;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class SelectMservicePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button button = this.getControl("btnok");
        button.addClickListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String mservice = (String) showParameter.getCustomParam("mservice");
        if (StringUtils.isNotEmpty(mservice)) {
            // The JSON is read as a flat string map; a missing key gives null, which the
            // isNotEmpty checks skip, so each field is filled only if its own key has a value.
            Map<String, String> map = SerializationUtils.fromJsonString(mservice, Map.class);
            String cloud = map.get("cloud");
            if (StringUtils.isNotEmpty(cloud)) {
                // The parameter holds the cloud number, so the cloud record is looked up by
                // number, loading only its id; if no record matches, the field stays blank.
                DynamicObject obj = BusinessDataServiceHelper.loadSingle("bos_devportal_bizcloud", "id",
                        new QFilter[]{new QFilter("number", "=", cloud)});
                if (obj != null) {
                    this.getModel().setValue("cloud", obj);
                }
            }
            String app = map.get("app");
            if (StringUtils.isNotEmpty(app)) {
                // Same lookup as for cloud, but against the app entity, with the app number.
                DynamicObject obj = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id",
                        new QFilter[]{new QFilter("number", "=", app)});
                if (obj != null) {
                    this.getModel().setValue("app", obj);
                }
            }
            String service = map.get("service");
            if (StringUtils.isNotEmpty(service)) {
                this.getModel().setValue("service", service);
            }
            String method = map.get("method");
            if (StringUtils.isNotEmpty(method)) {
                this.getModel().setValue("method", method);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        // Only the "ok" operation is handled; any other operation key leaves the dialog unchanged.
        if ("ok".equals(operateKey)) {
            Map<String, String> map = new HashMap<>();
            DynamicObject cloud = (DynamicObject) this.getModel().getValue("cloud");
            DynamicObject app = (DynamicObject) this.getModel().getValue("app");
            String service = (String) this.getModel().getValue("service");
            String method = (String) this.getModel().getValue("method");

            // All four fields are required; if any one is missing, a tip is shown and the dialog
            // stays open without returning data.
            if (cloud == null || app == null || StringUtils.isEmpty(service) ||
                    StringUtils.isEmpty(method)) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写必录项", "SelectMservicePlugin_0",
                        "mpscmm-mscon", new Object[0]));
                return;
            }
            // Cloud and app are sent back as their numbers rather than the loaded objects,
            // matching the format that afterCreateNewData reads.
            map.put("cloud", cloud.getString("number"));
            map.put("app", app.getString("number"));
            map.put("service", service);
            map.put("method", method);
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

}

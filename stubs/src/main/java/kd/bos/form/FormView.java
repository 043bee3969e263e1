// Stand-in for the Cosmic platform: the host's open form. show() makes a view from the form's
// layout (metadata/<formId>.json), creates the plug-ins it names and calls registerListener, then
// afterCreateNewData for new data (a bill opened by pkId is loaded instead). click() and
// invokeOperation() are the user's part; notifications, downloads and returns are kept to be read.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.WebOffice;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView implements IFormView {
    private static final Map<String, FormView> OPEN_VIEWS = new ConcurrentHashMap<>();

    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final FormShowParameter parameter;
    private final FormMetadata metadata;
    private final DynamicObject dataEntity;
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private FormView childView;
    private Object returnData;
    private String downloadUrl;
    private boolean closed;

    private FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        String formId = parameter.getFormId();
        metadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        if (parameter.getPkId() != null) {
            dataEntity = BusinessDataServiceHelper.loadSingle(parameter.getPkId(), formId);
            if (dataEntity == null) {
                throw new KDBizException("no " + formId + " of id " + parameter.getPkId());
            }
        } else {
            dataEntity = new DynamicObject(type);
        }
        for (ControlAp<?> item : metadata.getItems()) {
            controls.put(item.getKey().toLowerCase(), createControl(item, type));
        }
        for (String className : metadata.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new KDBizException("plug-in " + className + ": " + e);
            }
        }
        OPEN_VIEWS.put(pageId, this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.registerListener(new EventObject(this));
        }
        // Only afterCreateNewData follows registerListener here; the platform's other opening
        // events, such as initialize and afterBindData, are not raised.
        if (parameter.getPkId() == null) {
            for (AbstractFormPlugin plugin : plugins) {
                plugin.afterCreateNewData(new EventObject(this));
            }
        }
    }

    private Control createControl(ControlAp<?> item, MainEntityType type) {
        String key = item.getKey();
        String kind = item.getType();
        if ("Button".equals(kind)) {
            return new Button(key, this);
        } else if ("Toolbar".equals(kind)) {
            return new Toolbar(key, this);
        } else if ("EntryAp".equals(kind)) {
            return new EntryGrid(key, this);
        } else if ("WebOffice".equals(kind)) {
            return new WebOffice(key, this);
        }
        IDataEntityProperty property = type.findProperty(key);
        if (property instanceof DynamicProperty && "combo".equals(((DynamicProperty) property).getKind())) {
            return new ComboEdit(key, this);
        }
        return new Control(key, this);
    }

    /** Opens a form as the host does. */
    public static FormView show(FormShowParameter parameter) {
        return new FormView(parameter);
    }

    /** The user clicks a button (then its operation, if it is bound to one) or a toolbar item. */
    public void click(String key) {
        ControlAp<?> item = null;
        for (ControlAp<?> ap : metadata.getItems()) {
            if (ap.getKey().equalsIgnoreCase(key)) {
                item = ap;
            }
        }
        if (item == null) {
            throw new KDBizException("no control " + key + " on " + parameter.getFormId());
        }
        if ("BarItem".equals(item.getType())) {
            ((Toolbar) getControl(item.getParentId())).itemClick(item.getKey());
        } else {
            ((Button) getControl(key)).click();
        }
        if (item.getOperationKey() != null) {
            invokeOperation(item.getOperationKey());
        }
    }

    /** Runs an operation of the form: the plug-ins get afterDoOperation with the operation's parameters. */
    public void invokeOperation(String operateKey) {
        // Only afterDoOperation is raised and nothing is executed or saved, unlike the platform,
        // which also raises beforeDoOperation and runs the operation itself.
        Map<String, Object> parameters = metadata.getOperations().get(operateKey);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey, parameters));
        }
    }

    /** The form this view opened last. */
    public FormView getChildView() {
        return childView;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return cache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return OPEN_VIEWS.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return key == null ? null : (T) controls.get(key.toLowerCase());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The child form is built at once and kept as childView, unlike the platform, which has
        // the client open it.
        childView = new FormView(parameter);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        closed = true;
        OPEN_VIEWS.remove(pageId);
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(
                    new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @Override
    public void updateView(String key) {
        // the stand-in has no client to refresh: the model is what a caller reads
    }

    @Override
    public void download(String url) {
        // The URL is only recorded for getDownloadUrl, where the platform has the client download
        // it.
        downloadUrl = url;
    }

    @Override
    public void showSuccessNotification(String message) {
        // Notifications of all three kinds are only collected in one list, with no level kept,
        // rather than shown on the client.
        notifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    private final IPageCache cache = new IPageCache() {
        @Override
        public String get(String key) {
            return pageCache.get(key);
        }

        @Override
        public void put(String key, String value) {
            pageCache.put(key, value);
        }
    };

    private final IDataModel model = new IDataModel() {
        @Override
        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        @Override
        public DynamicObject getDataEntity(boolean includeEntry) {
            // includeEntry is ignored: the same entity, entries included, is returned either way.
            return dataEntity;
        }

        @Override
        public Object getValue(String key) {
            return dataEntity.get(key);
        }

        @Override
        public Object getValue(String key, int rowIndex) {
            IDataEntityProperty property = dataEntity.getDataEntityType().findProperty(key);
            DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(property.getParent().getName());
            return rows.get(rowIndex).get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            dataEntity.set(key, value);
        }
    };
}

/*
 * Holds the operate settings parsed from page params: operate key, edit form id, custom parameters
 * and a list of document plugins. The plugins are created eagerly by reflection when setPlugins
 * reads their JSON description, so instances exist before any caller asks for them.
 */
package kd.mpscmm.mscon.business.document.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.util.StringUtils;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.IDocumentPlugin;

public class OperateConfiguration implements Serializable {

    private String operate;
    private String editForm;
    /**
     * Stays null until the first plugin is added, so getPlugins returns null when no plugin is
     * enabled.
     */
    private List<IDocumentPlugin> plugins;

    private Map<String,Object> customerParams;

    public List<IDocumentPlugin> getPlugins() {
        return plugins;
    }

    /**
     * Expects a JSON array of objects with "Enabled" and "ClassName"; for example, one enabled
     * entry and one disabled entry add exactly one plugin. Repeated calls append to the list
     * rather than replace it.
     */
    public void setPlugins(String pluginStr) {
        if(StringUtils.isNotEmpty(pluginStr)){
            List<Map<String, Object>> pluginMap = SerializationUtils.fromJsonString(pluginStr, List.class);
            for(Map<String, Object> plugin : pluginMap) {
               Boolean enabled=(Boolean) plugin.get("Enabled");
               if(enabled){
                   String className = (String) plugin.get("ClassName");
                    addPlugin(className);
               }
            }
        }
    }

    /**
     * The class needs an accessible no-argument constructor and must implement IDocumentPlugin.
     * Any failure to load, create or cast it becomes a KDBizException naming the class, and adding
     * the same name twice creates two instances.
     */
    public void addPlugin(String plugin) {
        if(plugins == null) plugins  = new ArrayList<>() ;
        Class<?> pluginClass;
        try {
            pluginClass = Class.forName(plugin);
            plugins.add((IDocumentPlugin)pluginClass.newInstance());
        } catch (ClassCastException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new KDBizException(ResManager.loadResFormat("实例化插件【%1$s】出现错误，请检查操作配置。","OperateConfiguration_0", "mpscmm-mscon", plugin));
        }
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getEditForm() {
        return editForm;
    }

    public void setEditForm(String editForm) {
        this.editForm = editForm;
    }

    public Map<String, Object> getCustomerParams() {
        return customerParams;
    }

    public void setCustomerParams(Map<String, Object> customerParams) {
        this.customerParams = customerParams;
    }
}

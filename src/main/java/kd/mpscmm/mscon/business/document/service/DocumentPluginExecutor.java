/*
 * Passes each document-editing event first to the plugins given to newInstance and then to the
 * extension plugins that PluginProxy resolves for the "MPSCMM_MSCON_DOCUMENT_EDIT" extension
 * point. All five event methods run the same two steps in the same order. The local plugins
 * therefore see and may change the event object before the proxy-registered plugins receive that
 * same object. Instances are built only through newInstance, because the constructor is private.
 */
package kd.mpscmm.mscon.business.document.service;

import java.util.List;

import kd.bos.extplugin.PluginProxy;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.IDocumentPlugin;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.AfterSaveAsDocumentEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeOpenDocumentListEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeOpenSaveAsFormEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeReplaceVariableEvent;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeSaveAsDocumentEvent;

/**
 * 文档扩展插件执行器
 */
public class DocumentPluginExecutor implements IDocumentPlugin {

	/**
	 * Each executor creates its own proxy when it is constructed, so every instance looks up the
	 * extension point's plugins separately.
	 */
	private PluginProxy<IDocumentPlugin> pluginProxy = PluginProxy.create(null,IDocumentPlugin.class,"MPSCMM_MSCON_DOCUMENT_EDIT",null);

	/**
	 * May be null. The event methods then skip the local loop but still call the proxy.
	 */
	private List<IDocumentPlugin> plugins;
	private DocumentPluginExecutor(List<IDocumentPlugin> plugins){
		this.plugins = plugins;
	}
	/**
	 * Stores the given list as-is without copying, so later changes to that list are seen by this
	 * executor.
	 */
	public static DocumentPluginExecutor newInstance(List<IDocumentPlugin> plugins){
		return new DocumentPluginExecutor(plugins);
	}

	@Override
	public void beforeOpenDocumentList(BeforeOpenDocumentListEvent event) {
		// A null list is tolerated, but null elements inside it are not checked.
		if(plugins!=null) {
            for (IDocumentPlugin plugin : plugins) {
                plugin.beforeOpenDocumentList(event);
            }
        }
		// The callback returns null only because callReplace expects a value-returning function,
		// while the plugin methods are void.
		pluginProxy.callReplace(plugin -> {
            plugin.beforeOpenDocumentList(event);
            return null;
        });
	}

	@Override
	public void beforeReplaceVariable(BeforeReplaceVariableEvent event) {
        if(plugins!=null) {
            for (IDocumentPlugin plugin : plugins) {
                plugin.beforeReplaceVariable(event);
            }
        }
        pluginProxy.callReplace(plugin -> {
            plugin.beforeReplaceVariable(event);
            return null;
        });
	}

	@Override
	public void beforeOpenSaveAsForm(BeforeOpenSaveAsFormEvent event) {
        if(plugins!=null) {
            for (IDocumentPlugin plugin : plugins) {
                plugin.beforeOpenSaveAsForm(event);
            }
        }
        pluginProxy.callReplace(plugin -> {
            plugin.beforeOpenSaveAsForm(event);
            return null;
        });
	}

	@Override
	public void beforeSaveAsDocument(BeforeSaveAsDocumentEvent event) {
        if(plugins!=null) {
            for (IDocumentPlugin plugin : plugins) {
                plugin.beforeSaveAsDocument(event);
            }
        }
        pluginProxy.callReplace(plugin -> {
            plugin.beforeSaveAsDocument(event);
            return null;
        });
	}

	@Override
	public void afterSaveAsDocument(AfterSaveAsDocumentEvent event) {
        if(plugins!=null) {
            for (IDocumentPlugin plugin : plugins) {
                plugin.afterSaveAsDocument(event);
            }
        }
        // Even after saving, the local plugins run before the proxy ones, the same order as the
        // before-events.
        pluginProxy.callReplace(plugin -> {
            plugin.afterSaveAsDocument(event);
            return null;
        });
	}
}

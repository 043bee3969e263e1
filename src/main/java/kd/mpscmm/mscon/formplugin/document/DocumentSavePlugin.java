/*
 * Dialog plugin for choosing a file name, a format and a storage position before a document is
 * saved, with the choices returned to the calling form. afterCreateNewData fills the dialog from
 * custom parameters of the show parameter. The file name loses its extension, and the formats are
 * limited to doc, docx and pdf. The position options come from the bill's attachment fields, its
 * attachment panels and a local-download entry. On OK, click checks that all three values are
 * filled, then returns every property of the dialog's data entity as a map and closes the dialog.
 */
package kd.mpscmm.mscon.formplugin.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.mpscmm.mscon.business.document.consts.PositionType;
import kd.mpscmm.mscon.common.utils.MetaDataHelper;

/**
 * @ClassName: DocumentSavePlugin
 * @Description: 文件保存插件
 */
public class DocumentSavePlugin extends AbstractFormPlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Button btnok = this.getControl("btnok");
		Button btncancel = this.getControl("btncancel");
		btnok.addClickListener(this);
		btncancel.addClickListener(this);
	}

	/**
	 * 创建新单据数据包后触发此操作事件。
	 * 
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// 获取表单相关信息
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// 获取文件名
		String fileName = (String) showParameter.getCustomParam("fileName");
		if (StringUtils.isNotEmpty(fileName)) {
			// Cuts at the last dot, so "contract.v2.docx" becomes "contract.v2", and a name with
			// no dot is kept whole.
			this.getModel().setValue("filename", fileName.lastIndexOf('.') != -1 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
		}
		// 获取文件类型下拉框
		ComboEdit typeAp = this.getControl("type");
		List<ComboItem> typeList = new ArrayList<>();
		// 设置进来的文档类型
		List<String> docTypeList = (List<String>) showParameter.getCustomParam("docTypeList");
		// Passed formats outside doc, docx and pdf are dropped; docTypeList is iterated without a
		// null check, so the caller must always supply it.
		List<String> doptList = Arrays.asList("doc", "docx", "pdf");
		for (String docType : docTypeList) {
			if (doptList.contains(docType)) {
				typeList.add(new ComboItem(new LocaleString(docType), docType));
			}
		}
		// 设置进来的导出类型
		typeAp.setComboItems(typeList);
		// 获取进来的默认导出类型
		String fileType = (String) showParameter.getCustomParam("fileType");
		// The default format is applied only when it is one of the allowed three; a null fileType
		// is not contained, so nothing is set.
		if (doptList.contains(fileType)) {
			this.getModel().setValue("type", fileType);
		}
		// 获取文件位置类型
		ComboEdit positionAP = this.getControl("position");
		List<ComboItem> list = new ArrayList<>();
		// 设置进来的位置
		List<String> positionList = (List<String>) showParameter.getCustomParam("positionList");
		// 获取单据的附件字段及附件面板
		String entityId = (String) showParameter.getCustomParam("entityId");
		// Both maps are read for the bill given by entityId, so their keys match the position
		// values produced by MetaDataHelper.getPositionList.
		Map<String, IDataEntityProperty> attachmentProps = MetaDataHelper.getAttachmentProps(entityId);
		Map<String,AttachmentPanelAp> attachmentPanels = MetaDataHelper.getAttachmentPanels(entityId);
		if (positionList != null && !positionList.isEmpty()) {
			// A position adds one item for each source it matches, labelled with the field's
			// display name, the panel's name or the localized local-download text; a position that
			// matches none of them is left out.
			for (String position : positionList) {
				IDataEntityProperty property = attachmentProps.get(position);
				if (property != null) {
					list.add(new ComboItem(property.getDisplayName(), position));
				}
				AttachmentPanelAp attachmentPanelAp = attachmentPanels.get(position);
				if (attachmentPanelAp != null) {
					list.add(new ComboItem(attachmentPanelAp.getName(), position));
				}
				if (PositionType.LOCAL.getValue().equals(position)) {
					LocaleString localDownload = new LocaleString();
					localDownload.setLocaleValue(ResManager.loadKDString("本地下载","DocumentSavePlugin_3", "mpscmm-mscon", new Object[0]));
					list.add(new ComboItem(localDownload, position));
				}
			}
		}
		positionAP.setComboItems(list);
		// 获取进来的默认位置
		String position = (String) showParameter.getCustomParam("position");
		// The default position is set only when it is in the passed list, which is checked
		// separately from the options that were actually built.
		if (StringUtils.isNotEmpty(position) && positionList != null && positionList.contains(position)) {
			this.getModel().setValue("position", position);
		}
	}

	@Override
	public void click(EventObject evt) {
		Button btn = (Button) evt.getSource();
		// Button keys are compared without regard to case.
		if (btn.getKey().equalsIgnoreCase("btnok")) {
			String filename = (String) this.getModel().getValue("filename");
			// The first empty value stops the check with a tip, and the dialog stays open.
			if (StringUtils.isBlank(filename)) {
				this.getView().showTipNotification(ResManager.loadKDString("文件名称不能为空。", "DocumentSavePlugin_0", "mpscmm-mscon", new Object[0]));
				return;
			}
			String type = (String) this.getModel().getValue("type");
			if (StringUtils.isBlank(type)) {
				this.getView().showTipNotification(ResManager.loadKDString("文件格式不能为空。", "DocumentSavePlugin_1", "mpscmm-mscon", new Object[0]));
				return;
			}
			String position = (String) this.getModel().getValue("position");
			if (StringUtils.isBlank(position)) {
				this.getView().showTipNotification(ResManager.loadKDString("文件位置不能为空。", "DocumentSavePlugin_2", "mpscmm-mscon", new Object[0]));
				return;
			}
			// The data is returned before the dialog closes, so the parent form gets it.
			this.getView().returnDataToParent(getData());
			this.getView().close();
		} else if (btn.getKey().equalsIgnoreCase("btncancel")) {
			this.getView().close();
		}
	}

	private Map<String, Object> getData() {
		// The map holds every property of the dialog's data entity keyed by property name, not
		// only the file name, format and position.
		HashMap<String, Object> map = new HashMap<>(2);
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();
		for (IDataEntityProperty property : properties) {
			Object valueFast = property.getValueFast(dataEntity);
			map.put(property.getName(), valueFast);
		}
		return map;
	}

}

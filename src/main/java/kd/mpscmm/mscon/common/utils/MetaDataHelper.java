/*
 * Static helpers that read a bill's entity and form metadata by its entity number and return
 * fields, entries, attachment locations and captions. Field and entry lookups go through
 * MetadataServiceHelper.getDataEntityType. Visibility and attachment-panel lookups read the
 * runtime form metadata through MetadataDao and match its controls against the entity's field map.
 * getPositionList merges attachment field names and attachment panel keys into one list of storage
 * positions. getEntryTableHead builds a header row through buildFullCaption, which builds a field
 * tree and walks it upward to join captions with dots. No state is kept between calls, and each
 * call loads the metadata again.
 */
package kd.mpscmm.mscon.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @ClassName: MetaDataHelper
 * @Description: 元数据辅助类
 */
public class MetaDataHelper {

	/**
	 * 获取单据所有的字段
	 * @param entity
	 * @return Map<属性名 ,   IDataEntityProperty>
	 */
	public static Map<String, IDataEntityProperty> getAllFields(String entity) {
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entity);
		return mainEntityType.getAllFields();
	}
	/**
	 * 获取单据所有的单据体实体（不含子单据体及关联分录）
	 * @param entity
	 * @return
	 */
    public static Map<String, EntityType> getEntryEntity(String entity) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entity);
        Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
        Map<String, EntityType> map = new HashMap<>();
        for (Map.Entry<String, EntityType> entry : allEntities.entrySet()) {
        	String key = entry.getKey();
        	EntityType value = entry.getValue();
        	// Keeps entry entities that are neither sub-entries nor link entries; anything that is
        	// not an EntryType, such as the header entity, is dropped.
        	if(value instanceof EntryType && !(value instanceof SubEntryType) && !(value instanceof LinkEntryType)) {
        		map.put(key, value);
        	}
		}
        return map;
    }

	/**
	 * 获取属性信息
	 * @param entity  单据标识
	 * @param field   字段名
	 * @return IDataEntityProperty null 为获取不到
	 */
	public static IDataEntityProperty getFieldProperty(String entity,String field) {
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entity);
        return mainEntityType.getProperty(field);
	}
    /**
     * 获取当前值全部可见字段
     * @param entity
     * @return
     */
	public static Map<String, IDataEntityProperty> getVisableFields(String entity) {
		Map<String, IDataEntityProperty> visableFields = new HashMap<>();
		// The entity number is first turned into a metadata id, and the runtime form metadata is
		// then read for that id; the cast expects the form category to yield a FormMetadata.
		String id = MetadataDao.getIdByNumber(entity, MetaCategory.Entity);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
		// 获取基础字段元数据属性
		Map<String, IDataEntityProperty> allFields = getAllFields(entity);
        // Only controls whose key also exists in the entity's field map are returned, so layout
        // controls with no backing property are skipped even when visible.
        for (ControlAp<?> field : formMeta.getItems()) {
            //判断Item是否是基础字段或者基础字段分录
            if(field instanceof EntryFieldAp || field instanceof FieldAp) {
            	// 未隐藏字段，且visible属性不为空  即为可见
            	if (!field.isHidden() && !StringUtils.isBlank(field.getVisible())) {
            		String key = field.getKey();
            		IDataEntityProperty property = allFields.get(key);
            		if (property != null) {
            			visableFields.put(key, property);
            		}
            	}
            }
        }
        return visableFields;
	}
	 /**
     * 获取当前分录值全部可见字段元数据属性
     * @param entity
     * @param entry
     * @return
     */
	public static Map<String, IDataEntityProperty> getEntryVisableFields(String entity,String entry) {
		// Uses the same visibility test as getVisableFields, but only for EntryFieldAp controls
		// whose direct parent is the EntryAp keyed by entry; a field placed under any other
		// container is not matched.
		Map<String, IDataEntityProperty> visableFields = new HashMap<>();
		String id = MetadataDao.getIdByNumber(entity, MetaCategory.Entity);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
		// 获取基础字段元数据属性
		Map<String, IDataEntityProperty> allFields = getAllFields(entity);
        for (ControlAp<?> field : formMeta.getItems()) {
            //判断Item是否是基础字段分录
            if(field instanceof EntryFieldAp) {
            	// 未隐藏字段，且visible属性不为空  即为可见
            	if (!field.isHidden() && !StringUtils.isBlank(field.getVisible())) {
            		EntryFieldAp entryFieldAp = (EntryFieldAp) field;
            		// 获取上级父容器Id
            		String parentId = entryFieldAp.getParentId();
            		// 获取上级父容器元数据信息
            		ControlAp<?> parentAp = formMeta.getItem(parentId);
            		if(parentAp instanceof EntryAp) {
            			String key = field.getKey();
            			// entry is dereferenced here, so a null entry fails once a visible entry
            			// field is reached.
            			if(entry.equals(parentAp.getKey())) {
            				IDataEntityProperty property = allFields.get(key);
                    		if (property != null) {
                    			visableFields.put(key, property);
                    		}
            			}
            		}
            	}
            }
        }
        return visableFields;
	}
	/**
	 * 获取单据所有的附件字段
	 * @param entityId
	 * @return Map <字段名 ,IDataEntityProperty>
	 */
	public static Map<String, IDataEntityProperty> getAttachmentProps(String entityId) {
		Map<String, IDataEntityProperty> positionMap = new HashMap<>();
		MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityId);
		Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
        for(Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()){
        	IDataEntityProperty property = entry.getValue();
        	if(property instanceof AttachmentProp) {
        		// Keyed by the property's own name, which is the value getPositionList and
        		// DocumentSavePlugin use as a position.
        		positionMap.put(property.getName(), property);
        	}
        }
        return positionMap;
	}


	/**
	 * Collects basedata fields whose referenced base entity id is "conm_tempfileentry", keyed by
	 * property name; basedata fields pointing at other base entities and all other field types are
	 * ignored.
	 */
	public static Map<String, IDataEntityProperty> getTemplateVersionProps(String entityId) {
		Map<String, IDataEntityProperty> positionMap = new HashMap<>();
		MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityId);
		Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
		for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
			IDataEntityProperty property = entry.getValue();
			if (property instanceof BasedataProp) {
				String baseEntityId = ((BasedataProp) property).getBaseEntityId();
				if ("conm_tempfileentry".equals(baseEntityId)) {
					positionMap.put(property.getName(), property);
				}
			}
		}
		return positionMap;
	}
	/**
	 * 获取单据所有的附件面板信息
	 * @param entityId
	 * @return Map <控件标识 ,AttachmentPanelAp>
	 */
	public static Map<String,AttachmentPanelAp> getAttachmentPanels(String entityId) {
		Map<String,AttachmentPanelAp> positionMap = new HashMap<>();
		String id = MetadataDao.getIdByNumber(entityId, MetaCategory.Entity);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> items = formMeta.getItems();
        for(ControlAp<?> item : items) {
        	if(item instanceof AttachmentPanelAp) {
        		// Panels are keyed by control key, so these keys can be matched against position
        		// values just like attachment field names.
        		String key = item.getKey();
        		positionMap.put(key, (AttachmentPanelAp)item);
        	}
        }
        return positionMap;
	}
	/**
	 * 获取附件的存储位置
	 * @param entityId
	 * @return List<String>
	 */
	public static List<String> getPositionList(String entityId){
		// Attachment field names come first, then panel keys; the list is not deduplicated, so a
		// key found in both maps appears twice.
		List<String> positionList = new ArrayList<>();
		Map<String, IDataEntityProperty> attachmentProps =  getAttachmentProps(entityId);
		positionList.addAll(attachmentProps.keySet());
		Map<String,AttachmentPanelAp> attachmentPanels = getAttachmentPanels(entityId);
		positionList.addAll(attachmentPanels.keySet());
		return positionList;
	}
	/**
	 *  获取单据体表头
	 * @param entityType
	 * @param entryFields
	 * @return
	 */
    public static String[] getEntryTableHead(BillEntityType entityType,List<String> entryFields){
    	// Returns null rather than an empty array when the entity type is null or there are no
    	// fields.
    	if((entityType == null) || (entryFields == null) || (entryFields.size() == 0)) {
    		return null;
    	}
    	// Each header cell matches entryFields by position; "seq" gets a localized label, and any
    	// other key gets its full caption, which is an empty string when the key cannot be
    	// resolved.
    	String[] headRow = new String[entryFields.size()];
    	for(int i = 0;i < entryFields.size(); i++) {
    		String entryField = entryFields.get(i);
    		//序号
    		if("seq".equals(entryField)) { 
    			headRow[i] = ResManager.loadKDString("序号", "MetaDataHelper_0", "mpscmm-mscon", new Object[0]);
    		}else {
    			headRow[i] = buildFullCaption(entityType, entryField);
    		}
    	}
    	return headRow;
    }	
    /**
     * 根据字段树构建字段的完整标题
     */
    public static String buildFullCaption(MainEntityType mainEntityType,String fullPropKey) {
    	String caption = "";
    	// The field tree is rebuilt on every call, so getEntryTableHead builds it once per non-seq
    	// column.
    	TreeNode nodes = getEntityTreeNode(mainEntityType);
    	if(StringUtils.isNotEmpty(fullPropKey)) {
    		String rootField = fullPropKey;
    		if(rootField.contains(".")) {
    			// Only the segment before the first dot is used to find the owning property; for
    			// "material.name" the lookup uses "material", while the whole key is still used to
    			// find the tree node.
    			String[] split = rootField.split("\\.");
    			rootField = split[0];
    		}
    		IDataEntityProperty property = mainEntityType.findProperty(rootField);

    		if(property != null) {
    			IDataEntityType parent = property.getParent();
    			// A property owned by the main entity is either an entry itself, whose top node is
    			// the main entity's name, or a header field, whose top node is "billhead"; a
    			// property owned by an entry uses that entry's name as the top node.
    			if(parent instanceof MainEntityType) {
    				if(property instanceof EntryProp ) {
    	    			caption = getFullText(nodes, parent.getName(), fullPropKey);
    				}else {
    					caption = getFullText(nodes, "billhead", fullPropKey);
    				}
    			}else {
	    			caption = getFullText(nodes, parent.getName(), fullPropKey);
    			}
    		}
    	}
    	// Stays empty when the key is empty or no property is found for its first segment.
    	return caption;
    }
    /**
     * 递归拼接节点到顶层节点之间的标题
     */
    private static String getFullText(TreeNode treeNode,String topNode,String curId) {
    	// Looks up curId in the tree and, while its parent is not topNode, recursively puts the
    	// parent's caption in front with a dot; for a node C under P under the top node the result
    	// is "P.C", and the top node's own caption is added only when curId is the top node
    	// itself.
    	String text = "";
    	if (StringUtils.isNotEmpty(curId)) {
    		// A missing node yields an empty string; a null parent id also ends the recursion
    		// through the empty-id check.
    		TreeNode curNode = treeNode.getTreeNode(curId);
        	if(curNode != null) {
        		text = curNode.getText();
        		if(curId.equals(topNode)) {
        			return text;
        		}
        		String parentId = curNode.getParentid();
        		if (!topNode.equals(parentId)) {
        			String parentText = getFullText(treeNode, topNode, parentId);
        			// An empty parent caption leaves the child caption on its own, with no leading
        			// dot.
        			if(StringUtils.isNotEmpty(parentText)) {
        				text = parentText + "." + text;
        			}
        		}
        	}
		}
		return text;
    }
    /**
     *  获取实体字段树形对象
     * @param sourceMainType
     */
    private static TreeNode getEntityTreeNode(MainEntityType sourceMainType) {
        // The tree holds only physical fields and leaves out the primary key; attachment and
        // picture properties are excluded as fields and as referenced property types, so captions
        // for them resolve to an empty string.
        final BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceMainType);
        parameter.setOnlyPhysicsField(true);
        final Set<Class<?>> forbiden = new HashSet<>();
        forbiden.add(AttachmentProp.class);
        forbiden.add(PictureProp.class);
        parameter.setIncludePKField(false);
        parameter.setForbidClassType(forbiden);
        parameter.setForbidRefPropFieldTypes(forbiden);
        return EntityParseHelper.buildBillTreeNodes(parameter);
    }
}

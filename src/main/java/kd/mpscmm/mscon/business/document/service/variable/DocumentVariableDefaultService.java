/*
 * Resolves a template variable name to a value read from a bill: either one head field value or a
 * two-dimensional table of entry rows. format takes the text after the first underscore as a field
 * key. It then loads and caches in varMapping the variable definitions of every template bound to
 * the bill's entity, and uses a definition's vartype to choose head or entry handling. A variable
 * that no template defines falls back to reading the head field named by its suffix. getEntryTable
 * builds the entry table with a header row from metadata followed by one row per entry.
 */
package kd.mpscmm.mscon.business.document.service.variable;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.business.helper.DynamicObjectHelper;
import kd.mpscmm.mscon.common.utils.MetaDataHelper;

public class DocumentVariableDefaultService implements IDocumentVariableService {

    /**
     * Variable number to its definition (varnum, srcfield, vartype). It is filled on the first
     * format call from that call's bill and reused by later calls on the same instance, even when
     * they pass another bill.
     */
    private Map<String, Map<String, String>> varMapping;

    @Override
    public Object format(String variable, DynamicObject bill) {
        if (!StringUtils.isEmpty(variable) && variable.startsWith("variable")) {
            // The key is the text after the first underscore, so "variable_amount" gives "amount".
            // With no underscore, indexOf returns -1 and the whole string is kept, so "variable"
            // gives "variable".
            String billFieldKey = variable.substring(variable.indexOf('_') + 1);

            // 下划线后无字段标识
            if (StringUtils.isEmpty(billFieldKey)) {
                return null;
            }

            // 根据取数方式取值
            if (varMapping == null) {
                // getTemplateVariableMapping returns an empty map rather than null when no
                // template matches, so the lookup runs only once per instance.
                varMapping = getTemplateVariableMapping(bill);
            }

            if (varMapping != null && varMapping.containsKey(variable)) {
                Map<String, String> varInfo = varMapping.get(variable);
                if (varInfo != null) {
                    // Type "A" means srcfield names a single head field.
                    if ("A".equals(varInfo.get("vartype"))) { // 表头
                        String fieldKey = varInfo.get("srcfield");

                        return DynamicObjectHelper.getValue4Head(bill, fieldKey, Boolean.TRUE);
                    } else if ("B".equals(varInfo.get("vartype"))) { // 分录
                        // For entry variables the entry key is the suffix of varnum, so varnum
                        // "variable_billentry" reads entry "billentry".
                        String entryVar = varInfo.get("varnum");
                        String entryKey = entryVar.substring(entryVar.indexOf('_') + 1);

                        String srcField = varInfo.get("srcfield");
                        // srcfield holds a JSON array of entry field keys; if it parses to null or
                        // an empty list, the method falls through and returns null.
                        List<String> entryFields = JSON.parseObject(srcField, List.class);
                        if (entryFields != null && entryFields.size() > 0) {
                            return getEntryTable(bill, entryKey, entryFields);
                        }
                    }
                }
            } else {
                // 模板未配置的变量，按单据表头字段取值
                if (Objects.equals("billentry", billFieldKey)) {
                    return null;
                }
                return DynamicObjectHelper.getValue4Head(bill, billFieldKey, Boolean.TRUE);
            }
            return null;
        }
        return null;
    }

    /**
     * Collects definitions from every template whose contentity number equals the bill's entity
     * name. If several templates define the same varnum, the last one loaded wins, and rows with a
     * blank varnum are skipped. A null bill gives an empty map.
     */
    private Map<String, Map<String, String>> getTemplateVariableMapping(DynamicObject bill) {
        Map<String, Map<String, String>> varMapping = new HashMap<>();
        if (bill != null) {
            String entityId = bill.getDataEntityType().getName();
            // 查询合約类型配置的合同模板的变量
            DynamicObject[] templates = BusinessDataServiceHelper.load("conm_template", "subentryentity.varnum,subentryentity.srcfield,subentryentity.vartype", new QFilter[] {new QFilter("contentity.number", "=", entityId)});
            for (DynamicObject template : templates) {
                DynamicObjectCollection attachmentEntry = template.getDynamicObjectCollection("attachmententry");
                for (DynamicObject entry : attachmentEntry) {
                    DynamicObjectCollection subEntrys = entry.getDynamicObjectCollection("subentryentity");
                    for (DynamicObject subEntry : subEntrys) {
                        String varNum = subEntry.getString("varnum");
                        String srcField = subEntry.getString("srcfield");
                        String varType = subEntry.getString("vartype");

                        Map<String, String> varInfo = new HashMap<>();
                        varInfo.put("varnum", varNum);
                        varInfo.put("srcfield", srcField);
                        varInfo.put("vartype", varType);

                        if (StringUtils.isNotEmpty(varNum)) {
                            varMapping.put(varNum, varInfo);
                        }
                    }
                }
            }
        }
        return varMapping;
    }

    /**
     * Returns an array of (entry rows + 1) by entryFields.size(), or null when the header cannot
     * be built. For example, 3 entry rows and 2 fields give a 4×2 array whose row 0 is the header.
     */
    private String[][] getEntryTable(DynamicObject bill, String entryKey, List<String> entryFields) {
        if (bill == null || StringUtils.isEmpty(entryKey) || entryFields == null || entryFields.size() == 0) {
            return null;
        }
        // 获取表体分录数据
        List<Object[]> value4Entry = DynamicObjectHelper.getValue4Entry(bill, entryKey, entryFields, Boolean.TRUE);
        // 获取表头数据
        String[] entryTableHead = MetaDataHelper.getEntryTableHead((BillEntityType) bill.getDynamicObjectType(), entryFields);
        if (entryTableHead != null) {
            // 拼接表头数据到数组中
            String[][] data = new String[value4Entry == null ? 1 : value4Entry.size() + 1][entryFields.size()];
            data[0] = entryTableHead;
            // 拼接其它数据
            if (value4Entry != null) {
                for (int i = 0; i < value4Entry.size(); i++) {
                    // Each entry row is cast to String[] and replaces the preallocated row, so its
                    // length follows the helper's result.
                    data[i+1] = (String[]) value4Entry.get(i);
                }
            }
            return data;
        }
        return null;
    }

}

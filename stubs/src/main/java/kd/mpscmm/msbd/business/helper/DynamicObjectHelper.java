// A working replacement for the suite's base-data module (msbd), which is not served: reads a
// bill's values as text for documents.
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class DynamicObjectHelper {
    /**
     * A head field's value as text; a dotted key goes into base data ("customer.name"). A base data
     * value gives its name, else its number. Null when the bill has no such field.
     */
    public static String getValue4Head(DynamicObject bill, String key, Boolean format) {
        return toText(bill, key);
    }

    /** The rows of an entry, each a String[] of the fields' values in their order. */
    public static List<Object[]> getValue4Entry(DynamicObject bill, String entryKey, List<String> fields, Boolean format) {
        List<Object[]> rows = new ArrayList<>();
        if (bill.getDataEntityType().getProperty(entryKey) == null) {
            return rows;
        }
        for (DynamicObject entry : bill.getDynamicObjectCollection(entryKey)) {
            String[] row = new String[fields.size()];
            for (int i = 0; i < fields.size(); i++) {
                row[i] = toText(entry, fields.get(i));
            }
            rows.add(row);
        }
        return rows;
    }

    private static String toText(DynamicObject object, String key) {
        Object value = object;
        for (String part : key.split("\\.")) {
            if (!(value instanceof DynamicObject) || ((DynamicObject) value).getDataEntityType().getProperty(part) == null) {
                return null;
            }
            value = ((DynamicObject) value).get(part);
        }
        if (value instanceof DynamicObject) {
            DynamicObject base = (DynamicObject) value;
            value = base.getDataEntityType().getProperty("name") != null ? base.get("name") : base.get("number");
        }
        if (value == null) {
            return "";
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value.toString();
    }
}

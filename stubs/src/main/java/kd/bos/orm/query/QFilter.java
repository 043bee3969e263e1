// Stand-in for the Cosmic platform: a filter of "=" or "in" conditions joined by and; property
// paths may be dotted (entry.field, basedata.field) and names are compared without regard to case.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row meets this condition and those joined to it. */
    public boolean test(DynamicObject row) {
        if (!matches(row, property.split("\\."), 0)) {
            return false;
        }
        for (QFilter filter : ands) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }

    private boolean matches(Object current, String[] path, int index) {
        if (current instanceof Collection) {
            for (Object item : (Collection<?>) current) {
                if (matches(item, path, index)) {
                    return true;
                }
            }
            return false;
        }
        if (index == path.length) {
            return compare(current);
        }
        if (!(current instanceof DynamicObject)) {
            return false;
        }
        return matches(((DynamicObject) current).get(path[index]), path, index + 1);
    }

    private boolean compare(Object actual) {
        String left = normalize(actual);
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
            for (Object item : values) {
                if (left != null && left.equals(normalize(item))) {
                    return true;
                }
            }
            return false;
        }
        if ("=".equals(cp)) {
            return left == null ? value == null : left.equals(normalize(value));
        }
        // Only "=" and "in" are handled, and any other operator such as ">" or "like" throws here,
        // whereas the platform's filter supports them.
        throw new UnsupportedOperationException("QFilter stand-in: " + cp);
    }

    private static String normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value.toString();
    }

    /** The key form of a primary key ("12" for 12, 12L or "12"). */
    public static String keyOf(Object pk) {
        return normalize(pk);
    }
}

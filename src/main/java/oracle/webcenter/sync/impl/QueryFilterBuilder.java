package oracle.webcenter.sync.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the search filter parameters: FilterFields (the field names, comma-joined) and
 * QueryFilter (one {@code field <MATCHES> `value`} clause per field, joined by {@code <AND>}).
 */
public class QueryFilterBuilder {
    private final Map<String, String> m_filters = new LinkedHashMap<>();

    /**
     * A blank field, a null value or a value holding a back quote throws IllegalArgumentException.
     */
    public QueryFilterBuilder filter(String field, String value) {
        if (StringUtils.isBlank(field) || value == null || value.contains("`")) {
            throw new IllegalArgumentException("Invalid filter " + field + "=" + value);
        }
        m_filters.put(field, value);
        return this;
    }

    public String getFilterFields() {
        return StringUtils.join(m_filters.keySet(), ',');
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> filter : m_filters.entrySet()) {
            if (sb.length() > 0) {
                sb.append(" <AND> ");
            }
            sb.append(filter.getKey()).append(" <MATCHES> `").append(filter.getValue()).append('`');
        }
        return sb.toString();
    }
}

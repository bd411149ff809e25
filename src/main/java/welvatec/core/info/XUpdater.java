package welvatec.core.info;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Change set for profile updates: field name to new value, sent as a plain JSON object.
 */
public class XUpdater extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public String getString(final String name) {
        final Object value = get(name);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(final String name) {
        return (List<T>) get(name);
    }
}

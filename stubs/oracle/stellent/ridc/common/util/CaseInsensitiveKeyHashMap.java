/* Stand-in for the content-server client library (not available here): map with case-insensitive string keys (keys are kept lower-case). */
package oracle.stellent.ridc.common.util;

import java.util.HashMap;
import java.util.Locale;

public class CaseInsensitiveKeyHashMap<V> extends HashMap<String, V> {
    private static final long serialVersionUID = 1L;

    private static Object lower(Object key) {
        return key instanceof String ? ((String) key).toLowerCase(Locale.ROOT) : key;
    }

    @Override
    public V put(String key, V value) {
        return super.put((String) lower(key), value);
    }

    @Override
    public void putAll(java.util.Map<? extends String, ? extends V> map) {
        for (java.util.Map.Entry<? extends String, ? extends V> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public V get(Object key) {
        return super.get(lower(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(lower(key));
    }

    @Override
    public V remove(Object key) {
        return super.remove(lower(key));
    }
}

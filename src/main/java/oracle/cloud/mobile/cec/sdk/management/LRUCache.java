package oracle.cloud.mobile.cec.sdk.management;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe map that keeps at most maxSize entries, dropping the least recently used one.
 */
public class LRUCache<K, V> {
    private final Map<K, V> map;

    public LRUCache(final int maxSize) {
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }
}

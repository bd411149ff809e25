// Stand-in for the content server's reply "binder" (LocalData plus named ResultSets), written
// as the JSON binder stubs/README.md fixes. Part of the stand-in content server (not the product).
package standin.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Binder {
    final Map<String, String> local = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> sets = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    int status = 200;

    Binder put(String key, Object value) {
        if (value != null) local.put(key, String.valueOf(value));
        return this;
    }

    /** Adds a result set (created empty when rows is empty, so the reader sees it exists). */
    Binder set(String name, List<Map<String, String>> rows) {
        sets.computeIfAbsent(name, k -> new ArrayList<>()).addAll(rows);
        return this;
    }

    Binder row(String name, Map<String, String> row) {
        sets.computeIfAbsent(name, k -> new ArrayList<>()).add(row);
        return this;
    }

    String toJson() {
        JsonObject root = new JsonObject();
        JsonObject ld = new JsonObject();
        local.forEach(ld::addProperty);
        root.add("LocalData", ld);
        JsonObject rs = new JsonObject();
        for (Map.Entry<String, List<Map<String, String>>> e : sets.entrySet()) {
            List<String> fields = new ArrayList<>();
            for (Map<String, String> r : e.getValue())
                for (String k : r.keySet()) if (!fields.contains(k)) fields.add(k);
            JsonArray fa = new JsonArray();
            for (String f : fields) {
                JsonObject fo = new JsonObject();
                fo.addProperty("name", f);
                fa.add(fo);
            }
            JsonArray rows = new JsonArray();
            for (Map<String, String> r : e.getValue()) {
                JsonArray ra = new JsonArray();
                for (String f : fields) ra.add(r.get(f));
                rows.add(ra);
            }
            JsonObject set = new JsonObject();
            set.add("fields", fa);
            set.add("rows", rows);
            rs.add(e.getKey(), set);
        }
        root.add("ResultSets", rs);
        return root.toString();
    }

    /** A failed service call: the reply binder carries StatusCode, StatusMessage and StatusMessageKey. */
    static final class Fail extends RuntimeException {
        final int code;
        final String key;
        final int http;

        Fail(int code, String key, String message) {
            this(code, key, message, 200);
        }

        Fail(int code, String key, String message, int http) {
            super(message);
            this.code = code;
            this.key = key;
            this.http = http;
        }
    }
}

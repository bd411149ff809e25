/* Stand-in for the content-server client library (not available here): ordered string map row. */
package oracle.stellent.ridc.model.impl;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import oracle.stellent.ridc.model.DataObject;

public class DataObjectImpl extends LinkedHashMap<String, String> implements DataObject {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = get(name);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        value = value.trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    @Override
    public int getInteger(String name) {
        return getInteger(name, 0);
    }

    @Override
    public int getInteger(String name, int defaultValue) {
        return (int) DataObjectEncodingUtils.getLong(this, name, defaultValue);
    }

    @Override
    public Date getDate(String name) {
        return DataObjectEncodingUtils.decodeDate(get(name));
    }

    @Override
    public Calendar getCalendar(String name) {
        return DataObjectEncodingUtils.getCalendar(this, name);
    }
}

/*
 * Wraps an RIDC DataObject so that field reads return typed values and treat blank strings as
 * missing. An optional second wrapper is chained behind it and is consulted whenever the primary
 * object yields nothing. Each fallback is itself a wrapper, so lookups walk the chain until a
 * value appears. The constructors take the primary object from a binder's local data, from a
 * result set's first row or from a given object. The static helpers wrap result set rows lazily,
 * and those wrappers have no fallback.
 */
package oracle.webcenter.sync.impl;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public final class IdcDataObjectWrapper {

  // -- Instance
  private final DataObject    itemDataDO;
  /**
   * Next wrapper to try when the primary has no value; null ends the chain. When a null name is
   * passed it is never assigned, so it keeps Java's default null.
   */
  private IdcDataObjectWrapper fallback;

  public IdcDataObjectWrapper(DataBinder binder) {
    this.itemDataDO = binder.getLocalData();
    this.fallback = null;
  }

  public IdcDataObjectWrapper(DataObject itemDataDO) {
    this.itemDataDO = itemDataDO;
    this.fallback = null;
  }

  public IdcDataObjectWrapper(DataBinder binder, String resultSetName) {
    this.itemDataDO = binder.getLocalData();
    if (resultSetName != null) {
      // getDataObject returns the result set's first row, or the binder's local data when the set
      // is absent or empty. In that case the fallback reads the same local data as the primary.
      this.fallback = new IdcDataObjectWrapper(IdcUtils.getDataObject(binder, resultSetName));
    }
  }

  public IdcDataObjectWrapper(DataBinder binder, String resultSetName, String fallbackResultSetName) {
    itemDataDO = IdcUtils.getDataObject(binder, resultSetName);
    if (fallbackResultSetName != null) {
      this.fallback = new IdcDataObjectWrapper(IdcUtils.getDataObject(binder, fallbackResultSetName));
    }
  }

  public IdcDataObjectWrapper(DataBinder binder, IdcDataObjectWrapper fallback) {
    this.itemDataDO = binder.getLocalData();
    this.fallback = fallback;
  }

  public static IdcDataObjectWrapper createFromResultSetFirstRow(DataBinder binder, String resultSetName) {
    // There must be at least one row. A missing or empty result set yields an empty list, and
    // get(0) then throws IndexOutOfBoundsException.
    List<DataObject> resultSetRows = IdcUtils.getResultSetRows(binder, resultSetName);
    return new IdcDataObjectWrapper(resultSetRows.get(0));
  }

  public String getString(String key) {
    return getString(key, true);
  }

  public String getString(String key, boolean stripToNull) {
    String value = null;
    if (stripToNull) {
      // stripToNull trims whitespace and maps an empty result to null, so "  " counts as missing
      // and triggers the fallback.
      value = StringUtils.stripToNull(itemDataDO.get(key));
    } else {
      // Only the empty string counts as missing here; "  " is returned unchanged.
      value = nullIfEmpty(itemDataDO.get(key));
    }

    if (value == null && fallback != null) {
      // Recursing with the same stripping mode keeps one rule across the whole chain.
      value = fallback.getString(key, stripToNull);
    }

    return value;
  }

  private static String nullIfEmpty(String string) {
    return string == null ? null : string.length() == 0 ? null : string;
  }

  public String[] getStrings(String key) {
    String strPrimary = StringUtils.stripToNull(itemDataDO.get(key));

    String strFallback = null;
    if (fallback != null) {
      // The primary is read without its chain, but the fallback's getString walks its own full
      // chain. Equal values are not merged: "a" in both yields {"a", "a"}.
      strFallback = StringUtils.stripToNull(fallback.getString(key));
    }

    final String[] strings;
    if ((strPrimary != null) && (strFallback != null)) {
      strings = new String[] { strPrimary, strFallback };
    } else if (strPrimary != null) {
      strings = new String[] { strPrimary };
    } else if (strFallback != null) {
      strings = new String[] { strFallback };
    } else {
      strings = new String[0];
    }

    return strings;
  }

  public String getString(String key, String fallbackKey) {
    // The whole chain is searched for key before fallbackKey is tried. So key in the fallback
    // wrapper wins over fallbackKey in the primary.
    String result = getString(key);
    if (result == null)
      result = getString(fallbackKey);
    return result;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = getString(key);
    if (value == null) {
      return defaultValue;
    }

    // The value arrives stripped. "1", and whatever BooleanUtils.toBoolean accepts, such as
    // "true", "yes" or "on" in any case, gives true. Any other present text, "0" or "2" included,
    // gives false rather than defaultValue.
    return StringUtils.equals(value, "1") || BooleanUtils.toBoolean(value);
  }

  public Date getDate(String key) {
    Date result = itemDataDO.getDate(key);
    if ((result == null) && (fallback != null)) {
      result = fallback.getDate(key);
    }
    return result;
  }

  public Calendar getCalendar(String key) {
    Calendar result = DataObjectEncodingUtils.getCalendar(itemDataDO, key);
    if ((result == null) && (fallback != null)) {
      result = fallback.getCalendar(key);
    }
    return result;
  }

  public Calendar getCalendar(String key, String fallbackKey) {
    Calendar result = getCalendar(key);
    if (result == null) {
      result = getCalendar(fallbackKey);
    }
    return result;
  }

  public int getInteger(String key, int defaultValue) {
    String valueString = getString(key);
    // A missing or non-numeric value, e.g. "12a", returns defaultValue and throws nothing.
    return NumberUtils.toInt(valueString, defaultValue);
  }

  public long getLong(String key) {
    String valueString = getString(key);
    // A missing or unparsable value yields -1, so a stored -1 cannot be told apart from absence.
    return NumberUtils.toLong(valueString, -1);
  }

  public long getLong(String key, long defaultValue) {
    String valueString = getString(key);
    return NumberUtils.toLong(valueString, defaultValue);
  }

  public long getLong(String key, String fallbackKey) {
    String valueString = getString(key, fallbackKey);
    return NumberUtils.toLong(valueString, -1);
  }

  public double getDouble(String key) {
    String valueString = getString(key);
    return NumberUtils.toDouble(valueString, 0);
  }

  public User getUserInfo(String prefix, SyncClient client) {
    // The prefix is the id field name. IdcUtils.getUserInfo returns null when that field is blank,
    // and that null is what moves the lookup down the chain.
    User ui = IdcUtils.getUserInfo(itemDataDO, prefix, client);

    if ((ui == null) && (fallback != null)) {
      ui = fallback.getUserInfo(prefix, client);
    }

    return ui;
  }

  public User getUserInfo(String idField, String fallbackIdField, SyncClient client) {
    User user = getUserInfo(idField, client);
    if (user == null) {
      user = getUserInfo(fallbackIdField, client);
    }
    return user;
  }

  public boolean containsKey(Object key) {
    // True when the key exists in the primary or anywhere in the chain, even with an empty value.
    // So getString can still return null for a contained key.
    if (!itemDataDO.containsKey(key)) {
      if ((this.fallback == null) || !this.fallback.containsKey(key)) {
        return false;
      }
    }
    return true;
  }

  /* DATA ACCESS */
  public void assertHasEitherField(String field1, String field2) {
    // no check is performed
  }

  public void assertHasFields(String... fields) {
    // no check is performed
    for (final String field : fields) {
    }
  }

  /* CONVERSION */
  public static Iterable<IdcDataObjectWrapper> getResultSetRows(DataBinder binder, String resultSetName) {
    return getRows(binder.getResultSet(resultSetName));
  }

  public static Iterable<IdcDataObjectWrapper> getRows(DataResultSet rs) {
    if (rs == null) {
      // A missing result set gives an empty, immutable iterable rather than null.
      return Collections.emptyList();
    }
    return wrap(rs.getRows());
  }

  public static Iterable<IdcDataObjectWrapper> wrap(Iterable<DataObject> input) {
    return input == null ? null : new WrapperIterable(input);
  }

  private static final class WrapperIterable implements Iterable<IdcDataObjectWrapper> {
    private final Iterable<DataObject> wrapped;

    private WrapperIterable(Iterable<DataObject> wrapped) {
      this.wrapped = wrapped;
    }

    @Override
    public Iterator<IdcDataObjectWrapper> iterator() {
      return new WrapperIterator(wrapped.iterator());
    }
  }

  private static final class WrapperIterator implements Iterator<IdcDataObjectWrapper> {
    private final Iterator<DataObject> wrapped;

    private WrapperIterator(Iterator<DataObject> wrapped) {
      this.wrapped = wrapped;
    }

    @Override
    public boolean hasNext() {
      return wrapped.hasNext();
    }

    @Override
    public IdcDataObjectWrapper next() {
      // Each call builds a fresh wrapper without a fallback, so every iteration yields new wrapper
      // objects over the same rows.
      return new IdcDataObjectWrapper(wrapped.next());
    }

    @Override
    public void remove() {
      // Removal is delegated, so it works only if the underlying row iterator supports it.
      wrapped.remove();
    }
  }
}

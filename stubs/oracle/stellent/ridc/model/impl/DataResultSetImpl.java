/* Stand-in for the content-server client library (not available here): list-backed result set. */
package oracle.stellent.ridc.model.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

public class DataResultSetImpl implements DataResultSet {
    private final List<Field> m_fields = new ArrayList<>();
    private final List<DataObject> m_rows = new ArrayList<>();

    @Override
    public void setFields(List<Field> fields) {
        m_fields.clear();
        m_fields.addAll(fields);
    }

    @Override
    public void addField(Field field, String defaultFieldValue) {
        m_fields.add(field);
        for (DataObject row : m_rows) {
            row.put(field.getName(), defaultFieldValue);
        }
    }

    @Override
    public void removeField(String name) {
        m_fields.remove(new Field(name));
        for (DataObject row : m_rows) {
            row.remove(name);
        }
    }

    @Override
    public void addRow(List<String> row) {
        m_rows.add(toRow(row));
    }

    @Override
    public void addRow(DataObject row) {
        m_rows.add(row);
    }

    @Override
    public void insertRow(List<String> row, int index) {
        m_rows.add(index, toRow(row));
    }

    @Override
    public void insertRow(DataObject row, int index) {
        m_rows.add(index, row);
    }

    @Override
    public void removeRow(int rowIndex) {
        m_rows.remove(rowIndex);
    }

    @Override
    public List<Field> getFields() {
        return m_fields;
    }

    @Override
    public Field getField(int index) {
        return m_fields.get(index);
    }

    @Override
    public Field getField(String name) {
        for (Field field : m_fields) {
            if (field.getName() != null && field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public boolean hasField(String name) {
        return getField(name) != null;
    }

    @Override
    public List<DataObject> getRows() {
        return m_rows;
    }

    /** Values are matched to the fields by position; missing values are empty. */
    private DataObject toRow(List<String> values) {
        DataObject row = new DataObjectImpl();
        for (int i = 0; i < m_fields.size(); i++) {
            row.put(m_fields.get(i).getName(), i < values.size() ? values.get(i) : "");
        }
        return row;
    }
}

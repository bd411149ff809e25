/* Stand-in for the content-server client library (not available here): binder holding local data, result sets and files. */
package oracle.stellent.ridc.model.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;

public class DataBinderImpl implements DataBinder {
    private final DataObject m_localData = new DataObjectImpl();
    private final Map<String, DataResultSet> m_resultSets = new LinkedHashMap<>();
    private final Map<String, TransferFile> m_files = new LinkedHashMap<>();

    @Override
    public DataObject getLocalData() {
        return m_localData;
    }

    @Override
    public String getLocal(String name) {
        return m_localData.get(name);
    }

    @Override
    public void putLocal(String name, String value) {
        m_localData.put(name, value);
    }

    @Override
    public DataResultSet getResultSet(String name) {
        return m_resultSets.get(name);
    }

    @Override
    public Map<String, DataResultSet> getResultSets() {
        return m_resultSets;
    }

    @Override
    public void addResultSet(String name, DataResultSet resultSet) {
        m_resultSets.put(name, resultSet);
    }

    @Override
    public void addFile(String name, TransferFile file) {
        m_files.put(name, file);
    }

    @Override
    public Map<String, TransferFile> getFiles() {
        return m_files;
    }

    @Override
    public String toString() {
        return "LocalData=" + m_localData + ", ResultSets=" + m_resultSets.keySet() + ", Files=" + m_files.keySet();
    }
}

/* Stand-in for the content-server client library (not available here): request/response container: local data, named result sets and files. */
package oracle.stellent.ridc.model;

import java.util.Map;

public interface DataBinder {
    DataObject getLocalData();

    String getLocal(String name);

    void putLocal(String name, String value);

    DataResultSet getResultSet(String name);

    Map<String, DataResultSet> getResultSets();

    void addResultSet(String name, DataResultSet resultSet);

    void addFile(String name, TransferFile file);

    Map<String, TransferFile> getFiles();
}

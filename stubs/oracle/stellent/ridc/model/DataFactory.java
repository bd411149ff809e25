/* Stand-in for the content-server client library (not available here): creates binders, rows and result sets. */
package oracle.stellent.ridc.model;

public interface DataFactory {
    DataBinder createDataBinder();

    DataObject createDataObject();

    DataResultSet createDataResultSet();
}

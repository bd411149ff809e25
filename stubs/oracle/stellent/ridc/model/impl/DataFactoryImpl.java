/* Stand-in for the content-server client library (not available here): default data factory. */
package oracle.stellent.ridc.model.impl;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

public class DataFactoryImpl implements DataFactory {
    @Override
    public DataBinder createDataBinder() {
        return new DataBinderImpl();
    }

    @Override
    public DataObject createDataObject() {
        return new DataObjectImpl();
    }

    @Override
    public DataResultSet createDataResultSet() {
        return new DataResultSetImpl();
    }
}

package com.oracle.ccs.mobile.android.database;

/**
 * This interface represents a database column and its fully qualified name
 */
public interface IColumn {
    /**
     * @return the name of the column that is not fully qualified.
     */
    String getColumnName();
    /**
     * @return the name of the column that is fully qualified.
     */
    String getQualifiedName();
}

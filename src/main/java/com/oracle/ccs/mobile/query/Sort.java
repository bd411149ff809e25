package com.oracle.ccs.mobile.query;

/**
 * A sort option of a local list: what it sorts on, in which order, the SQL ORDER BY clause that
 * does it and the string resource that names it in the sort dialog.
 */
public class Sort {

    private final SortProperty m_property;
    private final SortOrder m_order;
    private final String m_sSqlSortClause;
    private final int m_iLabelResourceId;

    public Sort(SortProperty property, SortOrder order, String sqlSortClause, int labelResourceId) {
        m_property = property;
        m_order = order;
        m_sSqlSortClause = sqlSortClause;
        m_iLabelResourceId = labelResourceId;
    }

    public SortProperty getProperty() {
        return m_property;
    }

    /** The ORDER BY clause as given, direction included (for example "NAME ASC"). */
    public String getSqlSortClause() {
        return m_sSqlSortClause;
    }

    public int getLabelResourceId() {
        return m_iLabelResourceId;
    }

    public boolean isAscending() {
        return m_order == SortOrder.ASCENDING;
    }
}

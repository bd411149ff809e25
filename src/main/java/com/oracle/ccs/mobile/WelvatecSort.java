package com.oracle.ccs.mobile;

import com.oracle.ccs.mobile.android.contentprovider.conversation.XPropertyInfoTable;
import com.oracle.ccs.mobile.query.Sort;
import com.oracle.ccs.mobile.query.SortOrder;
import com.oracle.ccs.mobile.query.SortProperty;

/**
 * A Sort that also carries a welvatec sort field and whether that field's values are numeric. Both
 * are set only in the constructor, so an instance does not change after it is created.
 */
public final class WelvatecSort extends Sort
{
    private static final String  X_PROPERTY_INFO_TABLE_NAME = XPropertyInfoTable.instanceOf().getTableName();
    
    private final String        m_sWelvatecSortField;
    private boolean                      m_bIsNumeric;
    
    /**
     * The first four arguments are passed unchanged to Sort. The last two are kept only by this
     * class.
     */
    public WelvatecSort(
        final SortProperty              enumSortOn,
        final SortOrder                 enumSortOrder,
        final String                    sSortOnField,
        final String                    sWelvatecSortField,
        final int                       iOrdinalPosition,
        final boolean                   bIsNumeric)
    {
        super(
            enumSortOn,
            enumSortOrder,
            sSortOnField,
            iOrdinalPosition);
        
        m_sWelvatecSortField = sWelvatecSortField;
        m_bIsNumeric = bIsNumeric;
    }
    
    public String getWelvatecSortField()
    {
        return(m_sWelvatecSortField);
    }
    
    public boolean isNumeric()
    {
        return(m_bIsNumeric);
    }
}

/*
 * Holds an immutable sort choice for search: the action button that chose it, the sort order and a
 * sort field of any type. It is serializable, and isAscending is true only for
 * SortOrder.ASCENDING.
 */
package com.oracle.ccs.mobile.android.search;

import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.query.SortOrder;

import java.io.Serializable;

public class SearchSort implements Serializable {

    private final ActionButton m_actionButton;
    private final SortOrder m_order;
    private final Object m_sortField;

    public SearchSort(ActionButton i_actionButton, SortOrder i_order, Object i_sortField) {

        m_actionButton = i_actionButton;
        m_order = i_order;
        m_sortField = i_sortField;
    }

    public SortOrder getOrder() {
        return m_order;
    }

    public boolean isAscending() {
        return m_order == SortOrder.ASCENDING;
    }

    public ActionButton getActionButton() {
        return m_actionButton;
    }

    public Object getSortField() {
        return m_sortField;
    }

}

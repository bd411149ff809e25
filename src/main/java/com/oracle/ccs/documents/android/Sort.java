/*
 * Defines the four standard sort orders, by modified time or by name, each ascending or
 * descending, and builds display labels for any OrderByParam. getLabel returns a fixed string
 * resource for those four constants and otherwise fills a generic template with the field name and
 * the direction.
 */
package com.oracle.ccs.documents.android;

import android.content.res.Resources;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.HashMap;
import java.util.Map;

import oracle.webcenter.sync.rest.OrderByParam;
import oracle.webcenter.sync.rest.OrderByParam.Order;

/**
 * Set of constants to define the sort orders and UTILS to get labels.
 */
public final class Sort
{
    public static final OrderByParam DATE_ASC = new OrderByParam("modifiedTime", Order.asc);
    public static final OrderByParam DATE_DESC = new OrderByParam("modifiedTime", Order.desc);
    public static final OrderByParam NAME_ASC = new OrderByParam("name", Order.asc);
    public static final OrderByParam NAME_DESC = new OrderByParam("name", Order.desc);

    /**
     * Lookups use the map's key matching, so an OrderByParam built elsewhere finds a fixed label
     * only if it equals one of these four keys.
     */
    private final static Map<OrderByParam, Integer> STATIC_LABELS = new HashMap<OrderByParam, Integer>(4);
    static {
        STATIC_LABELS.put(DATE_ASC, R.string.sort_date_modified_asc);
        STATIC_LABELS.put(DATE_DESC, R.string.sort_date_modified_desc);
        STATIC_LABELS.put(NAME_ASC, R.string.sort_name_asc);
        STATIC_LABELS.put(NAME_DESC, R.string.sort_name_desc);
    }

    public static String getLabel(final Resources res, final String field, final Order sortOrder)
    {
        // Any order other than asc, null included, gets the descending template.
        return res.getString(((sortOrder == Order.asc) ? R.string.sort_field_asc : R.string.sort_field_desc), field);
    }

    public static String getLabel(final Resources res, final OrderByParam sortBy)
    {
        Integer id = STATIC_LABELS.get(sortBy);
        if (id != null)
        {
            return res.getString(id);
        }

        // Orders without a fixed label fall back to the generic template with their field name.
        return getLabel(res, sortBy.getFieldName(), sortBy.getSortOrder());
    }

}

/*
 * Turns an array of column descriptors into an array of their qualified names, caching the result
 * so later calls with the same array skip the loop.
 */
package com.oracle.ccs.mobile.android.database;

import java.util.HashMap;
import java.util.Map;

public final class ColumnFactory
{
    /**
     * Arrays compare by identity, so only the same array instance hits the cache; an equal but
     * distinct array gets its own entry.
     */
    private static final Map<IColumn[], String[]> s_columnMap = new HashMap<IColumn[], String[]>();

	public static String[] getColumnNames(IColumn[] columnList) {
		String[] result = s_columnMap.get(columnList);
		if (result == null) {
			result = new String[columnList.length];
			int i = 0;
			for (IColumn column : columnList) {
				result[i] = column.getQualifiedName();
				i = i+1;
			}
			s_columnMap.put(columnList, result);
		}
		return result;
	}
}

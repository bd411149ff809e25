/*
 * A single comparison in a restriction tree: toString gives "name op ?" and addArguments appends
 * the value, so the placeholder and its argument line up inside a Junction.
 */
package com.oracle.ccs.mobile.query;

import com.oracle.ccs.mobile.android.database.IColumn;

import java.util.List;

/**
 * One comparison of a column with a value: "column op ?".
 */
public class ColumnRestriction extends Restriction {

    private final IColumn m_column;
    private final Object m_value;
    private final ComparisonType m_comparison;

    public ColumnRestriction(IColumn column, Object value, ComparisonType comparison) {
        m_column = column;
        m_value = value;
        m_comparison = comparison;
    }

    @Override
    public String toString() {
        return m_column.getColumnName() + " " + m_comparison.m_sOperator + " ?";
    }

    @Override
    void addArguments(List<String> arguments) {
        // Values are passed as text: String.valueOf turns 3 into "3" and null into "null".
        arguments.add(String.valueOf(m_value));
    }
}

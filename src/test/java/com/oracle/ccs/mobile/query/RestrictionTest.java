/*
 * Builds restrictions over fake columns and checks the SQL text and argument array they produce,
 * including how nested AND/OR groups keep the values in the same order as the '?' placeholders. It
 * also checks the values that Sort hands back.
 */
package com.oracle.ccs.mobile.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oracle.ccs.mobile.android.database.IColumn;

import org.junit.Test;

/**
 * The selections the local lists query with (conversation filters, flag types) and their sort
 * options: SQL with one '?' per value, and the values in the same order.
 */
public class RestrictionTest {

    private static IColumn column(final String name) {
        return new IColumn() {
            @Override
            public String getColumnName() {
                return name;
            }

            @Override
            public String getQualifiedName() {
                // The qualified name differs from the bare one. The expected SQL uses the bare
                // names, which shows which of the two toString uses.
                return "T." + name;
            }
        };
    }

    @Test
    public void nestedAndOrKeepsArgumentsInPlaceholderOrder() {
        // ROLE greater than 2 becomes "ROLE > ?" with argument "2".
        final Restriction member = new ColumnRestriction(column("ROLE"), 2, Restriction.ComparisonType.GREATER_THAN);
        final Restriction open = new ColumnRestriction(column("STATE_OPEN"), 1, Restriction.ComparisonType.EQUAL);
        final Restriction notMuted = new ColumnRestriction(column("MUTED"), 0, Restriction.ComparisonType.NOT_EQUAL);
        // The trailing null leaves no part in the output, since the expected SQL has only two
        // ANDed parts.
        final Restriction restriction = Restriction.createAndRestriction(member,
                Restriction.createOrRestriction(open, notMuted), null);

        // Each comparison and each group is wrapped in parentheses; NOT_EQUAL is written as <>.
        assertEquals("(ROLE > ?) AND ((STATE_OPEN = ?) OR (MUTED <> ?))", restriction.toString());
        // The int values come back as strings, in the order of the '?' marks from left to right:
        // 2, 1, 0.
        assertArrayEquals(new String[] { "2", "1", "0" }, restriction.getArguments());
    }

    @Test
    public void sortGivesItsClauseAndDirection() {
        // The last argument is the label resource id, which is only read back.
        final Sort ascending = new Sort(SortProperty.NAME, SortOrder.ASCENDING, "NAME ASC", 7);
        final Sort descending = new Sort(SortProperty.UNREAD_ITEMS, SortOrder.DESCENDING, "UNREAD DESC", 8);

        assertEquals("NAME ASC", ascending.getSqlSortClause());
        assertEquals(7, ascending.getLabelResourceId());
        assertTrue(ascending.isAscending());
        // A descending sort must not report itself as ascending.
        assertFalse(descending.isAscending());
    }
}

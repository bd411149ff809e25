package com.oracle.ccs.mobile.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A SQL selection: {@link #toString()} is the WHERE clause with a '?' for each value and
 * {@link #getArguments()} the values in the same order, ready for a ContentResolver query.
 */
public abstract class Restriction {

    public enum ComparisonType {
        EQUAL("="),
        NOT_EQUAL("<>"),
        GREATER_THAN(">"),
        GREATER_THAN_OR_EQUAL(">="),
        LESS_THAN("<"),
        LESS_THAN_OR_EQUAL("<=");

        final String m_sOperator;

        ComparisonType(String operator) {
            m_sOperator = operator;
        }
    }

    /** All of the given restrictions must hold; null entries are left out. */
    public static Restriction createAndRestriction(Restriction... restrictions) {
        return new Junction(" AND ", restrictions);
    }

    /** One of the given restrictions must hold; null entries are left out. */
    public static Restriction createOrRestriction(Restriction... restrictions) {
        return new Junction(" OR ", restrictions);
    }

    @Override
    public abstract String toString();

    public String[] getArguments() {
        final List<String> arguments = new ArrayList<>();
        addArguments(arguments);
        return arguments.toArray(new String[0]);
    }

    abstract void addArguments(List<String> arguments);

    private static final class Junction extends Restriction {

        private final String m_sOperator;
        private final List<Restriction> m_parts = new ArrayList<>();

        Junction(String operator, Restriction[] restrictions) {
            m_sOperator = operator;
            for (Restriction restriction : restrictions) {
                if (restriction != null) {
                    m_parts.add(restriction);
                }
            }
        }

        @Override
        public String toString() {
            final StringBuilder sql = new StringBuilder();
            for (Restriction part : m_parts) {
                if (sql.length() > 0) {
                    sql.append(m_sOperator);
                }
                sql.append('(').append(part).append(')');
            }
            return sql.toString();
        }

        @Override
        void addArguments(List<String> arguments) {
            for (Restriction part : m_parts) {
                part.addArguments(arguments);
            }
        }
    }
}

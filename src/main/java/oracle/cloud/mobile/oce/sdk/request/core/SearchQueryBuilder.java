package oracle.cloud.mobile.oce.sdk.request.core;

import oracle.cloud.mobile.oce.sdk.model.field.FieldName;

/**
 * Builds the "q" filter of list requests, e.g. {@code status eq "inreview"}.
 */
public class SearchQueryBuilder {
    public enum QueryOperator {
        EQUALS("eq"),
        NOT_EQUALS("ne"),
        CONTAINS("co"),
        STARTS_WITH("sw");

        private final String value;

        QueryOperator(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final StringBuilder query = new StringBuilder();

    /**
     * Starts the query with one expression; the value is quoted, with quotes inside it escaped.
     */
    public SearchQueryBuilder startExpression(String field, QueryOperator operator, String value) {
        query.setLength(0);
        query.append(getFieldName(field)).append(' ').append(operator.getValue()).append(" \"")
                .append(value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        return this;
    }

    public String build() {
        return query.toString();
    }

    /**
     * @return the query name of a field given by its FieldName constant name or value; other names unchanged
     */
    public static String getFieldName(String field) {
        for (FieldName fieldName : FieldName.values()) {
            if (fieldName.name().equalsIgnoreCase(field) || fieldName.getValue().equalsIgnoreCase(field)) {
                return fieldName.getValue();
            }
        }
        return field;
    }
}

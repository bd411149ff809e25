package oracle.webcenter.sync.impl;

/**
 * Builds QueryText for search services: clauses joined by {@code <AND>}, a full-text clause
 * {@code <qsch>keyword</qsch>} and field clauses such as {@code fFileName <SUBSTRING> `abc`}.
 * Back quotes are removed from values, since they delimit them.
 */
public class QueryTextBuilder {
    private final StringBuilder m_text = new StringBuilder();

    public static QueryTextBuilder queryText() {
        return new QueryTextBuilder();
    }

    /** Adds a full-text clause for the keyword. */
    public QueryTextBuilder qsch(String keyword) {
        return and("<qsch>" + keyword.replace("<", " ").replace(">", " ") + "</qsch>");
    }

    /** The query text of a substring match on the field, e.g. {@code fFileName <SUBSTRING> `abc`}. */
    public String substring(String field, String value) {
        return and(field + " <SUBSTRING> `" + value.replace("`", "") + "`").toString();
    }

    private QueryTextBuilder and(String clause) {
        if (m_text.length() > 0) {
            m_text.append(" <AND> ");
        }
        m_text.append(clause);
        return this;
    }

    @Override
    public String toString() {
        return m_text.toString();
    }
}

/*
 * A search page built like ItemList, plus drill-down facets, each with its own list of values.
 * Both lists are created empty with their object and handed out live by their getters. Callers
 * fill them by adding to the returned list, since there are no setters for them.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of search results with the drill-down facets the server offers for refining it.
 */
public class SearchResults extends ItemList {
    private static final long serialVersionUID = 1L;

    /**
     * Final and never replaced, so a list taken from getDrillDowns stays the object's own list for
     * its whole life.
     */
    private final List<SearchFacet> drillDowns = new ArrayList<>();

    public SearchResults(List<Item> items, int offset, int limit, int totalCount) {
        super(items, offset, limit, totalCount);
    }

    /**
     * Returns the live list, not a copy; changes made through it change these results.
     */
    public List<SearchFacet> getDrillDowns() {
        return drillDowns;
    }

    /**
     * A field the results can be filtered on; active when the request already filters on it.
     */
    public static class SearchFacet implements Serializable {
        private static final long serialVersionUID = 1L;

        private String field;
        private String name;
        /**
         * False until set; it marks a facet that the current request already filters on.
         */
        private boolean active;
        /**
         * Live, never-replaced list, filled through getValues in the same way as drillDowns.
         */
        private final List<SearchFacetValue> values = new ArrayList<>();

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public List<SearchFacetValue> getValues() {
            return values;
        }
    }

    /**
     * One value of a facet and how many results carry it.
     */
    public static class SearchFacetValue implements Serializable {
        private static final long serialVersionUID = 1L;

        private String value;
        private String name;
        /**
         * Number of results carrying this value; 0 until set.
         */
        private int count;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}

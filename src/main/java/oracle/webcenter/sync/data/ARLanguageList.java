/*
 * One page of repository languages. Offset, limit and total go to PaginatedList, and the
 * constructor stores the items through setItems, which applies nullToEmpty.
 */
package oracle.webcenter.sync.data;

import java.util.List;

public class ARLanguageList extends PaginatedList<ARLanguage> {
    private static final long serialVersionUID = 1L;

    private List<ARLanguage> languages;

    public ARLanguageList(List<ARLanguage> languages, int offset, int limit, int totalCount) {
        super(offset, limit, totalCount);
        setItems(languages);
    }

    @Override
    public List<ARLanguage> getItems() {
        return languages;
    }

    @Override
    public void setItems(List<ARLanguage> languages) {
        this.languages = nullToEmpty(languages);
    }
}

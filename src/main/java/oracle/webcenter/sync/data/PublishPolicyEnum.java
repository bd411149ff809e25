package oracle.webcenter.sync.data;

import org.apache.commons.lang3.StringUtils;

/**
 * Publishing policies that are possible for a content item version
 *
 *
 */
public enum PublishPolicyEnum {
    /**
     * Only approved versions
     */
    onlyApproved,
    /**
     * Any version can be the active version
     */
    anythingPublished;

    /**
     * Returns the constant name, which is also the only text parseString maps back.
     */
    public String stringValue() {
        return this.name();
    }

    /**
     * Parse an input string and return the corresponding publishing values
     *
     * @param input a string
     * @return the policy corresponding to an input string
     */
    public final static PublishPolicyEnum parseString(final String input) {
        // Only an exact, case-sensitive match selects onlyApproved. Null, empty or any other text
        // falls back to anythingPublished.
        if (StringUtils.equals(input, onlyApproved.stringValue())) {
            return onlyApproved;
        }
        return anythingPublished;
    }
}

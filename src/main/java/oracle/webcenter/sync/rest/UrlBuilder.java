package oracle.webcenter.sync.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Fills "{name}" and "<$name$>" template variables. "{?a,b}" or "{&a,m*}" expand into query
 * parameters, and any unknown path variable makes build return null.
 */
public final class UrlBuilder {

    public interface UrlResolver {
        String absoluteServerUrl(String relUrl);
    }

    // The URL template
    private String url;
    // The values for query parameters
    private Map<String, String> values = null;
    // The values for query parameters that are already urlencoded
    private Map<String, String> unencodedValues = null;
    // The values for specific parameters in a category
    private Map<String, Map<String, String>> compositeValues = null;
    // The values for specific parameters in a category that are already urlencoded
    private Map<String, Map<String, String>> unencodedCompositeValues = null;

    /**
     * Instances come only from forUrlTemplate, which creates the two simple-value maps that
     * process reads without null checks.
     */
    private UrlBuilder() {
    }

    /**
     * Creates a UrlBuilder for the given template URL.
     * @param template The template URL
     * @return A UrlBuilder for the given template
     */
    public static UrlBuilder forUrlTemplate(String template) {
        UrlBuilder builder = new UrlBuilder();
        builder.url = template;
        builder.values = new HashMap<String, String>();
        builder.unencodedValues = new HashMap<String, String>();
        return builder;
    }

    /**
     * Sets the value for a variable in a URL template.
     * @param name The name of the template variable
     * @param value The value of the template variable.  Variables with a null
     *        value will be skipped.
     * @return this
     */
    public UrlBuilder param(String name, String value) {
        return param(name, value, true);
    }

    /**
     * Sets the value for a variable in a URL template.
     * @param name The name of the template variable
     * @param value The value of the template variable.  Variables with a null
     *        value will be skipped.
     * @param encode Whether to URL encode the value before constructing the
     *        URL.
     * @return this
     */
    public UrlBuilder param(String name, String value, boolean encode) {
        // A null value leaves the variable unset, so a path variable given only null makes build
        // return null.
        if (value == null) {
            return this;
        }
        if (encode) {
            // Encoded and unencoded values are kept apart. If both hold a name, the encoded one is
            // used.
            values.put(name, value);
        } else {
            unencodedValues.put(name, value);
        }
        return this;
    }

    /**
     * For variables in a URL template that are maps of name/value pairs, the map
     * can be provided.  All variable values in the map will be specified as key=value
     * pairs in the URL query.
     * @param name The name of the template variable
     * @param value A map of name/value pairs
     * @return this
     */
    public UrlBuilder param(String name, Map<String,String> value) {
        return param(name, value, true);
    }

    /**
     * For variables in a URL template that are maps of name/value pairs, the map
     * can be provided.  All variable values in the map will be specified as key=value
     * pairs in the URL query.
     * @param name The name of the template variable
     * @param value A map of name/value pairs
     * @param encode Whether to URL encode the values before constructing the
     *        URL.
     * @return this
     */
    public UrlBuilder param(String name, Map<String,String> value, boolean encode) {
        // Composite maps are created on first use, and processQueryParams checks them for null.
        // The caller's map is stored by reference, so later changes to it show up in build.
        if (encode) {
            if (compositeValues == null) {
                compositeValues = new HashMap<String, Map<String,String>>();
            }
            compositeValues.put(name, value);
        } else {
            if (unencodedCompositeValues == null) {
                unencodedCompositeValues = new HashMap<String, Map<String,String>>();
            }
            unencodedCompositeValues.put(name, value);
        }
        return this;
    }

    /**
     * Constructs the URL and ensures the URL is an absolute URL by calling the
     * UrlResolver with the constructed (possibly relative) URL.
     * @param resolver Implementation of a UrlResolver
     * @return The constructed URL, or null
     */
    public String build(UrlResolver resolver) {
        // The resolver receives null when the template cannot be filled.
        return resolver.absoluteServerUrl(build());
    }

    /**
     * Constructs the URL by resolving all given variable values.
     * @return The constructed URL, or null
     */
    public String build() {
        return process();
    }

    private String process() {
        StringBuilder result = new StringBuilder();
        int i = 0;
        // start of the literal url content not yet appended
        int segmentStart = 0;
        int len = url.length();
        int after;
        while (i < len) {
            int start;
            int end;
            if (url.charAt(i) == '{') {
                start = i + 1;
                // indexOf gives -1 for a missing closer, so end <= start catches both an unclosed
                // and an empty variable. For example, "{}" gives start 1 and end 1.
                end = url.indexOf('}', start);
                after = end + 1;
            } 
            else if (url.charAt(i) == '<'
                    && i+1 < len
                    && url.charAt(i+1) == '$') {
                start = i + 2;
                end = url.indexOf("$>", start);
                after = end + 2;
            }
            else {
                i++;
                continue;
            }
            if (end <= start) {
                return null;
            }
            // append the url content before this template variable
            result.append(url.substring(segmentStart, i));
            String key = url.substring(start, end);
            char startChar = key.charAt(0);
            // A leading '?' or '&' marks a query expansion and supplies the separator for its
            // first pair.
            if (startChar == '?' || startChar == '&') {
                processQueryParams(result, startChar, key.substring(1));
            } else if (values.get(key) != null) {
                result.append(urlEncode(values.get(key)));
            } else if (unencodedValues.get(key) != null) {
                result.append(unencodedValues.get(key));
            } else {
                // value not given for template substitution - return null
                return null;
            }
            // Scanning resumes after the closing delimiter. Text after the last variable is
            // appended once the loop ends.
            i = after;
            segmentStart = i;
        }
        if (segmentStart < len) {
            result.append(url.substring(segmentStart));
        }
        return result.toString();
    }

    public static String urlEncode(String str) {
        if (str == null) {
            // Null becomes an empty string.
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException ue) {
            // Every Java platform must support UTF-8, so this branch is not reached.
            return null;
        }
    }

    /*
     * Appends each specified query parameter to the result string.
     * If a specified parameter is a map, then each entry in the map is
     * appended as a key=value query parameter.
     */
    private void processQueryParams(StringBuilder result, char seperator, String varNames) {
        // StringUtils.split drops empty tokens, so "{?a,,b}" acts like "{?a,b}".
        for (String varName : StringUtils.split(varNames, ',')) {
            // "name*" expands each map entry as its own key=value pair. An unknown map adds
            // nothing.
            if (varName.endsWith("*")) {
                String compositeVarName = varName.substring(0, varName.length()-1);
                if (compositeValues != null && compositeValues.containsKey(compositeVarName)) {
                    for (Map.Entry<String, String> entry : compositeValues.get(compositeVarName).entrySet()) {
                        // The separator is threaded through, so only the first pair written gets
                        // '?' or '&'. "{?a,b}" with a=1 and b=2 gives "?a=1&b=2", and with a unset
                        // it gives "?b=2".
                        seperator = addQueryParam(result, seperator, entry.getKey(), entry.getValue(), true);
                    }
                } else if (unencodedCompositeValues != null && unencodedCompositeValues.containsKey(compositeVarName)) {
                    for (Map.Entry<String, String> entry : unencodedCompositeValues.get(compositeVarName).entrySet()) {
                        seperator = addQueryParam(result, seperator, entry.getKey(), entry.getValue(), false);
                    }
                }
            } else if (values.containsKey(varName)) {
                seperator = addQueryParam(result, seperator, varName, values.get(varName), true);
            } else if (unencodedValues.containsKey(varName)) {
                seperator = addQueryParam(result, seperator, varName, unencodedValues.get(varName), false);
            }
        }
    }

    private static char addQueryParam(StringBuilder sb, char seperator, String name, String value, boolean encode) {
        // Null entries from a composite map are skipped without using up the leading separator.
        if (value == null) {
            return seperator;
        }
        // Only the value is encoded, never the name.
        sb.append(seperator).append(name).append('=').append(encode ? urlEncode(value) : value);
        return '&';
    }

}

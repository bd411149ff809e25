package welvatec.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.bundles.XBundle;
import welvatec.core.bundles.XBundleManager;
import welvatec.core.exceptions.XRuntimeException;

@XDisallowInstantiation
public final class XEncoder {

    private static final Pattern sControlChars = Pattern.compile("[\\x00-\\x1F\\x7F]");

    /**
     * Constructs a new instance of this class.
     */
    private XEncoder() {
    }

    /**
     * Encodes {@code text} to an application/x-www-form-urlencoded string (UTF-8).
     *
     * @param text the string to encode.
     * @return the encoded string.
     * @see URLEncoder#encode(String, String)
     */
    public static String encodeURL(final String text) {
        return XEncoder.encodeURL(text, "UTF-8");
    }

    /**
     * Encodes {@code text} to an application/x-www-form-urlencoded string.
     *
     * @param text    the string to encode.
     * @param charset the character set that is used to encode the string.
     * @return the encoded string.
     * @see URLEncoder#encode(String, String)
     */
    public static String encodeURL(final String text, final String charset) {

        try {
            return URLEncoder.encode(text, charset);
        }
        catch (final UnsupportedEncodingException caught) {
            throw new XRuntimeException("welvatec.utils.CouldNotEncodeUrl", text, caught);
        }
    }

    /**
     * Decodes {@code text} that is an application/x-www-form-urlencoded string (UTF-8).
     *
     * @param text the string to decode.
     * @return the decoded string.
     * @see URLDecoder#decode(String, String)
     */
    public static String decodeURL(final String text) {
        return XEncoder.decodeURL(text, "UTF-8");
    }

    /**
     * Decodes {@code text} that is an application/x-www-form-urlencoded string.
     *
     * @param text    the string to decode.
     * @param charset the character set that is used to decode the string.
     * @return the decoded string.
     * @see URLDecoder#decode(String, String)
     */
    public static String decodeURL(final String text, final String charset) {

        try {
            return URLDecoder.decode(text, charset);
        }
        catch (final UnsupportedEncodingException caught) {
            throw new XRuntimeException("welvatec.utils.CouldNotDecodeUrl", text, caught);
        }
    }

    /**
     * Encodes {@code text} to an URL string (UTF-8).
     *
     * @param text the string to encode.
     * @return the encoded string.
     * @see URLEncoder#encode(String, String)
     */
    public static String toURL(final String text) {

        try {
            return (text == null) ? "" : XString.replaceAll(URLEncoder.encode(text, "UTF-8"), "\\+", "%20");
        }
        catch (final UnsupportedEncodingException caught) {
            throw new XRuntimeException("welvatec.utils.CouldNotEncodeUrl", text, caught);
        }
    }

    /**
     * Encodes {@code text} to an URL string (UTF-8), replacing forward slashes,
     * back slashes, colons, asterisks, question marks, double quotes, less-than signs,
     * greater-than signs and pipes with underscores.
     *
     * @param text the string to encode.
     * @return the encoded string.
     */
    public static String toURLNoUnsafeChars(final String text) {
        return XEncoder.toURL(XString.replaceAll(text, "(/|\\\\|:|\\*|\\?|\"|<|>|\\|)", "_"));
    }

    /**
     * Returns an URL for opening the default mail program when clicked upon.
     *
     * @param to      the email address of the recipient.
     * @param subject the message subject.
     * @return the URL.
     */
    public static String toMailToURL(final String to, final String subject) {
        return XFormat.formatPatternForSystem("mailto:{0}?subject={1}", to, XEncoder.toURL(subject));
    }

    /**
     * Returns an URL for opening the default mail program when clicked upon.
     *
     * @param to      the email address of the recipient.
     * @param subject the message subject.
     * @param message the message.
     * @return the URL.
     */
    public static String toMailToURL(final String to, final String subject, final String message) {
        return XFormat.formatPatternForSystem("mailto:{0}?subject={1}&body={2}", to, XEncoder.toURL(subject), XEncoder.toURL(message));
    }

    /**
     * Converts {@code text} to a XML string literal without enclosing quotes. The characters of the string will be properly escaped.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toXML(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength);

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if (current == '<')
                escaped.append("&lt;");
            else if (current == '>')
                escaped.append("&gt;");
            else if (current == '&')
                escaped.append("&amp;");
            else if (current == '"')
                escaped.append("&quot;");
            else if (current == '\'')
                escaped.append("&apos;");
            else if (current < 0x0020) {

                // control characters other than tab, line feed and carriage return are dropped
                if ((current == '\t') || (current == '\n') || (current == '\r'))
                    escaped.append(current);
            }
            else
                escaped.append(current);
        }

        return escaped.toString();
    }

    /**
     * Converts {@code text} from a XML string literal (without the quotes) to its original form.
     *
     * @param text the string literal.
     * @return the original string.
     */
    public static String fromXML(final String text) {
        return (text != null) ? text.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&amp;", "&") : "";
    }

    /**
     * Converts {@code text} to a HTML string literal. The characters of the string will be properly escaped. The string may contain plain whitespace
     * and/or HTML tags. NBSPs are not created. New lines are translated to &lt;br/&gt;.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toHTML(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength);

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if (current == '<')
                escaped.append("&lt;");
            else if (current == '>')
                escaped.append("&gt;");
            else if (current == '&')
                escaped.append("&amp;");
            else if (current != '\r') { // skip

                if (current == '\n')
                    escaped.append("<br/>");
                else
                    escaped.append(current);
            }
        }

        return escaped.toString();
    }

    /**
     * Converts {@code text} to a HTML string literal. The characters of the string will be properly escaped. The string may contain plain whitespace
     * and/or HTML tags. NBSPs are created. New lines are translated to &lt;br/&gt;.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toHTMLWithNBSPs(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength);

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if (current == '<')
                escaped.append("&lt;");
            else if (current == '>')
                escaped.append("&gt;");
            else if (current == '&')
                escaped.append("&amp;");
            else if (current == ' ')
                escaped.append("&nbsp;");
            else if (current != '\r') { // skip

                if (current == '\n')
                    escaped.append("<br/>");
                else
                    escaped.append(current);
            }
        }

        return escaped.toString();
    }

    /**
     * Converts {@code text} to a HTML attribute value (without the quotes). The characters of the string will be properly escaped. The string must not contain
     * not plain white space nor other HTML tags. New lines are deleted.
     *
     * @param text the string to escape.
     * @return the attribute value.
     */
    public static String toHTMLAttribute(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength);

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if (current == '<')
                escaped.append("&lt;");
            else if (current == '>')
                escaped.append("&gt;");
            else if (current == '&')
                escaped.append("&amp;");
            else if (current == '"')
                escaped.append("&quot;");
            else if (current == '\'')
                escaped.append("&#39;");
            else if ((current != '\r') && (current != '\n'))
                escaped.append(current);
        }

        return escaped.toString();
    }

    /**
     * Converts {@code text} to the content of a HTML text area. Only '&lt;', '&gt;' and '&amp;' are escaped; new lines are kept.
     *
     * @param text the string to escape.
     * @return the escaped string.
     */
    public static String toHTMLTextArea(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength);

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if (current == '<')
                escaped.append("&lt;");
            else if (current == '>')
                escaped.append("&gt;");
            else if (current == '&')
                escaped.append("&amp;");
            else
                escaped.append(current);
        }

        return escaped.toString();
    }

    /**
     * Converts {@code target} and {@code text} to a HTML link to {@code target}. The characters of the string will be properly escaped.
     *
     * @param target the target of the link.
     * @param text   the text to display.
     * @return the link string.
     */
    public static String toHTMLLink(final String target, final String text) {
        return XFormat.formatPatternForSystem("<a href=\"{0}\" target=\"_blank\">{1}</a>", XEncoder.toHTMLAttribute(target), XEncoder.toHTML(text));
    }

    /**
     * Converts {@code text} to a JavaScript string literal without enclosing in single or double quotes. The characters of the string will be
     * properly escaped. The string must not contain HTML tags. New lines are converted.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toJSConvertNL(final String text) {
        return XString.replaceAll(XEncoder.toJS(text), "\\n", "\\\\n");
    }

    /**
     * Converts {@code text} to a JavaScript string literal without enclosing in single or double quotes. The characters of the string will be
     * properly escaped. The string must not contain not plain white space nor other HTML tags. New lines are not converted.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toJS(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength);

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if ((current == '\'') || (current == '\\'))
                escaped.append('\\');

            escaped.append(current);
        }

        return escaped.toString();
    }

    /**
     * Converts {@code text} to a JavaScript string literal enclosed in single quotes. The characters of the string will be properly escaped. The string must not contain
     * not plain white space nor other HTML tags. New lines are not converted.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toQuotedJS(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength + 2);

        escaped.append('\'');

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if ((current == '\'') || (current == '\\'))
                escaped.append('\\');

            escaped.append(current);
        }

        escaped.append('\'');

        return escaped.toString();
    }

    /**
     * Converts {@code text} to a C string literal without enclosing in quotes. The characters of the string will be
     * properly escaped. The string must not contain HTML tags. New lines are not converted.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toC(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength);

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if ((current == '"') || (current == '\\'))
                escaped.append('\\');

            escaped.append(current);
        }

        return escaped.toString();
    }

    /**
     * Converts {@code text} to a C string literal enclosed in quotes. The characters of the string will be properly escaped. The string must not contain HTML tags. New lines are not converted.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toQuotedC(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int textLength = text.length();
        final StringBuilder escaped = new StringBuilder(textLength + 2);

        escaped.append('"');

        for (int index = 0; index < textLength; index++) {

            final char current = text.charAt(index);

            if ((current == '"') || (current == '\\'))
                escaped.append('\\');

            escaped.append(current);
        }

        escaped.append('"');

        return escaped.toString();
    }

    /**
     * Converts {@code text} to a JSON string literal without enclosing in quotes. The characters of the string will be
     * properly escaped. The string must not contain HTML tags. New lines are converted.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toJSON(final String text) {

        if (text == null)
            return "";

        // 'text' is not null

        final int length = text.length();
        final StringBuilder output = new StringBuilder(length);

        int toWriteIndex = 0;
        char current;
        boolean encode;
        boolean hexadecimal;

        for (int index = 0; index < length; index++) {

            encode = false;
            hexadecimal = false;
            current = text.charAt(index);

            if (current < 0x20) {

                switch (current) {
                    case '\b':
                        current = 'b';
                        encode = true;
                        break;

                    case '\t':
                        current = 't';
                        encode = true;
                        break;

                    case '\n':
                        current = 'n';
                        encode = true;
                        break;

                    case '\f':
                        current = 'f';
                        encode = true;
                        break;

                    case '\r':
                        current = 'r';
                        encode = true;
                        break;

                    default:
                        // other control characters are written as unicode escapes
                        hexadecimal = true;
                        break;
                }
            }
            else {

                if ((current == '"') || (current == '\\'))
                    encode = true;
                else {

                    // line and paragraph separators are written as unicode escapes
                    if ((current == '\u2028') || (current == '\u2029'))
                        hexadecimal = true;
                }
            }

            if (encode) {

                if (toWriteIndex != index)
                    output.append(text, toWriteIndex, index);

                output.append('\\');
                output.append(current);

                toWriteIndex = index + 1;
            }
            else if (hexadecimal) {

                if (toWriteIndex != index)
                    output.append(text, toWriteIndex, index);

                final String hex = Integer.toHexString(current);
                output.append("\\u0000".substring(0, 6 - hex.length()));
                output.append(hex);

                toWriteIndex = index + 1;
            }
        }

        if (toWriteIndex != length)
            output.append(text, toWriteIndex, length);

        return output.toString();
    }

    /**
     * Encodes a string to be used as a LDAP DN attribute value in an LDAP filter.
     *
     * @param text the string to encode.
     * @return the encoded string.
     */
    public static String toLdapAttributeValue(final String text) {

        if (text == null)
            return "";

        final int length = text.length();
        final StringBuilder output = new StringBuilder(length);

        for (int index = 0; index < length; index++) {

            final char current = text.charAt(index);

            if (current == '*')
                output.append("\\2a");
            else if (current == '(')
                output.append("\\28");
            else if (current == ')')
                output.append("\\29");
            else if (current == '\\')
                output.append("\\5c");
            else if (current == '\0')
                output.append("\\00");
            else
                output.append(current);
        }

        return output.toString();
    }

    /**
     * Formats {@code size} using the bundle returned by {@link XBundleManager#getThread()}. This method is equivalent to {@link XEncoder#toSize(XBundle, long)} using
     * that bundle.
     *
     * @param size the size.
     * @return the formatted string.
     */
    public static String toSize(final long size) {
        return XEncoder.toSize(XBundleManager.getThread(), size);
    }

    /**
     * Formats {@code size} using {@code bundle}.
     *
     * @param bundle the bundle.
     * @param size   the size.
     * @return the formatted string.
     */
    public static String toSize(final XBundle bundle, final long size) {
        return (size > 1024L * 1024L) ? bundle.get("welvatec.utils.MB", size / (1024L * 1024L)) : (size > 1024L) ? bundle.get("welvatec.utils.KB", size / 1024L) : (size >= 0) ? bundle.get("welvatec.utils.Bytes", size) : "";
    }

    /**
     * Formats {@code time} using the bundle returned by {@link XBundleManager#getThread()}. This method is equivalent to {@link XEncoder#toTime(XBundle, long)} using
     * that bundle.
     *
     * @param time the time in milliseconds.
     * @return the formatted string.
     */
    public static String toTime(final long time) {
        return XEncoder.toTime(XBundleManager.getThread(), time);
    }

    /**
     * Formats {@code time} using {@code bundle}.
     *
     * @param bundle the bundle.
     * @param time   the time in milliseconds.
     * @return the formatted string.
     */
    public static String toTime(final XBundle bundle, final long time) {

        final StringBuilder formatted = new StringBuilder(32);

        final int days = (int) (time / (1000L * 60L * 60L * 24L));
        final int hours = (int) ((time % (1000L * 60L * 60L * 24L)) / (1000L * 60L * 60L));
        final int minutes = (int) ((time % (1000L * 60L * 60L)) / (1000L * 60L));

        if (days > 0) {

            if (days == 1)
                formatted.append(bundle.get("welvatec.utils.Day", days));
            else
                formatted.append(bundle.get("welvatec.utils.Days", days));

            formatted.append(", ");
        }

        if ((hours > 0) || (formatted.length() > 0)) {

            if (hours == 1)
                formatted.append(bundle.get("welvatec.utils.Hour", hours));
            else
                formatted.append(bundle.get("welvatec.utils.Hours", hours));

            formatted.append(", ");
        }

        if (minutes == 1)
            formatted.append(bundle.get("welvatec.utils.Minute", minutes));
        else
            formatted.append(bundle.get("welvatec.utils.Minutes", minutes));

        return formatted.toString();
    }

    /**
     * Converts {@code text} to a CSV string literal enclosed in a set of double quotes. The characters of the string will be properly escaped.
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toCSV(final String text) {
        return (text != null) ? "\"" + text.replace("\"", "\"\"") + "\"" : "\"\"";
    }

    /**
     * Converts an array of strings to a CSV line literal. The literal string will contain the values converted via {@link XEncoder#toCSV(String)} separated by a comma.
     *
     * @param values the strings to escape.
     * @return the literal string.
     */
    public static String toCSV(final String[] values) {

        final StringBuilder encoded = new StringBuilder(Math.min(2048, values.length * 32));

        for (int index = 0; index < values.length; index++) {

            if (index > 0)
                encoded.append(',');

            encoded.append(XEncoder.toCSV(values[index]));
        }

        return encoded.toString();
    }

    /**
     * Converts a list of arguments to a CSV line literal. The literal string will contain the values converted via {@link XEncoder#toCSV(String)} separated by a comma.
     *
     * @param values the strings to escape.
     * @return the literal string.
     */
    public static String toCSV(final Object... values) {

        final StringBuilder encoded = new StringBuilder(Math.min(2048, values.length * 32));

        for (int index = 0; index < values.length; index++) {

            if (index > 0)
                encoded.append(',');

            final Object value = values[index];

            if (value == null)
                encoded.append(XEncoder.toCSV(""));
            else if (value instanceof String)
                encoded.append(XEncoder.toCSV((String) value));
            else if (value instanceof Long)
                encoded.append(XEncoder.toCSV(((Long) value).longValue()));
            else if (value instanceof Integer)
                encoded.append(XEncoder.toCSV(((Integer) value).intValue()));
            else if (value instanceof Double)
                encoded.append(XEncoder.toCSV(((Double) value).doubleValue()));
            else if (value instanceof Date)
                encoded.append(XEncoder.toCSV((Date) value));
            else
                encoded.append(XEncoder.toCSV(value.toString()));
        }

        return encoded.toString();
    }

    /**
     * Converts an integer to a CSV string literal (without quotes).
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toCSV(final int text) {
        return String.valueOf(text);
    }

    /**
     * Converts a long to a CSV string literal (without quotes).
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toCSV(final long text) {
        return String.valueOf(text);
    }

    /**
     * Converts a double to a CSV string literal (without quotes).
     *
     * @param text the string to escape.
     * @return the literal string.
     */
    public static String toCSV(final double text) {
        return String.valueOf(text);
    }

    /**
     * Converts a date to a CSV string literal, with the format yyyy/MM/dd HH:mm:ss 'UTC' enclosed in a set of double quotes.
     *
     * @param date the date to escape.
     * @return the literal string.
     */
    public static String toCSV(final Date date) {
        return (date == null) ? "\"\"" : ("\"" + XDate.format("yyyy/MM/dd HH:mm:ss 'UTC'", date) + "\"");
    }

    /**
     * Encode {@code text} to an HTTP header value.
     * <p>
     * Examples:
     * <ul>
     * <li>Enter http://www.sample.example and the result will be http://www.sample.example.</li>
     * <li>Enter a_page.html and the result will be a_page.html.</li>
     * <li>Enter /another_page.html and the result will be /another_page.html.</li>
     * <li>Enter /a/b/page.xhtml and the result will be /a/b/page.xhtml.</li>
     * </ul>
     * </p>
     *
     * @param text the string to encode.
     * @return the HTTP header-ready string.
     */
    public static String toHttpHeaderValue(String text) {

        if (text == null)
            text = "";
        else {

            final Matcher match = XEncoder.sControlChars.matcher(text);

            if (match.find())
                text = match.replaceAll("");
        }

        return text;
    }

    /**
     * Creates a string suitable for "like" queries.
     * 
     * Escape all occurrences of '/', '_' and '%' with '/'.
     * 
     * @param matchString The string to be put in a "like" query.
     * @return A like query string from the match string.
     */
    public static String toLikeQuery(final String matchString) {
        return XEncoder.toLikeQuery(matchString, '/');
    }

    /**
     * Creates a string suitable for "like" queries.
     * 
     * Escape all occurrences of escapeChar, '_' and '%' with escapeChar.
     * 
     * @param matchString The string to be put in a "like" query.
     * @param escapeChar The escaped character.
     * @return A like query string from the match string.
     */
    public static String toLikeQuery(final String matchString, final char escapeChar) {
        final String escapeCharAsString = String.valueOf(escapeChar);

        return (matchString == null) ? "" : matchString.replace(escapeCharAsString, escapeCharAsString + escapeCharAsString).replace("_", escapeCharAsString + "_").replace("%", escapeCharAsString + "%");
    }

    /**
     * Creates a string suitable for "like" queries.
     * 
     * Escape all occurrences of '/', '_' and '%' with '/'.
     * 
     * @param matchString The string to be put in a "like" query.
     * @return A like query string from the match string.
     */
    public static String toLikeString(final String matchString) {
        return XEncoder.toLikeQuery((matchString == null) ? "" : matchString);
    }

    /**
     * Creates a string suitable for "like" queries with a "%" appended to this string.
     * 
     * @param matchString The string to be put in a "like" query.
     * @return A like query string from the match string, with a "%" appended to this string.
     */
    public static String toLikePrefixString(final String matchString) {
        return XEncoder.toLikeQuery((matchString == null) ? "" : matchString) + "%";
    }

    /**
     * Creates a string suitable for case insensitive "like" queries.
     * 
     * Escape all occurrences of '/', '_' and '%' with '/'.
     * 
     * @param matchString The string to be put in a "like" query.
     * @return A like query string from the match string.
     */
    public static String toLowerCaseLikeString(String matchString) {

        matchString = (matchString == null) ? "" : matchString;
        matchString = XEncoder.toLikeQuery(matchString.toLowerCase(XLocale.getSystem()));

        return matchString;
    }

    /**
     * Creates a string suitable for case insensitive "like" queries with a "%" appended to this string.
     * 
     * Escape all occurrences of '/', '_' and '%' with '/'.
     * 
     * @param matchString The string to be put in a "like" query.
     * @return A like query string from the match string.
     */
    public static String toLowerCaseLikePrefixString(String matchString) {

        matchString = (matchString == null) ? "" : matchString;
        matchString = XEncoder.toLikeQuery(matchString.toLowerCase(XLocale.getSystem())) + "%";

        return matchString;
    }
}

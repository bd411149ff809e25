package welvatec.core.utils;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.bundles.XBundle;
import welvatec.core.bundles.XBundleManager;
import welvatec.core.bundles.XBundlePack;
import welvatec.core.exceptions.XIllegalStateException;

@XDisallowInstantiation
public final class XFormat {

    private static final ReentrantLock sDefaultLocaleAndTimeZoneLock = new ReentrantLock();

    /**
     * Constructs a new instance of this class.
     */
    private XFormat() {
    }

    /**
     * Formats {@code arguments} to {@code pattern},
     * replacing arguments with the translation in bundle {@code bundle}.
     * 
     * @param bundle   The bundle to use when replacing arguments.
     * @param pattern   The pattern.
     * @param arguments The arguments.
     * @return The formatted string.
     */
    public static String formatPatternForLocaleBundle(final XILocaleBundle bundle, final String pattern, final Object... arguments) {

        Object[] formattedArguments;

        if (arguments != null) {

            // Pack arguments are replaced in a fresh array so the caller's array is left
            // unchanged.
            formattedArguments = new Object[arguments.length];

            Object argument;

            for (int i = 0; i < arguments.length; i++) {

                argument = arguments[i];

                // A nested pack is formatted with the same bundle, so inner and outer text share
                // one language.
                if (argument instanceof XBundlePack)
                    formattedArguments[i] = ((XBundlePack) argument).formatForLocaleBundle(bundle);
                else
                    formattedArguments[i] = argument;
            }
        }
        else
            formattedArguments = null;

        // MessageFormat treats single quotes in the pattern as quoting. A null or short argument
        // array leaves placeholders as literal text, e.g. "{1}" stays "{1}".
        return new MessageFormat(pattern, bundle.getLanguageLocale()).format(formattedArguments);
    }

    /**
     * Formats {@code arguments} to {@code pattern}, using the system locale.
     *
     * @param pattern   the pattern.
     * @param arguments the arguments.
     * @return the formatted string.
     */
    public static String formatPatternForSystem(final String pattern, final Object... arguments) {
        return XFormat.formatPatternForLocale(XLocale.getSystem(), pattern, arguments);
    }

    /**
     * Formats {@code arguments} to {@code pattern}, using the thread locale.
     *
     * @param pattern   the pattern.
     * @param arguments the arguments.
     * @return the formatted string.
     */
    public static String formatPatternForThread(final String pattern, final Object... arguments) {
        return XFormat.formatPatternForLocale(XLocale.getThread(), pattern, arguments);
    }

    /**
     * Formats {@code arguments} to {@code pattern}, using the specified {@code locale}.
     *
     * @param locale    the locale to use
     * @param pattern   the pattern.
     * @param arguments the arguments.
     * @return the formatted string.
     */
    private static String formatPatternForLocale(final Locale locale, final String pattern, final Object... arguments) {

        Object[] formattedArguments;

        if (arguments != null) {

            Object argument;
            formattedArguments = new Object[arguments.length];

            for (int i = 0; i < arguments.length; i++) {

                argument = arguments[i];

                if (argument instanceof XBundlePack)
                    formattedArguments[i] = ((XBundlePack) argument).formatForLocale(locale);
                else
                    formattedArguments[i] = argument;
            }
        }
        else
            formattedArguments = null;

        // Same rules as the bundle variant: single quotes quote, and missing arguments print as
        // "{n}".
        return new MessageFormat(pattern, locale).format(formattedArguments);
    }

    /**
     * Formats the message {@code resourceId} with {@code arguments} using {@code locale}.
     *
     * @param locale     the locale to use.
     * @param resourceId the message identifier.
     * @param arguments  the arguments.
     * @return the formatted string.
     */
    public static String formatForLocale(final Locale locale, final String resourceId, final Object... arguments) {
        // Any failure while looking up the bundle or message reaches the caller; the NoEx variants
        // fall back instead.
        return XBundleManager.getBundle(locale).get(resourceId, arguments);
    }

    /**
     * Similar to {@link XFormat#formatForLocale(Locale, String, Object[])} but no exception is thrown.
     * Null arguments may be not printed on message depending on the specific message.
     *
     * @param locale     the locale to use.
     * @param resourceId the message identifier.
     * @param arguments  the arguments.
     * @return the formatted string.
     */
    public static String formatForLocaleNoEx(final Locale locale, final String resourceId, final Object... arguments) {

        XBundle bundle;

        try {
            // Fallback order: the locale's bundle, then the system bundle, then a fixed English
            // text naming the resource id.
            bundle = XBundleManager.getBundle(locale);
        }
        catch (final Exception caught) {

            try {
                bundle = XBundleManager.getSystem();
            }
            catch (final Exception dummy) {
                bundle = null;
            }
        }

        if (bundle == null)
            return "untranslated resourceID: " + resourceId;
        else
            return bundle.getNoEx(resourceId, arguments);
    }

    /**
     * Formats the message {@code resourceId} with {@code arguments} using the system locale.
     *
     * @param resourceId the message identifier.
     * @param arguments  the arguments.
     * @return the formatted string.
     */
    public static String formatForSystem(final String resourceId, final Object... arguments) {
        return XFormat.formatForLocale(XLocale.getSystem(), resourceId, arguments);
    }

    /**
     * Similar to {@link XFormat#formatForSystem(String, Object[])} but no exception is thrown.
     * Null arguments may be not printed on message depending on the specific message.
     *
     * @param resourceId the message identifier.
     * @param arguments  the arguments.
     * @return the formatted string.
     */
    public static String formatForSystemNoEx(final String resourceId, final Object... arguments) {
        return XFormat.formatForLocaleNoEx(XLocale.getSystem(), resourceId, arguments);
    }

    /**
     * Formats the message {@code resourceId} with {@code arguments} using the thread locale.
     *
     * @param resourceId the message identifier.
     * @param arguments  the arguments.
     * @return the formatted string.
     */
    public static String formatForThread(final String resourceId, final Object... arguments) {
        return XFormat.formatForLocale(XLocale.getThread(), resourceId, arguments);
    }

    /**
     * Similar to {@link XFormat#formatForThread(String, Object[])} but no exception is thrown.
     * Null arguments may be not printed on message depending on the specific message.
     *
     * @param resourceId the message identifier.
     * @param arguments  the arguments.
     * @return the formatted string.
     */
    public static String formatForThreadNoEx(final String resourceId, final Object... arguments) {
        return XFormat.formatForLocaleNoEx(XLocale.getThread(), resourceId, arguments);
    }

    /**
     * Formats a number for the system locale with grouping and, for floating point numbers, a minimum of 0 and a maximum of 8 fraction digits.
     * Numbers of other types than Double, Float, Long and Integer are formatted as an empty string.
     *
     * @param number A number.
     * @return A number formatted using the system locale.
     */
    public static String formatNumberForSystem(final Object number) {
        // Float is widened to double, and Integer is widened to long. Short, Byte, BigDecimal and
        // other Number types give "".
        return (number instanceof Double) ? XFormat.formatDoubleForSystem(((Double) number).doubleValue(), 0, 8) :
                (number instanceof Float) ? XFormat.formatDoubleForSystem(((Float) number).doubleValue(), 0, 8) :
                        (number instanceof Long) ? XFormat.formatLongForSystem(((Long) number).longValue()) :
                                (number instanceof Integer) ? XFormat.formatLongForSystem(((Integer) number).longValue()) : "";
    }

    /**
     * Formats a number for the thread locale with grouping and, for floating point numbers, a minimum of 0 and a maximum of 8 fraction digits.
     * Numbers of other types than Double, Float, Long and Integer are formatted as an empty string.
     *
     * @param number A number.
     * @return A number formatted using the thread locale.
     */
    public static String formatNumberForThread(final Object number) {
        return (number instanceof Double) ? XFormat.formatDoubleForThread(((Double) number).doubleValue(), 0, 8) :
                (number instanceof Float) ? XFormat.formatDoubleForThread(((Float) number).doubleValue(), 0, 8) :
                        (number instanceof Long) ? XFormat.formatLongForThread(((Long) number).longValue()) :
                                (number instanceof Integer) ? XFormat.formatLongForThread(((Integer) number).longValue()) : "";
    }

    /**
     * Formats a long using {@link XLocale#getSystem()}.
     * 
     * @param number The number.
     * @return The formatted number.
     */
    public static String formatLongForSystem(final long number) {
        return XFormat.formatNumberAux(number, 0, 0, XLocale.getSystem(), false);
    }

    /**
     * Formats a long using {@link XLocale#getThread()}.
     * 
     * @param number The number.
     * @return The formatted number.
     */
    public static String formatLongForThread(final long number) {
        return XFormat.formatNumberAux(number, 0, 0, XLocale.getThread(), false);
    }

    /**
     * Formats a double using {@code locale}.
     *
     * @param locale       The locale to use.
     * @param number       The number.
     * @param minimumLen   The number of minimum fraction digits.
     * @param maximumLen   The number of maximum fraction digits.
     * @return The formatted number.
     */
    public static String formatDoubleForLocale(final Locale locale, final double number, final int minimumLen, final int maximumLen) {
        return XFormat.formatNumberAux(Double.valueOf(number), minimumLen, maximumLen, locale, false);
    }

    /**
     * Formats a double using {@link XLocale#getSystem()}.
     *
     * @param number       The number.
     * @param minimumLen   The number of minimum fraction digits.
     * @param maximumLen   The number of maximum fraction digits.
     * @return The formatted number.
     */
    public static String formatDoubleForSystem(final double number, final int minimumLen, final int maximumLen) {
        return XFormat.formatNumberAux(Double.valueOf(number), minimumLen, maximumLen, XLocale.getSystem(), false);
    }

    /**
     * Formats a double using {@link XLocale#getThread()}.
     *
     * @param number       The number.
     * @param minimumLen   The number of minimum fraction digits.
     * @param maximumLen   The number of maximum fraction digits.
     * @return The formatted number.
     */
    public static String formatDoubleForThread(final double number, final int minimumLen, final int maximumLen) {
        return XFormat.formatNumberAux(Double.valueOf(number), minimumLen, maximumLen, XLocale.getThread(), false);
    }

    /**
     * Formats a double as a percentage using {@link XLocale#getThread()}.
     *
     * @param number        The number.
     * @param minimumPrecision   The number of minimum fraction digits.
     * @param maximumPrecision   The number of maximum fraction digits.
     * @return The formatted number.
     */
    public static String formatPercentForThread(final double number, final int minimumPrecision, final int maximumPrecision) {
        return XFormat.formatNumberAux(Double.valueOf(number), minimumPrecision, maximumPrecision, XLocale.getThread(), true);
    }

    /**
     * Sets the JVM default locale and time zone. The lock taken here is held until
     * {@link XFormat#popDefaultLocaleAndTimeZone()} is called by the same thread.
     *
     * @param locale   the default locale to set.
     * @param timeZone the default time zone to set.
     */
    public static void pushDefaultLocaleAndTimeZone(final Locale locale, final TimeZone timeZone) {

        // Locale and TimeZone defaults are JVM-wide, so the lock is taken before changing them.
        // The lock stays held after this method returns, so every push must be paired with a pop
        // on the same thread.
        XFormat.sDefaultLocaleAndTimeZoneLock.lock();

        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    public static void popDefaultLocaleAndTimeZone() {

        final ReentrantLock lock = XFormat.sDefaultLocaleAndTimeZoneLock;

        // Without this check, a thread that never pushed could reset the defaults while another
        // thread holds them, and unlock would then throw IllegalMonitorStateException.
        if (lock.isHeldByCurrentThread() == false)
            throw new XIllegalStateException();

        // This resets to XLocale.getDefault and XTimeZone.getDefault, not to the values in force
        // before the push. Because the lock is reentrant, nested pushes need as many pops, and the
        // first pop already restores these values.
        Locale.setDefault(XLocale.getDefault());
        TimeZone.setDefault(XTimeZone.getDefault());

        // Unlocks last, so the next thread to lock sees the restored defaults.
        lock.unlock();
    }

    private static String formatNumberAux(final Object number, final int minimumLen, final int maximumLen, final Locale locale, final boolean percent) {

        final NumberFormat format;

        // The integer instance is used only for a Long with both digit limits at 0. A Double with
        // 0 and 0 still goes through the number instance, which rounds half-even, e.g. 2.5 gives
        // "2".
        if ((minimumLen == 0) && (maximumLen == 0) && (number instanceof Long))
            format = NumberFormat.getIntegerInstance(locale);
        else {

            // A percent instance multiplies by 100, e.g. 0.125 with limits 1 and 1 gives "12.5%"
            // in an English locale.
            format = percent ? NumberFormat.getPercentInstance(locale) : NumberFormat.getNumberInstance(locale);
            format.setMinimumFractionDigits(minimumLen);
            format.setMaximumFractionDigits(maximumLen);
        }

        // Grouping is forced even where the locale default omits it, e.g. 1234567 gives
        // "1,234,567" in an English locale.
        format.setGroupingUsed(true);
        return format.format(number);
    }
}

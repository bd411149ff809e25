package welvatec.core.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.exceptions.XRuntimeException;
import welvatec.core.lifecycle.XLifeCycle;
import welvatec.core.thread.XThreadLocal;

/**
 * Date and time utility class.
 */
@XDisallowInstantiation
public final class XDate {
	/** number of milliseconds in a second (1000) */
	public static final long SECOND = 1000L;

	/** number of milliseconds in a minute */
	public static final long MINUTE = 60000L;

	/** number of milliseconds in an hour */
	public static final long HOUR = 3600000L;

	/** number of milliseconds in a day */
	public static final long DAY = 86400000L;

	/** number of milliseconds in a week */
	public static final long WEEK = 604800000L;

	/** number of milliseconds in a year (365 days) */
	public static final long YEAR = 365 * XDate.DAY;

	/** RFC 1123 date format - "EEE, dd MMM yyyy HH:mm:ss 'GMT'" */
	public static final String RFC1123_PATTERN = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

	/** Date format with sorted dates - "yyyy/MM/dd HH:mm:ss 'UTC'" */
	public static final String SORTABLE_UTC_PATTERN = "yyyy/MM/dd HH:mm:ss 'UTC'";

	/** Webex XML date format - "MM/dd/yyyy HH:mm:ss" */
	public static final String WEBEX_DATETIME_PATTERN = "MM/dd/yyyy HH:mm:ss";

	/** ICal date time format - "yyyyMMdd'T'HHmmss'Z'" */
	public static final String RFC2445_DATETIME_FORM2_PATTERN = "yyyyMMdd'T'HHmmss'Z'";

	/** the smallest date, i.e.: 1970/01/01 00:00 GMT */
	public static final Date MIN_DATE = new Date( 0l );

	/** the largest date, i.e.: 9999/12/31 */
	public static final Date MAX_DATE = new GregorianCalendar( 9999, 11, 31, 0, 0, 0 ).getTime( );

	private XDate( ) {
	}

	static {
		// The returned instance is discarded. The call runs only for its side effect of loading
		// the default locale's date/time format data during class initialization.
		DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.FULL );
	}

	/** Initializer */
	public static final class LifeCycle implements XLifeCycle {
		/**
		 * Pre-instantiate some locale instances to be available.
		 */
		@Override
		public void init( String config ) throws Exception {
			List<Locale> deLocales = new ArrayList<Locale>( );
			deLocales.add( XLocale.valueOf( "de_DE" ) );

			List<Locale> enLocales = new ArrayList<Locale>( );
			enLocales.add( XLocale.valueOf( "en_US" ) );
			enLocales.add( XLocale.valueOf( "en_IN" ) );
			enLocales.add( XLocale.valueOf( "en_AU" ) );
			enLocales.add( XLocale.valueOf( "en_GB" ) );
			enLocales.add( XLocale.valueOf( "en_CA" ) );
			enLocales.add( XLocale.valueOf( "en_ZA" ) );

			List<Locale> esLocales = new ArrayList<Locale>( );
			esLocales.add( XLocale.valueOf( "es_ES" ) );
			esLocales.add( XLocale.valueOf( "es_NI" ) );
			esLocales.add( XLocale.valueOf( "es_PA" ) );
			esLocales.add( XLocale.valueOf( "es_MX" ) );
			esLocales.add( XLocale.valueOf( "es_CL" ) );
			esLocales.add( XLocale.valueOf( "es_AR" ) );
			esLocales.add( XLocale.valueOf( "es_PE" ) );

			List<Locale> frLocales = new ArrayList<Locale>( );
			frLocales.add( XLocale.valueOf( "fr_FR" ) );
			frLocales.add( XLocale.valueOf( "fr_BE" ) );
			frLocales.add( XLocale.valueOf( "fr_CH" ) );
			frLocales.add( XLocale.valueOf( "fr_CA" ) );

			List<Locale> itLocales = new ArrayList<Locale>( );
			itLocales.add( XLocale.valueOf( "it_IT" ) );
			itLocales.add( XLocale.valueOf( "it_CH" ) );

			List<Locale> jaLocales = new ArrayList<Locale>( );
			jaLocales.add( XLocale.valueOf( "ja" ) );

			List<Locale> koLocales = new ArrayList<Locale>( );
			koLocales.add( XLocale.valueOf( "ko" ) );

			List<Locale> ptLocales = new ArrayList<Locale>( );
			ptLocales.add( XLocale.valueOf( "pt_BR" ) );
			ptLocales.add( XLocale.valueOf( "pt" ) );

			List<Locale> zhLocales = new ArrayList<Locale>( );
			zhLocales.add( XLocale.valueOf( "zh_CN" ) );
			zhLocales.add( XLocale.valueOf( "zh_TW" ) );
		}

		@Override
		public void shutdown( ) throws Exception {
		}
	}

	/**
	 * {@link SimpleDateFormat} based date format.
	 * 
	 * <p>
	 * Thread-safe: this method will provide you with a
	 * {@link SimpleDateFormat} instance for the current thread.
	 * </p>
	 * 
	 * @param pattern
	 *            the pattern to format the date with
	 * @param date
	 *            the date to format
	 * @return a string representing the formatted date
	 */
	public static String format( final String pattern, final Date date ) {
		// Uses XLocale.sSystemLocale and UTC. Output therefore does not depend on the JVM default
		// zone.
		return getSimpleDateFormat( pattern, XLocale.sSystemLocale, XTimeZone.getUTC( ) ).format( date );
	}

	/**
	 * {@link SimpleDateFormat} based date format.
	 * 
	 * <p>
	 * Thread-safe: this method will provide you with a
	 * {@link SimpleDateFormat} instance for the current thread.
	 * </p>
	 * 
	 * @param pattern
	 *            the pattern to format the date with
	 * @param locale
	 *            the locale to set
	 * @param timeZone
	 *            the time zone to set
	 * @param date
	 *            the date to format
	 * @return a string representing the formatted date
	 */
	public static String format( final String pattern, final Locale locale, final TimeZone timeZone, final Date date ) {
		return getSimpleDateFormat( pattern, locale, timeZone ).format( date );
	}

	/**
	 * {@link DateFormat#getDateTimeInstance(int, int)} based date format.
	 * <p>
	 * Thread-safe: this method will provide you with a
	 * {@link DateFormat#getDateTimeInstance(int, int)} instance for the current
	 * thread.
	 * </p>
	 * 
	 * @param formatStyle
	 *            the formatting style to be used
	 * @param locale
	 *            the locale to set
	 * @param timeZone
	 *            the time zone to set
	 * @param date
	 *            the date to format
	 * @return a string representing the formatted date
	 */
	public static String format( final FormatStyle formatStyle, final Locale locale, final TimeZone timeZone, final Date date ) {
		// Only the date style, time style and zone-suffix flag are read from formatStyle. Locale
		// and time zone always come from the arguments.
		return getDateTimeStyleFormat( formatStyle.fDateStyle, formatStyle.fTimeStyle, locale, timeZone, formatStyle.fAppendTimeZone ).format( date );
	}

	/**
	 * {@link DateFormat#getDateInstance(int)} based date format.
	 * <p>
	 * Thread-safe: this method will provide you with a
	 * {@link DateFormat#getDateInstance(int)} instance for the current
	 * thread.
	 * </p>
	 * 
	 * @param style
	 *            the style as specified by {@link DateFormat#SHORT} and the
	 *            like
	 * @param locale
	 *            the locale to set
	 * @param timeZone
	 *            the time zone to set
	 * @param date
	 *            the date to format
	 * @return a string representing the formatted date
	 */
	public static String formatDate( final int style, final Locale locale, final TimeZone timeZone, final Date date ) {
		return getDateStyleFormat( style, locale, timeZone ).format( date );
	}

	/**
	 * {@link DateFormat#getTimeInstance(int)} based time format.
	 * <p>
	 * Thread-safe: this method will provide you with a
	 * {@link DateFormat#getTimeInstance(int)} instance for the current
	 * thread.
	 * </p>
	 * 
	 * @param style
	 *            the style as specified by {@link DateFormat#SHORT} and the
	 *            like
	 * @param locale
	 *            the locale to set
	 * @param timeZone
	 *            the time zone to set
	 * @param date
	 *            the date to format
	 * @return a string representing the formatted time
	 */
	public static String formatTime( final int style, final Locale locale, final TimeZone timeZone, final Date date ) {
		return getTimeStyleFormat( style, locale, timeZone ).format( date );
	}

	/**
	 * {@link SimpleDateFormat} based date parsing.
	 * 
	 * <p>
	 * Thread-safe: this method will provide you with a
	 * {@link SimpleDateFormat} instance for the current thread.
	 * </p>
	 * 
	 * @param pattern
	 *            the pattern to parse the date with
	 * @param dateString
	 *            the date string to parse
	 * @return the date object produced
	 */
	public static Date parse( final String pattern, final String dateString ) {
		// Same defaults as format(String, Date), so a string written by that method parses back
		// with the same pattern.
		return parse( pattern, XLocale.sSystemLocale, XTimeZone.getUTC( ), dateString );
	}

	/**
	 * {@link SimpleDateFormat} based date parsing.
	 * 
	 * <p>
	 * Thread-safe: this method will provide you with a
	 * {@link SimpleDateFormat} instance for the current thread.
	 * </p>
	 * 
	 * @param pattern
	 *            the pattern to parse the date with
	 * @param locale
	 *            the locale to set
	 * @param timeZone
	 *            the time zone to set
	 * @param dateString
	 *            the date string to parse
	 */
	public static Date parse( final String pattern, final Locale locale, final TimeZone timeZone, final String dateString ) {
		try {
			// DateFormat.parse(String) reads from the start of the string and stops after the last
			// pattern field, so trailing text is accepted. A new SimpleDateFormat is lenient by
			// default, so out-of-range fields roll over into the next unit.
			return getSimpleDateFormat( pattern, locale, timeZone ).parse( dateString );
		} catch ( ParseException pe ) {
			// The checked ParseException is rethrown unchecked with the cause kept, so callers
			// need no throws clause.
			throw new XRuntimeException( "Could not parse date.", pe );
		}
	}

	/**
	 * Date bucketizing
	 * 
	 * @param timestamp
	 *            the timestamp to bucketize
	 * @param timeZone
	 *            the time zone to associate
	 * @return a date with the same date as the timestamp provided but with all
	 *         other components set to 0. This way, date buckets (as defined by
	 *         the timeZone) can be set
	 */
	public static Date bucketize( final Date timestamp, final TimeZone timeZone ) {
		// A null timestamp fails here.
		long time = timestamp.getTime( );
		// The offset is taken at the given instant, including any daylight saving in effect then;
		// the shift back uses the offset in effect at local midnight.
		long offset = timeZone.getOffset( time );
		// Shifting by the zone offset turns the UTC instant into local wall-clock millis;
		// flooring to whole days gives local midnight, and subtracting the offset maps it back
		// to UTC. With offset +2h (7200000) and time 169200000 (day 1, 23:00 UTC), the local value
		// is 176400000, which floors to 172800000; minus the offset this gives 165600000, local
		// midnight of day 2.
		long localMidnight = ( time + offset ) - ( ( ( time + offset ) % DAY ) + DAY ) % DAY;
		long bucket = localMidnight - timeZone.getOffset( localMidnight - offset );
		return new Date( bucket );
	}

	/**
	 * Date format type
	 */
	private static enum FormatLocale {
		/** default system locale */
		SYSTEM,

		/** thread default locale */
		THREAD,

		/** custom locale */
		CUSTOM
	};

	/**
	 * Time format type
	 */
	private static enum FormatTimeZone {
		/** UTC time zone */
		UTC,

		/** system time zone */
		SYSTEM,

		/** thread default time zone */
		THREAD,

		/** custom time zone */
		CUSTOM
	};

	/**
	 * Predefined formatting styles, see {@link DateFormat#getDateInstance(int)}
	 * .
	 */
	public static enum FormatStyle {
		/** system, full, no time zone */
		SYSTEM_FULL( FormatTimeZone.SYSTEM, FormatLocale.SYSTEM, DateFormat.FULL, DateFormat.FULL, false ),

		/** system, long, no time zone */
		SYSTEM_LONG( FormatTimeZone.SYSTEM, FormatLocale.SYSTEM, DateFormat.LONG, DateFormat.LONG, false ),

		/** system, medium, no time zone */
		SYSTEM_MEDIUM( FormatTimeZone.SYSTEM, FormatLocale.SYSTEM, DateFormat.MEDIUM, DateFormat.MEDIUM, false ),

		/** system, medium/short, no time zone */
		SYSTEM_MEDIUM_SHORT( FormatTimeZone.SYSTEM, FormatLocale.SYSTEM, DateFormat.MEDIUM, DateFormat.SHORT, false ),

		/** system, medium/short, with time zone */
		SYSTEM_MEDIUM_SHORT_TZ( FormatTimeZone.SYSTEM, FormatLocale.SYSTEM, DateFormat.MEDIUM, DateFormat.SHORT, true ),

		/** system, medium/long, no time zone */
		SYSTEM_MEDIUM_LONG( FormatTimeZone.SYSTEM, FormatLocale.SYSTEM, DateFormat.MEDIUM, DateFormat.LONG, false ),

		/** thread, full, no time zone */
		THREAD_FULL( FormatTimeZone.THREAD, FormatLocale.THREAD, DateFormat.FULL, DateFormat.FULL, false ),

		/** thread, long, no time zone */
		THREAD_LONG( FormatTimeZone.THREAD, FormatLocale.THREAD, DateFormat.LONG, DateFormat.LONG, false ),

		/** thread, medium, no time zone */
		THREAD_MEDIUM( FormatTimeZone.THREAD, FormatLocale.THREAD, DateFormat.MEDIUM, DateFormat.MEDIUM, false ),

		/** thread, medium/short, no time zone */
		THREAD_MEDIUM_SHORT( FormatTimeZone.THREAD, FormatLocale.THREAD, DateFormat.MEDIUM, DateFormat.SHORT, false ),

		/** thread, medium/short, with time zone */
		THREAD_MEDIUM_SHORT_TZ( FormatTimeZone.THREAD, FormatLocale.THREAD, DateFormat.MEDIUM, DateFormat.SHORT, true ),

		/** thread, medium/long, no time zone */
		THREAD_MEDIUM_LONG( FormatTimeZone.THREAD, FormatLocale.THREAD, DateFormat.MEDIUM, DateFormat.LONG, false ),

		/** custom, medium/short, no time zone */
		CUSTOM_MEDIUM_SHORT( FormatTimeZone.CUSTOM, FormatLocale.CUSTOM, DateFormat.MEDIUM, DateFormat.SHORT, false ),

		/** custom, full/short, no time zone */
		CUSTOM_FULL_SHORT( FormatTimeZone.CUSTOM, FormatLocale.CUSTOM, DateFormat.FULL, DateFormat.SHORT, false ),

		/** custom, full/none (time style -1), no time zone */
		CUSTOM_FULL_SHORT_NO_TIME( FormatTimeZone.CUSTOM, FormatLocale.CUSTOM, DateFormat.FULL, -1, false ),

		/** custom, full/short, with time zone */
		CUSTOM_FULL_SHORT_TZ( FormatTimeZone.CUSTOM, FormatLocale.CUSTOM, DateFormat.FULL, DateFormat.SHORT, true );

		/** the date formatting style */
		private final int fDateStyle;

		/** the time formatting style */
		private final int fTimeStyle;

		/** whether the time zone is appended to the pattern */
		private final boolean fAppendTimeZone;

		private FormatStyle( FormatTimeZone timeZone, FormatLocale locale, int dateStyle, int timeStyle, boolean appendTimeZone ) {
			fDateStyle = dateStyle;
			fTimeStyle = timeStyle;
			fAppendTimeZone = appendTimeZone;
		}
	}

	/** thread local simple date format agent map */
	private static final XThreadLocal<Map<String, SimpleDateFormat>> sSimpleDateFormats = new XThreadLocal<Map<String, SimpleDateFormat>>( ) {
		@Override
		protected Map<String, SimpleDateFormat> initialValue( ) {
			return new HashMap<String, SimpleDateFormat>( );
		}
	};

	/**
	 * A separate per-thread cache for DateFormat instances made by the style factories, keyed
	 * apart from the pattern cache.
	 */
	private static final XThreadLocal<Map<String, DateFormat>> sDateTimeStyleFormats = new XThreadLocal<Map<String, DateFormat>>( ) {
		@Override
		protected Map<String, DateFormat> initialValue( ) {
			return new HashMap<String, DateFormat>( );
		}
	};

	/**
	 * {@link SimpleDateFormat} instances are expensive upon initialization
	 * because they have to parse the given pattern which may be dependent on
	 * localization details.
	 * 
	 * <p>
	 * Thus, the factory provides you with an instance per thread that is
	 * lazily initialized, recycled and pooled per thread instance.
	 * </p>
	 * 
	 * <p>
	 * <ul>
	 * <li>When using a {@link SimpleDateFormat} be sure to set its time zone
	 * (for both, parsing and formatting) to a defined value that you know</li>
	 * <li>Default behavior of {@link #parse(String, String)} is to use
	 * {@link XTimeZone#getUTC()}</li>
	 * </ul>
	 * </p>
	 * <p>
	 * Thread-safe: this method will provide you with a
	 * {@link SimpleDateFormat} instance for the current thread.
	 * </p>
	 * 
	 * @param pattern
	 *            the format pattern to use
	 * @param locale
	 *            the locale to set
	 * @param timeZone
	 *            the time zone to set
	 * @return a highly recycled and thread safe (in this context) simple date
	 *         format instance
	 */
	private static SimpleDateFormat getSimpleDateFormat( final String pattern, final Locale locale, final TimeZone timeZone ) {
		// A null locale or time zone fails here, before anything is cached.
		String localeName = locale.toString( );
		String timeZoneName = timeZone.getID( );

		// The capacity is exact: pattern, ':', locale name, '/', zone ID. A pattern "yyyyMMdd" in
		// en_US and UTC gives the key "yyyyMMdd:en_US/UTC".
		StringBuilder key = new StringBuilder( pattern.length( ) + 1 + localeName.length( ) + 1 + timeZoneName.length( ) );
		key.append( pattern ).append( ':' ).append( localeName ).append( '/' ).append( timeZoneName );

		// Each thread has its own map, so a cached SimpleDateFormat, which is not thread-safe, is
		// only used by the thread that created it. Entries are only added.
		Map<String, SimpleDateFormat> formats = sSimpleDateFormats.get( );
		SimpleDateFormat format = formats.get( key.toString( ) );
		if ( format == null ) {
			format = new SimpleDateFormat( pattern, locale );
			// The zone is part of the key, so it is fixed before caching. Changing the zone or
			// locale of a returned instance would leave it stored under a key that no longer
			// describes it.
			format.setTimeZone( timeZone );
			formats.put( key.toString( ), format );
		}

		return format;
	}

	private static DateFormat getDateTimeStyleFormat( final int dateStyle, final int timeStyle, final Locale locale, final TimeZone timeZone, final boolean appendTimeZone ) {
		final StringBuilder sb = new StringBuilder( 64 );
		// The key holds every input that shapes the instance, so a cached format always matches
		// its arguments. For FULL date, SHORT time and no zone suffix it reads "0/3false:de_DE/"
		// followed by the zone ID; the date-only style gives "0/-1false:...".
		sb.append( Integer.toString( dateStyle ) ).append( '/' ).append( Integer.toString( timeStyle ) ).append( Boolean.toString( appendTimeZone ) ).append( ':' ) //
				.append( locale.toString( ) ).append( '/' ) //
				.append( timeZone.getID( ) );
		String key = sb.toString( );

		// This map is shared by all three style getters; the key shapes never overlap, so each
		// cached entry is tied to one factory.
		Map<String, DateFormat> formats = sDateTimeStyleFormats.get( );
		DateFormat format = formats.get( key );
		if ( format == null ) {
			// a time style of -1 means date only
			if ( timeStyle == -1 ) {
				// CUSTOM_FULL_SHORT_NO_TIME uses -1 as its time style. It is not a DateFormat
				// constant, so it must be caught here before reaching getDateTimeInstance.
				format = DateFormat.getDateInstance( dateStyle, locale );
			} else {
				format = DateFormat.getDateTimeInstance( dateStyle, timeStyle, locale );
			}
			// The zone suffix is added only when the factory returned a SimpleDateFormat; any
			// other DateFormat is cached without it. A pattern P becomes "P z", with the zone name
			// formatted in the given locale.
			if ( appendTimeZone && format instanceof SimpleDateFormat ) {
				format = new SimpleDateFormat( ( ( SimpleDateFormat ) format ).toPattern( ) + " z", locale );
			}
			// The zone is set after the possible swap so that the instance finally cached is the
			// one that carries it.
			format.setTimeZone( timeZone );
			formats.put( key, format );
		}

		return format;
	}

	private static DateFormat getDateStyleFormat( final int dateStyle, final Locale locale, final TimeZone timeZone ) {
		final StringBuilder sb = new StringBuilder( 64 );
		// The "_NOTIME_" marker keeps date-only keys apart from date-time keys in the shared map,
		// even when the date style, locale and zone are the same.
		sb.append( Integer.toString( dateStyle ) ).append( '/' ).append( "_NOTIME_" ).append( ':' ) //
				.append( locale.toString( ) ).append( '/' ) //
				.append( timeZone.getID( ) );
		String key = sb.toString( );

		Map<String, DateFormat> formats = sDateTimeStyleFormats.get( );
		DateFormat format = formats.get( key );
		if ( format == null ) {
			format = DateFormat.getDateInstance( dateStyle, locale );
			format.setTimeZone( timeZone );
			formats.put( key, format );
		}

		return format;
	}

	private static DateFormat getTimeStyleFormat( final int timeStyle, final Locale locale, final TimeZone timeZone ) {
		final StringBuilder sb = new StringBuilder( 64 );
		// The "_NODATE_" prefix keeps time-only keys apart from the other two key shapes stored in
		// the same map.
		sb.append( "_NODATE_" ).append( '/' ).append( Integer.toString( timeStyle ) ).append( ':' ) //
				.append( locale.toString( ) ).append( '/' ) //
				.append( timeZone.getID( ) );
		String key = sb.toString( );

		Map<String, DateFormat> formats = sDateTimeStyleFormats.get( );
		DateFormat format = formats.get( key );
		if ( format == null ) {
			format = DateFormat.getTimeInstance( timeStyle, locale );
			format.setTimeZone( timeZone );
			formats.put( key, format );
		}

		return format;
	}
}

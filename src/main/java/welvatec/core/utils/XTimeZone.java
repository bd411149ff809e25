/*
 * Keeps a per-thread time zone that falls back to the zone captured as the JVM default when the
 * class loads, plus a fixed UTC zone and a map of preferred zones keyed by ID. The nested
 * LifeCycle fills that map at startup by running every available JVM zone ID through
 * filterOutUnfavoredTimeZones, so the map stays empty until init runs. Callers read it through
 * getPreferredTimeZones, which hands out the shared map itself.
 */
package welvatec.core.utils;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.lifecycle.XLifeCycle;
import welvatec.core.thread.XThreadLocal;

/**
 * Static utility class for controlling the time zone of a thread, as well as
 * for doing miscellaneous time zone based tasks. The default time zone is the
 * JVM's default time zone; a thread without its own time zone falls back to it.
 */
@XDisallowInstantiation
final public class XTimeZone
{
	private static final Map<String, TimeZone> sPreferredTimeZones =
		new HashMap<String, TimeZone>();
	/**
	 * Read once at class load; nothing here reassigns it, so a later change to the JVM default is
	 * not seen by getDefault or getThread.
	 */
	private static TimeZone sDefaultTimeZone = TimeZone.getDefault();
	private static final TimeZone sUTC = XTimeZone.valueOf("UTC");

	private static final XThreadLocal<TimeZone> sThreadTimeZone =
		new XThreadLocal<TimeZone>();

	private XTimeZone()
	{
	}

	public static Map<String, TimeZone> getPreferredTimeZones()
	{
		return sPreferredTimeZones;
	}

	public static TimeZone getUTC()
	{
		return sUTC;
	}

	public static TimeZone getDefault()
	{
		return sDefaultTimeZone;
	}

	public static void setThread(TimeZone timeZone)
	{
		sThreadTimeZone.set(timeZone);
	}

	public static TimeZone getThread()
	{
		// A thread that never set a zone, or set null, gets the default instead.
		return
			sThreadTimeZone.get() != null ? sThreadTimeZone.get() : getDefault();
	}

	public static TimeZone valueOf(String id)
	{
		// Blank IDs give null; any other ID that TimeZone.getTimeZone cannot resolve gives GMT.
		return XString.isBlank(id) ? null : TimeZone.getTimeZone(id);
	}

	/**
	 * This will filter out the time zones that have not been grouped with a
	 * specific country.
	 */
	public static String[] filterOutUnfavoredTimeZones(String[] ids)
	{
		List<String> favoredIds = new ArrayList<String>(ids.length);

		for (final String id : ids)
		{
			// Three-letter abbreviations such as EST are dropped, but UTC, UCT and GMT pass this
			// test.
			if ((id.length() == 3) &&
				!"UTC".equals(id) &&
				!"UCT".equals(id) &&
				!"GMT".equals(id)) continue;
			if ("Etc/Greenwich".equals(id) ||
				"Etc/UCT".equals(id) ||
				"Etc/UTC".equals(id) ||
				"Etc/Universal".equals(id) ||
				"Etc/Zulu".equals(id) ||
				"GMT0".equals(id) ||
				"Greenwich".equals(id) ||
				"Universal".equals(id) ||
				"Zulu".equals(id) ||
				id.startsWith("Etc/GMT")) continue;
			// This is a substring match, so combined IDs such as EST5EDT are dropped as well.
			if (id.contains("AST4") ||
				id.contains("EST5") ||
				id.contains("CST6") ||
				id.contains("MST7") ||
				id.contains("PST8") ||
				id.contains("YST9") ||
				id.contains("HST10")) continue;
			// Drop the Riyadh solar time zones
			if ("Mideast/Riyadh89".equals(id) ||
				"Mideast/Riyadh88".equals(id) ||
				"Mideast/Riyadh87".equals(id) ||
				"Asia/Riyadh89".equals(id) ||
				"Asia/Riyadh88".equals(id) ||
				"Asia/Riyadh87".equals(id)) continue;

			favoredIds.add(id);
		}

		return favoredIds.toArray(new String[favoredIds.size()]);
	}

	public final static class LifeCycle
		implements
			XLifeCycle
	{
		private static final Logger sLogger = Logger.getLogger(
			LogCategory.OSN_API.getCategory());

		@Override
		public void init(String resourceName)
			throws Exception
		{
			sLogger.info("XTimeZone Manager Starting ..");
			sLogger.log(Level.INFO, "-   Default TimeZone: {0}, [{1}]",
				new Object[] {
				XTimeZone.getDefault().getID(),
				XTimeZone.getDefault().getDisplayName()
			});

			for (final String id : XTimeZone.filterOutUnfavoredTimeZones(
				TimeZone.getAvailableIDs()))
			{
				// Running init again overwrites entries under the same IDs rather than adding
				// duplicates.
				sPreferredTimeZones.put(id, XTimeZone.valueOf(id));
			}

			sLogger.info("XTimeZone Manager Started.");
		}

		@Override
		public void shutdown()
			throws Exception
		{
		}
	}
}

/*
 * Provides equality and ordering helpers that accept nulls, plus extraction of scheme, host and
 * port from a URI into an HttpHost. Each comparison puts null before any non-null value and gives
 * 0 when both sides are the same reference or both are null.
 */
package welvatec.core.utils;

import java.net.URI;
import java.text.Collator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;

import welvatec.core.annotations.XDisallowInstantiation;

@XDisallowInstantiation
public final class XUtil
{
	private XUtil()
	{
	}

	public static boolean isSame(Object o1, Object o2)
	{
		// Two nulls count as equal; a null and a non-null never do.
		return (o1 == o2) || (o1 != null && o1.equals(o2));
	}

	@SuppressWarnings({
		"rawtypes", "unchecked"
	})
	public static int compareTo(Comparable c1, Comparable c2)
	{
		if (c1 == c2) return 0;
		if (c1 == null) return -1;
		if (c2 == null) return 1;
		return c1.compareTo(c2);
	}

	public static int compareTo(String s1, String s2, Collator c)
	{
		if (s1 == null && s2 == null) return 0;
		if (s1 == null) return -1;
		if (s2 == null) return 1;
		return c.compare(s1, s2);
	}

	@SuppressWarnings({
		"unchecked", "rawtypes"
	})
	public static int compareTo(Comparable c1, Comparable c2, Comparable c3,
		Comparable c4)
	{
		// The second pair only breaks a tie on the first, like a two-key sort.
		int result = compareTo(c1, c2);

		if (result == 0)
		{
			result = compareTo(c3, c4);
		}

		return result;
	}

	/**
	 * Extract the scheme, address and port
	 */
	public static HttpHost extractHost(URI uri)
	{
		final HttpHost host;

		if (uri == null)
		{
			host = null;
		}
		else if (uri.isAbsolute())
		{
			int port = uri.getPort();
			String hostname = uri.getHost();

			if (hostname == null)
			{
				// java.net.URI leaves the host null when the authority is not a valid server name,
				// for example one containing an underscore, so the host is parsed out of the raw
				// authority instead. For user@my_host:8080 the user part is cut at '@', the digits
				// after ':' give port 8080, and the name becomes my_host.
				hostname = uri.getAuthority();

				if (hostname != null)
				{
					int at = hostname.indexOf('@');

					if (at >= 0)
					{
						if (hostname.length() > at + 1)
						{
							hostname = hostname.substring(at + 1);
						}
						else
						{
							hostname = null;
						}
					}

					if (hostname != null)
					{
						int colon = hostname.indexOf(':');

						if (colon >= 0)
						{
							int i = colon + 1;
							int portDigits = 0;

							while (i < hostname.length() &&
								Character.isDigit(hostname.charAt(i)))
							{
								i++;
								portDigits++;
							}

							if (portDigits > 0)
							{
								try
								{
									// parseInt still fails when the digit run is too long for an
									// int; the port from getPort is then kept, while the name is
									// still cut at the colon.
									port =
										Integer.parseInt(hostname.substring(colon + 1, colon +
											portDigits + 1));
								}
								catch (NumberFormatException ignore)
								{
								}
							}

							hostname = hostname.substring(0, colon);
						}
					}
				}
			}

			String scheme = uri.getScheme();

			// A null URI, a relative one, or one with no usable host name gives null.
			if (StringUtils.isNotBlank(hostname))
			{
				host = new HttpHost(hostname, port, scheme);
			}
			else
			{
				host = null;
			}
		}
		else
		{
			host = null;
		}

		return host;
	}
}

package welvatec.core.utils;

import java.util.Iterator;

import welvatec.core.annotations.XDisallowInstantiation;

/**
 * Helper class for dealing with Unicode strings, specifically regarding
 * to their awkwardness when dealing with string lengths and parsing.
 */
@XDisallowInstantiation
final public class XUnicode
{
	private XUnicode()
	{
	}

	/**
	 * Yields code points, so a surrogate pair comes out as one value. next() past the end throws,
	 * as codePointAt does, and remove is unsupported.
	 */
	public static Iterable<Integer> iterator(final String s)
	{
		return new Iterable<Integer>()
		{
			@Override
			public Iterator<Integer> iterator()
			{
				return new Iterator<Integer>()
				{
					private int fIndex = 0;

					@Override
					public boolean hasNext()
					{
						return (fIndex < s.length());
					}

					@Override
					public Integer next()
					{
						Integer i = s.codePointAt(fIndex);
						fIndex += Character.charCount(i);
						return i;
					}

					@Override
					public void remove()
					{
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	public static int length(String s)
	{
		// Counts code points: one letter plus one supplementary character gives 2, while
		// s.length() gives 3.
		return Character.codePointCount(s, 0, s.length());
	}

	/**
	 * This takes a String and converts it to an array of code points
	 * (each one being a Unicode character).
	 */
	public static int[] toCodePoints(String s)
	{
		char[] u = s.toCharArray();
		int len = Character.codePointCount(u, 0, u.length);
		int e[] = new int[len];
		for (int i = 0, off = 0; i < len;
			 off += Character.charCount(e[i] = Character.codePointAt(u, off)), i++);
		return e;
	}

	/**
	 * This is analogous to the java.lang.String substring method however
	 * it is different in that it takes into account the fact that when
	 * dealing with Unicode characters sequences, the string length is not equal
	 * to the character length. When calling this method, the beginIndex and
	 * endIndex are character indexes.
	 */
	public static String substring(String s, int beginIndex, int endIndex)
	{
		int[] e;
		int len;
		char[] u = s.toCharArray();
		len = Character.codePointCount(u, 0, u.length);

		if (beginIndex < 0) throw new StringIndexOutOfBoundsException(beginIndex);

		if (endIndex > len) throw new StringIndexOutOfBoundsException(endIndex);

		if (beginIndex > endIndex)
			throw new StringIndexOutOfBoundsException(endIndex - beginIndex);

		// The full range returns s itself without building a new string.
		if ((beginIndex != 0) || (endIndex != len))
		{
			int len2 = endIndex - beginIndex;
			e = new int[len2];
			int off = 0;

			// Walks past beginIndex code points to find the matching char offset.
			for (int i = 0; i < beginIndex;
				 i++, off += Character.charCount(Character.codePointAt(u, off)));

			for (int i = 0; i < len2;
				 off += Character.charCount(e[i] = Character.codePointAt(u, off)), i++);

			s = new String(e, 0, len2);
		}

		return s;
	}

	public static String truncate(final String str, final int maxLen)
	{
		if (str != null)
		{
			// Checked only for non-null input; a null str comes back as null.
			if (maxLen < 0) throw new StringIndexOutOfBoundsException(maxLen);

			/**
			 * Can be either higher or lower than the number of bytes.
			 */
			int len;
			char[] u = str.toCharArray();

			if ((len = Character.codePointCount(u, 0, u.length)) > maxLen)
			{
				int[] e = new int[maxLen];

				for (int i = 0, off = 0; i < maxLen;
					 off += Character.charCount(e[i] = Character.codePointAt(u, off)), i++);

				return new String(e, 0, maxLen);
			}
		}

		return str;
	}

	/**
	 * Returns the longest prefix of the String whose JSON encoding, in UTF-8
	 * bytes, does not exceed the given limit.
	 */
	public static String truncateToJSONByteLimit(final String payload,
		final int maxLen)
	{
		// Binary search over the number of code points to keep
		int[] u = XUnicode.toCodePoints(payload);
		String truncated;

		// Invariant: a prefix of min code points fits the limit and one of max+2 does not, which
		// assumes the encoded size grows with the prefix. On exit min is the longest fitting
		// prefix; empty input, or a first code point already over the limit, gives "".
		int min = 0;
		int max = u.length - 1;

		while (min <= max)
		{
			int vali = (min + max) / 2;
			truncated = new String(u, 0, vali + 1);
			int num =
				XEncoder.toJSON(truncated).getBytes(XCharset.UTF_8).length;

			// An exact hit returns at once, before the range narrows fully.
			if (num == maxLen)
			{
				return truncated;
			}
			else if (num < maxLen)
			{
				min = vali + 1;
			}
			else
			{
				max = vali - 1;
			}
		}

		return new String(u, 0, min);
	}
}

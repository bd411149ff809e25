package com.oracle.ccs.mobile.android.people;

import com.oracle.ccs.mobile.util.StringUtil;

/**
 * Utilities classes related to mobile code for Android.
 */
public class PeopleUtils
{
	/**
	 * Builds the user initials.
	 * 
	 * @param displayName the user display name to parse for splitting out the sections
	 *                      that make up the acronym
	 * @param initialsLength The number of initials to build
	 * 
	 * @return the initials built from the first character of each
	 *        name section, up to the specified length
	 */
	public static String convertDisplayNameToInitials(String displayName, int initialsLength)
	{
		// Splits on space, dot and hyphen. For example, "Mary-Ann O.Smith" with length 2 gives
		// "MA". Null or empty names come back unchanged. A length of zero or less never reaches
		// zero, so every section adds an initial.
		int initials = initialsLength;
		
		if (StringUtil.isNotEmpty(displayName))
		{
			// Break the name into pieces using junk separators
			String[] nameSections = displayName.split("[ \\.\\-]");
			
			// Traverse appending the first letter until exit case
			StringBuilder stringBuilder = new StringBuilder();
			for (String nameSection : nameSections)
			{
				// Adjacent separators produce empty sections
				if (nameSection.isEmpty())
				{
					continue;
				}
				
				char c = nameSection.charAt(0);
				stringBuilder.append(c);
				
				// Break loop if we have all initials
				if (--initials == 0)
				{
					break;
				}
			}
			
			// A name made only of separators gives an empty string.
			displayName = stringBuilder.toString();
		}
		
		return displayName;
	}
}

/*
 * Static helpers that find a tag in an XML string with XmlParser and return its content or one of
 * its attributes, or null when the tag isn't found. They also turn a colon-separated
 * day:hour:minute:second string into a count of seconds.
 */
package com.ea.nimble.mayhem;

import static com.ea.nimble.Log.Helper.LOGDS;

import dk.torlatro.engine.xml.XmlParser;

public class Utility
{
	/**
	 * Index of each field in the split time string; COUNT is the number of fields required.
	 */
	enum TimeZone
	{
		DAYS(0), HOURS(1), MINUTES(2), SECONDS(3), COUNT(4);

		private int m_value;

		private TimeZone(int value)
		{
			m_value = value;
		}

		public final int intValue()
		{
			return m_value;
		}
	}

	public static String GetAttributeValue(String xmlString, String tagName, String attributeName)
	{
		LOGDS("MayhemUtility", "XMLGetContentAtTag received: " + xmlString);
		XmlParser valueElement = XmlParser.find(new XmlParser(xmlString), tagName);
		if (valueElement != null)
		{
			LOGDS("MayhemManager", "Attribute Name: " + valueElement.getAttributeName(0) + " Attribute Value: " + valueElement.getAttributeValue(attributeName));
			return valueElement.getAttributeValue(attributeName);
		}
		else
		{
			return null;
		}
	}

	public static String XMLGetContentAtTag(String xmlString, String tagName)
	{
		LOGDS("MayhemUtility", "XMLGetContentAtTag received: " + xmlString);
		XmlParser valueElement = XmlParser.find(new XmlParser(xmlString), tagName);
		if (valueElement != null)
		{
			return valueElement.getContent();
		}
		else
		{
			return null;
		}
	}

	// Parse time string it into seconds
	// The format of the input is in 4 parts, day: hour: min: sec
	// Format example: 1:22:13:06
	public static long parseTimeString(String timeString)
	{
		long seconds = 0;

		if (timeString != null)
		{
			// A non-numeric field makes parseInt throw before any sum is added, so the method
			// returns 0.
			try
			{
				String[] parts = timeString.split(":");
				// Any other field count gives 0; for example "13:06" splits into two parts.
				if (parts.length == TimeZone.COUNT.intValue())
				{
					int days = Integer.parseInt(parts[TimeZone.DAYS.intValue()]);
					int hours = Integer.parseInt(parts[TimeZone.HOURS.intValue()]);
					int minutes = Integer.parseInt(parts[TimeZone.MINUTES.intValue()]);
					int secs = Integer.parseInt(parts[TimeZone.SECONDS.intValue()]);

					// Sum all parts in seconds
					seconds += secs;
					// For "1:22:13:06" the sum is 6 + 780 + 79200 + 86400 = 166386 seconds.
					seconds += minutes * 60;
					seconds += hours * 60 * 60;
					seconds += days * 24 * 60 * 60;
				}
			}
			catch (NumberFormatException e)
			{
				// ignore this case, we will just return 0
			}
		}

		// A null string also returns 0.
		return seconds;
	}
}

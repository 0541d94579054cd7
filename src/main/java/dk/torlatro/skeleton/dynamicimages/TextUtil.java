package dk.torlatro.skeleton.dynamicimages;

import java.util.regex.Pattern;

public final class TextUtil
{
	/**
	 * Splits at every occurrence of the separator, taken literally. Empty fields at the end are
	 * dropped: "3,7," gives {"3", "7"}, and "" gives {""}.
	 */
	public static String[] split(String text, String separator)
	{
		return text.split(Pattern.quote(separator));
	}
}

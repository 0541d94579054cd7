package com.lansarix.api;

import java.util.HashMap;
import java.util.Map;

/**
 * UI View Modes
 *
 * @see {@link Origin#getViewElement(ViewMode)}
 * @see {@link Origin#showView(ViewMode)}
 *
 */
public enum ViewMode
{
	HIDDEN( "hidden", "hidden" ),
	LOGO( "logo", "logo" ),
	DISCOVERY_STRIP( "discovery strip", "discoveryStrip" ),
	EXPANDED( "expanded page", "expanded", "fullscreen" );

	private static Map modesByName = new HashMap();

	static
	{
		for ( ViewMode mode : values() )
		{
			// Mode strings are lowercased, aliases are stored as written; since lookup lowercases
			// its input, aliases must be lowercase to match.
			modesByName.put( mode.modeString.toLowerCase(), mode );

			for ( String alias : mode.aliases )
			{
				modesByName.put( alias, mode );
			}
		}
	}

	/**
	 * Looks up the viewmode for a given name
	 *
	 * @param viewmodeName
	 * @return the viewmode for the passed name, null if viewmodeName is null or isn't valid
	 */
	public static ViewMode lookup( String viewmodeName )
	{
		if( viewmodeName == null )
		{
			return null;
		}

		// Case-insensitive: "discoveryStrip" and "DISCOVERYSTRIP" both give DISCOVERY_STRIP,
		// "fullscreen" gives EXPANDED; prettyName is never a key.
		return (ViewMode) modesByName.get( viewmodeName.toLowerCase() );
	}

	public final String modeString;
	public final String prettyName;

	private final String[] aliases;

	/**
	 * The pretty name comes first, then the mode string used for lookup.
	 */
	ViewMode( String prettyName, String modeString, String... aliases )
	{
		this.modeString = modeString;
		this.prettyName = prettyName;
		this.aliases = aliases;
	}
}

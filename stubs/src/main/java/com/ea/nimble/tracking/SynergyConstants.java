package com.ea.nimble.tracking;

import dk.torlatro.skeleton.ipsp.EASPTrackingConstants;

/**
 * Stands in for the publisher SDK's (com.ea.nimble.tracking) event constants: each value is the
 * game's own constant of the same name in EASPTrackingConstants.
 */
public enum SynergyConstants
{
	EVT_KEYTYPE_NONE(EASPTrackingConstants.EVT_KEYTYPE_NONE),
	EVT_KEYTYPE_MTX_SELLID(EASPTrackingConstants.EVT_KEYTYPE_MTX_SELLID),
	EVT_KEYTYPE_MTX_CATEGORY(EASPTrackingConstants.EVT_KEYTYPE_MTX_CATEGORY),
	EVT_KEYTYPE_DURATION(EASPTrackingConstants.EVT_KEYTYPE_DURATION),
	EVT_KEYTYPE_ENUMERATION(EASPTrackingConstants.EVT_KEYTYPE_ENUMERATION),
	EVT_KEYTYPE_USER_LEVEL_DATA(EASPTrackingConstants.EVT_KEYTYPE_USER_LEVEL_DATA),
	EVT_MTXVIEW_ITEM_PURCHASED(EASPTrackingConstants.EVT_MTXVIEW_ITEM_PURCHASED),
	EVT_USER_LEVEL_MTX_ITEM_PURCHASED(EASPTrackingConstants.EVT_USER_LEVEL_MTX_ITEM_PURCHASED);

	public final int value;

	private SynergyConstants(int value)
	{
		this.value = value;
	}
}

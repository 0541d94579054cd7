package com.rentavik.lib.component.networkcomponent.greystripe;

/**
 * The valid value for parameter
 * {@link GreystripeParameters$GreystripeTargeting$Keys#USE_GEO_LOCATION}.
 * Provides the Mediated Network Component with opportunity to use user GPS
 * location.
 */
public class GreystripeParameters$GreystripeTargeting$Values {
    /**
     * The valid value for parameter
     * {@link GreystripeParameters$GreystripeTargeting$Keys#USE_GEO_LOCATION}.
     * Provides the Mediated Network Component with opportunity to use user GPS
     * location.
     */
    public static final String USE_GEO_LOCATION_TRUE = "true";
}

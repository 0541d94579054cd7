package com.rentavik.lib.component.networkcomponent.greystripe;

/**
 * The parameters that is used to indicate to base it's ad targeting logic off
 * of the user's GPS location.
 */
public class GreystripeParameters$GreystripeTargeting$Keys {
    /**
     * The parameters that is used to indicate to base it's ad targeting logic
     * off of the user's GPS location.
     */
    public static final String USE_GEO_LOCATION = "useGeoLocation";
}

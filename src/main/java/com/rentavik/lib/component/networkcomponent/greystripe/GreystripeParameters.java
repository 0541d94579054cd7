package com.rentavik.lib.component.networkcomponent.greystripe;

/**
 * The list of available custom parameters for Greystripe network.
 */
public class GreystripeParameters {
    /**
     * The valid value for parameter {@link #AD_SIZE}. Provides the Mediated
     * Network Component with oportunity to request specific type of Ad.
     */
    static final String AD_SIZE_320_50 = "320x50";
    /**
     * The valid value for parameter {@link #AD_SIZE}. Provides the Mediated
     * Network Component with oportunity to request specific type of Ad.
     */
    static final String AD_SIZE_728_90 = "728x90";
    /**
     * The valid value for parameter {@link #AD_SIZE}. Provides the Mediated
     * Network Component with oportunity to request specific type of Ad.
     */
    static final String AD_SIZE_300_250 = "300x250";
    /**
     * The valid value for parameter {@link #AD_SIZE}. Provides the Mediated
     * Network Component with oportunity to request specific type of Ad.
     */
    static final String AD_SIZE_INTERSTITIAL = "interstitial";
    /**
     * The parameter that is used to set appId value.
     */
    public static final String APP_ID = "appId";
    /**
     * Type of ad to be requested.
     */
    public static final String AD_SIZE = "adSize";
}

/*
 * Serves inmobi ads through the library's adaptor contract, producing either an in-layout banner
 * or a fullscreen interstitial depending on what the configurator parsed from the parameters given
 * to checkParameters. Banner requests build an ad view, attach a listener and return it inside a
 * click-aware frame. Interstitial requests keep the created interstitial in a field so it can be
 * shown later. precacheInterstitialAd loads it, and showPrecachedInterstitialAd shows it only once
 * the SDK reports the READY state, otherwise reporting a load failure to the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.IRentavikAdaptorListener$FullscreenInfo;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitial$State;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.inmobi.androidsdk.IMAdView$AnimationType;

import java.util.Map;

/**
 * Adaptor implementation that handles inmobi ads.
 *
 */
final class InmobiAdaptor extends AbstractAdaptor {

    static final String NETWORK_NAME = "inmobi";

    /**
     * Shared descriptor naming this network; the second argument is passed as false for every
     * inmobi adaptor.
     */
    static final IRentavikAdaptorListener$FullscreenInfo FULLSCREEN_INFO =
            new IRentavikAdaptorListener$FullscreenInfo(NETWORK_NAME, false);

    private static final String NOT_READY_MESSAGE = "Inmobi interstitial ad is not in READY state.";

    private final InmobiConfigurator mConfigurator;

    /**
     * Latest interstitial created; each creation replaces it and destroy clears it, so null means
     * there is nothing to show.
     */
    IMAdInterstitial mAdInterstitial;

    /**
     * Constructor.
     *
     * @param context
     *            context of the ad
     * @param viewId
     *            id of the view
     */
    InmobiAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        // The log tag combines the view id and adaptor name, e.g. viewId "main" gives "main
        // InmobiAdaptor".
        mTag = viewId + " InmobiAdaptor"; //$NON-NLS$
        mConfigurator = new InmobiConfigurator();
    }

    /** {@inheritDoc} */
    @Override
    protected final void checkParameters(final Map parameters) {
        // The settings parsed here supply the app id, ad unit, interstitial flag and request
        // configuration used by every later ad creation.
        mConfigurator.initConfigurator(parameters);
    }

    /** {@inheritDoc} */
    @Override
    public final void destroy() {
        super.destroy();
        mAdInterstitial = null;
    }

    /** {@inheritDoc} */
    @Override
    protected final View doGetNewAd() {
        LOG.logInfo(mTag, "Inmobi appId: {0}", mConfigurator.getAppId()); //$NON-NLS$
        View view = null;
        // Interstitials are loaded but not returned as a view, so this method yields null for
        // them; only banners produce a view.
        if (mConfigurator.isInterstitial()) {
            createInterstitialAd(false);
        } else {
            view = createBannerAd();
        }
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final IRentavikAdaptor$RentavikAdType getAdType() {
        return mConfigurator.isInterstitial() ? IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
    }

    /** {@inheritDoc} */
    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    /** {@inheritDoc} */
    @Override
    public final View precacheAd() {
        return getNewAd();
    }

    /** {@inheritDoc} */
    @Override
    public final void precacheInterstitialAd() {
        LOG.logInfo(mTag, "Inmobi appId: {0}", mConfigurator.getAppId()); //$NON-NLS$
        createInterstitialAd(true);
    }

    /** {@inheritDoc} */
    @Override
    public final void showPrecachedInterstitialAd() {
        if (mAdInterstitial == null) {
            // Reported through the same failure callback as a load error, passing the interstitial
            // flag from the configuration.
            getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(),
                    "Interstitial ad instance is null.");
        } else {
            // Showing is attempted only when the SDK state is READY; any other state is reported
            // as a failure instead.
            if (!IMAdInterstitial$State.READY.equals(mAdInterstitial.getState())) {
                getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(),
                        NOT_READY_MESSAGE);
            } else {
                mAdInterstitial.show();
                // didLoad is reported only after show has been called.
                getAdaptorListener().didLoad(NETWORK_NAME, mConfigurator.isInterstitial());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean supports(final String featureName) {
        // Every feature name is reported as supported.
        return true;
    }

    private View createBannerAd() {
        final IMAdRequest request = new IMAdRequest();
        mConfigurator.configure(request);

        IMAdView mAdView;
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        mAdView = new IMAdView((Activity) getContext(), mConfigurator.getAdUnit(),
                mConfigurator.getAppId());
        mAdView.setAnimationType(IMAdView$AnimationType.ANIMATION_OFF);
        mAdView.setIMAdListener(new InmobiAdaptor$BannerInmobiListener(this));
        mAdView.setRefreshInterval(-1);
        mAdView.loadNewAd(request);
        // The returned view is the wrapper built below, holding the ad view as its child.
        return wrapView(mAdView);
    }

    private FrameLayout wrapView(final View adView) {
        FrameLayout viewWrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(),
                getViewId(), NETWORK_NAME);
        // Layout parameters for the ad inside the wrapper come from the base class resolver.
        viewWrapper.addView(adView, getLayoutParamsResolver().resolveParameters());
        return viewWrapper;
    }

    private void createInterstitialAd(final boolean forPrecache) {
        final IMAdRequest request = new IMAdRequest();
        mConfigurator.configure(request);

        // A fresh interstitial replaces any earlier one, so only the latest load can be shown
        // later.
        mAdInterstitial = new IMAdInterstitial((Activity) getContext(), mConfigurator.getAppId());
        // forPrecache is false when loading through doGetNewAd and true through
        // precacheInterstitialAd, letting the listener tell the two paths apart.
        mAdInterstitial.setIMAdInterstitialListener(new InmobiAdaptor$InterstitiaInmobiListener(this,
                forPrecache));
        mAdInterstitial.loadNewAd(request);
    }

}

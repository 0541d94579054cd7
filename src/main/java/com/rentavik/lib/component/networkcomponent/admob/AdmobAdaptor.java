package com.rentavik.lib.component.networkcomponent.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor.RentavikAdType;
import com.rentavik.lib.component.IRentavikAdaptorListener.FullscreenInfo;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Network component for Admob components
 */
final class AdmobAdaptor extends AbstractAdaptor {
    /**
     * Log tag
     */
    private static final String TAG = AdmobAdaptor.class.getSimpleName();
    /**
     * Network name
     */
    static final String NETWORK_NAME = "admob";

    /**
     * In case network supports Fullscreen
     */
    static final FullscreenInfo FULLSCREEN_INFO = new FullscreenInfo(NETWORK_NAME,
                                                                     true);
    /**
     * Interface to get deal with Admob configuration parameters
     */
    final AdmobConfigurator mConfigurator;
    /**
     * Instance of {@link RentavikAdViewWrapper}
     */
    RentavikAdViewWrapper mAdView;
    /**
     * Instance of {@link InterstitialAd}
     */
    InterstitialAd mInterstitialAd;
    /**
     * Interstitial loaded in advance
     */
    private InterstitialAd mCachedInterstitialAd;

    /**
     * Constructor
     * @param context instace of {@link Context}
     * @param name actual name of network component
     */
    AdmobAdaptor(Context context, String name) {
        super(context,
              name);
        mTag = name + " " + TAG;
        mConfigurator = new AdmobConfigurator();
    }

    /**
     * Configure the specified ad request by configuring it with results of Admob configuration
     * @param adRequest request to configure
     */
    private void configureAdRequest(AdRequest adRequest) {
        mConfigurator.configure(adRequest);
    }

    /**
     * Create instance of {@link RentavikAdViewWrapper}
     * 
     * @return instance of {@link RentavikAdViewWrapper} has been created
     */
    private RentavikAdViewWrapper createImpl() {
        // The context must be an Activity, because AdView needs one. Any other Context type fails
        // here with a ClassCastException.
        RentavikAdViewWrapper result = new RentavikAdViewWrapper((Activity) getContext(),
                                                               mConfigurator.getAdSize(),
                                                               mConfigurator.getAdPubId());

        result.setGravity(Gravity.CENTER);
        result.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                               RelativeLayout.LayoutParams.WRAP_CONTENT));
        return result;
    }

    /**
     * Execute ad Admob request
     */
    private View executeRequest() {
        // Each request replaces mAdView, so destroy() and stop() only reach the most recent
        // banner.
        mAdView = createImpl();
        LOG.logInfo(mTag,
                    "pubID for admob: {0}",
                    mConfigurator.getAdPubId());
        mAdView.setAdListener(new AdmobListener(this));
        AdRequest adRequest = new AdRequest();
        configureAdRequest(adRequest);
        mAdView.loadAd(adRequest);
        return wrapView(mAdView);
    }

    /**
     * Process banner based on Admob interstitial network
     */
    private void handleInterstitial() {
        // Like banners, this needs an Activity context. Each call replaces mInterstitialAd, and
        // stop() only reaches the latest one.
        mInterstitialAd = new InterstitialAd((Activity) getContext(),
                                             mConfigurator.getAdPubId());
        mInterstitialAd.setAdListener(new AdmobListener(this));
        AdRequest adRequest = new AdRequest();
        configureAdRequest(adRequest);
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Handle success of Interstitial banner loading
     */
    final void handleInterstitialSuccess() {
        // The prefetch flag is read here, when loading finishes, not when the request starts. It
        // must still hold the value set before handleInterstitial(). Without prefetch, the ad is
        // shown at once. With prefetch, it is kept for showPrecachedInterstitialAd().
        if (!mConfigurator.isPrefetchInterstitial()) {
            mInterstitialAd.show();
            mInterstitialAd.stopLoading();
        } else {
            mCachedInterstitialAd = mInterstitialAd;
        }
    }

    /**
     * Disable autorefresh. If AdView incorporates internal auto_refresh field, then we
     * get internal instance of AutoRefresher. Invoke 'stop' method on it.
     * 
     * @param adView {@link AdView} instance of ad item
     */
    static void stopAutoRefresh(Object adView) {
        try {
            // Looks up a field named "a" declared on the runtime class of adView itself;
            // superclasses are not searched. It then calls that field type's no-argument method
            // "a". Any failure, including a missing member or a null field value, only logs a
            // warning. The ad view keeps refreshing as before.
            Field autoRefreshField = adView.getClass().getDeclaredField("a");
            autoRefreshField.setAccessible(true);
            Object autoRefresher = autoRefreshField.get(adView);
            Method stopMethod = autoRefreshField.getType().getDeclaredMethod("a");
            stopMethod.invoke(autoRefresher);
        } catch (Exception e) {
            LOG.logWarning(TAG,
                           "Could not disable autorefresh. Autorefresh will be controlled from Admob server.");
        }
    }

    /**
     * Add layout to the instance of {@link FrameLayout}
     * 
     * @param adView instance of {@link View} use as source
     * @return {@link FrameLayout} with passed instance of {@link AdView} in center
     */
    private FrameLayout wrapView(AdView adView) {
        ClickAwareWrapper layout = new ClickAwareWrapper(getContext(),
                                                         getAdaptorListener(),
                                                         getViewId(),
                                                         NETWORK_NAME);

        layout.addView(adView,
                       new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                                    Gravity.CENTER));
        return layout;
    }

    @Override
    protected final void checkParameters(final Map params) {
        // Parameters are only passed to the configurator here. Pub id, size, interstitial and
        // prefetch settings are all read from it later.
        mConfigurator.initConfigurator(params);
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (null != mAdView) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    protected final View doGetNewAd() {
        View result = null;
        // Resets the flag so that an earlier precacheInterstitialAd() call does not make this
        // request cache the interstitial instead of showing it.
        mConfigurator.setPrefetchInterstitial(false);
        if (!mConfigurator.isInterstitial()) {
            result = executeRequest();
        } else {
            handleInterstitial();
        }
        // This is null for interstitials: they display themselves and report through
        // AdmobListener, and no view is wrapped.
        return result;
    }

    @Override
    public final RentavikAdType getAdType() {
        return mConfigurator.isInterstitial() ? RentavikAdType.INTERSTITIAL_AD_TYPE
                                             : RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * @see IRentavikAdaptor#precacheAd()
     */
    @Override
    public final View precacheAd() {
        return executeRequest();
    }

    @Override
    public final void precacheInterstitialAd() {
        // Must be set before handleInterstitial(), so that handleInterstitialSuccess() keeps the
        // loaded ad instead of showing it.
        mConfigurator.setPrefetchInterstitial(true);
        handleInterstitial();
    }

    @Override
    public final void showPrecachedInterstitialAd() {
        // A cached ad is shown at most once. With nothing cached, for example before the load
        // succeeds, this call does nothing and didLoad is not reported.
        if (null != mCachedInterstitialAd) {
            mCachedInterstitialAd.show();
            getAdaptorListener().didLoad(NETWORK_NAME,
                                         true);
            mCachedInterstitialAd = null;
        }
    }

    @Override
    public final void stop() {
        super.stop();
        if (null != mInterstitialAd) {
            mInterstitialAd.stopLoading();
        }
        if (null != mAdView) {
            mAdView.stopLoading();
        }
    }

    @Override
    public final boolean supports(String machineName) {
        return true;
    }
}

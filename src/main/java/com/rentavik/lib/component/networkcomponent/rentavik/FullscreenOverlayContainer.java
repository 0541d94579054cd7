/*
 * Shows an ad view over the host activity by adding it to the window's decor view, wrapped by a
 * decorator looked up by network name or by a default one. showOverlayed switches the window to
 * fullscreen and no-limits layout, remembering whether each flag was already set so that
 * hideOverlayed clears only the flags it added. When a positive showtime is set, the container
 * posts itself on its handler and hides after that many seconds. Pausing cancels the pending hide
 * and resuming posts it again, and a click also hides the overlay.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;

/**
 * This view allows Rentavik ad view to be shown over content of client app view.
 */
public class FullscreenOverlayContainer extends OverlayContainer
                                        implements View.OnClickListener,
                                                   Runnable {

    /**
     * Converts the showtime in seconds into the milliseconds postDelayed expects, e.g. 5 seconds
     * becomes a 5000 ms delay.
     */
    private static final int MILLISECONDS_IN_SECOND = 1000;

    // android application handler
    protected final Handler mHandler = new Handler();
    // time in seconds after which the overlay is hidden
    private Integer mInterstitialShowtime;

    /**
     * Key passed to RentavikFullscreenActivity.getDecorator when the child view is added.
     */
    private final String mNetworkName;

    /**
     * True when FLAG_LAYOUT_NO_LIMITS was already on the window before showing, so hiding leaves
     * it set.
     */
    private boolean mHasDefaultNoLimitFlag;

    private boolean mHasDefaultFullscreenFlag;

    /**
     * Close button "invisible timeout".
     */
    int mCloseButtonActivationTimeout;

    /**
     * Constructor.
     * 
     * @param view {@link View} instance
     * @param networkName name of the network used to look up a decorator
     */
    public FullscreenOverlayContainer(final View view,
                                      String networkName) {
        // The parent is the decor view of the activity that owns the ad view, so the view's
        // context must be an Activity or this cast throws.
        super((ViewGroup) ((Activity) view.getContext()).getWindow().getDecorView(),
              view);
        mNetworkName = networkName;
    }

    @Override
    public View addChildToLayout(final ViewGroup viewGroup,
                                 final View viewChild) {
        // With no decorator registered for this network name, DefaultDecorator is used instead.
        RentavikFullscreenActivity.IDecorator decorator = RentavikFullscreenActivity.getDecorator(mNetworkName);
        if (null == decorator) {
            decorator = new DefaultDecorator(this);
        }
        View decorateView = decorator.decorate(viewChild,
                                               this);
        // A decorator may return null; the undecorated child is then added so the ad still
        // appears.
        if (null == decorateView) {
            LOG.logWarning(TAG,
                           "Decorate view is null! Will use original one.");
            decorateView = viewChild;
        }
        //get focus
        viewChild.requestFocus(View.FOCUS_DOWN);
        // The decorated view, not the child, is added and returned, so it is what the caller
        // holds.
        viewGroup.addView(decorateView);
        
        return decorateView;
    }

    protected CloseableContainer createCloseableContainer() {
        CloseableContainer closeableContainer = new CloseableContainer(getContext());
        closeableContainer.setBackgroundColor(Color.TRANSPARENT);
        return closeableContainer;
    }

    @Override
    protected ViewGroup createContainerLayout() {
        FrameLayout layout = new ContainerLayout(this,
                                                 getContext());
        layout.setBackgroundColor(Color.TRANSPARENT);
        return layout;
    }

    /**
     * @return time to show close button (by timeout)
     */
    public int getCloseButtonActivationTimeout() {
        return mCloseButtonActivationTimeout;
    }

    public Integer getInterstitialShowtime() {
        return mInterstitialShowtime;
    }

    @Override
    public void hideOverlayed() {
        if (isShowing()) {
            super.hideOverlayed();
            final Window window = ((Activity) getContext()).getWindow();
            // Only a flag this container turned on is cleared; a flag the app had set itself
            // stays.
            if (!mHasDefaultFullscreenFlag) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (!mHasDefaultNoLimitFlag) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            // Cancels a pending auto-hide so run does not call hideOverlayed again later.
            mHandler.removeCallbacks(this);
        }
    }

    @Override
    public void onClick(View v) {
        hideOverlayed();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);

        // Removing the callback stops the timer while paused; onResume posts the full delay again,
        // so time already shown before the pause is not subtracted.
        mHandler.removeCallbacks(this);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        if (null != getInterstitialShowtime()) {
            // For a showtime of 3 this hides the overlay 3000 ms after resume.
            mHandler.postDelayed(this,
                                 getInterstitialShowtime() * MILLISECONDS_IN_SECOND);
        }
    }

    @Override
    public void run() {
        hideOverlayed();
    }

    /**
     * sets time to show close button (by timeout)
     * @param closeButtonActivationTimeout time to show close button
     */
    public void setCloseButtonActivationTimeout(final int closeButtonActivationTimeout) {
        mCloseButtonActivationTimeout = closeButtonActivationTimeout;
    }

    /**
     * Sets interstitial showtime.
     * 
     * @param interstitialShowtime the interstitial showtime
     */
    public void setInterstitialShowtime(final Integer interstitialShowtime) {
        // Null, zero and negative values are ignored and keep the previous value, so a showtime
        // once set cannot be cleared through this setter.
        if (null != interstitialShowtime && 0 < interstitialShowtime) {
            mInterstitialShowtime = interstitialShowtime;
        }
    }

    @Override
    public void showOverlayed() {
        // The guard keeps a second call from recording the flags this container added as if the
        // app had set them.
        if (!isShowing()) {            
            super.showOverlayed();
            final Window window = ((Activity) getContext()).getWindow();
            final WindowManager.LayoutParams attrs = window.getAttributes();

            // The flag state is read before any flag is added, so it reflects the app's own window
            // settings.
            mHasDefaultFullscreenFlag = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!mHasDefaultFullscreenFlag) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            mHasDefaultNoLimitFlag = (attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;
            if (!mHasDefaultNoLimitFlag) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            if (null != getInterstitialShowtime()) {
                mHandler.postDelayed(this,
                                     getInterstitialShowtime() * MILLISECONDS_IN_SECOND);
            }
        } else {
            LOG.logWarning(TAG, "Can not show overlayed view due its top most parent has not been set before.");
        }
    }
}

package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentavik.lib.component.IRentavikAdaptor.RentavikAdType;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Utils;

import java.security.SecureRandom;

/**
 * Rentavik own Ad text component
 */
final class RentavikTextAdaptor extends AbstractRentavikAdaptor {
    /**
     * Static instance of {@link SecureRandom}
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    /**
     * Static instance of parse color object
     */
    private static final int PARSED_COLOR = Color.parseColor("#cccccc");
    /**
     * Network name
     */
    private static final String NETWORK_NAME = "rentavikText";
    /**
     * Base URL image for INAPP images
     */
    private static final String INAPP_TYPE = "http://cdn.example/icons/dest_inapp.png";
    /**
     * Base URL image for CUSTOM images
     */
    private static final String CUSTOM_TYPE = "http://cdn.example/icons/dest_custom.png";
    /**
     * Base URL image for ITUNES images.
     */
    private static final String ITUNES_TYPE = "http://cdn.example/icons/dest_itunes.png";
    /**
     * Base URL image for CALL images.
     */
    private static final String CALL_TYPE = "http://cdn.example/icons/dest_call.png";
    /**
     * Base URL image for APPSTORE urls.
     */
    private static final String APPSTORE_TYPE = "http://cdn.example/icons/dest_appstore.png";
    /**
     * Base URL image for video urls.
     */
    private static final String VIDEO_TYPE = "http://cdn.example/icons/dest_video.png";
    /**
     * Base URL image for audio urls.
     */
    private static final String AUDIO_TYPE = "http://cdn.example/icons/dest_audio.png";
    /**
     * Base URL image for web urls.
     */
    private static final String WEB_TYPE = "http://cdn.example/icons/dest_website.png";
    /**
     * Base URL image for Twitter urls.
     */
    private static final String TWITTER_TYPE = "http://cdn.example/icons/dest_twitter.png";
    /**
     * Base URL image for RSS urls.
     */
    private static final String RSS_TYPE = "http://cdn.example/icons/dest_rss.png";
    /**
     * Main layout to place all Text components
     */
    private LinearLayout mLayout;
    /**
     * Instance of Text view used for ellipse
     */
    private TextViewMultilineEllipse mText;
    /**
     * Instance of left image
     */
    private ImageView mImageLeft;
    /**
     * Instance of {@link ImageFetchTask} for tile image
     */
    private ImageFetchTask mTileTask;
    /**
     * Instance of {@link ImageFetchTask} for type image
     */
    private ImageFetchTask mTypeTask;
    /**
     * Instance of right image
     */
    private ImageView mImageRight;
    /**
     * Rentavik ad text
     */
    String mAdText;
    /**
     * Number of components to load (tile/type)
     */
    volatile private int mComponentsToLoad;
    /**
     * Number of how many image is loaded
     */
    volatile int mLoadedComponentsCount;

    /**
     * Constructor
     * @param context {@link Context} to create main component
     * @param name name of an actual network component
     */
    RentavikTextAdaptor(Context context,
                       String name) {
        super(context,
              name);
        mTag = name + " " + "RentavikTextAdaptor";
        // The cache is set up here, before any ImageFetchTask calls ImageCache.getInstance().
        ImageCache.initCache(context);
        SdCardWatchingService.startWatching(context);
    }

    /**
     * Create linear layout as the main container
     * 
     * @param context {@link Context} to create new layout
     */
    private void createLayout(final Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setClickable(true);
        mLayout.setGravity(Gravity.CENTER);
        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                                                   new int[] {
                                                                       PARSED_COLOR,
                                                                       Color.BLACK
                                                                   });
        // Gradient runs top to bottom, from light grey to black.
        Utils.<LinearLayout>setBackgroundDrawable(mLayout,
                                                  backgroundDrawable);
        mLayout.setFocusable(true);
        getResponseData().setAdType(null);
        mLayout.setLayoutParams(getLayoutParamsResolver().resolveParameters());
    }

    /**
     * Create left image view
     * 
     * @param context {@link Context} where to place new image
     */
    private void createLeftImage(final Context context) {
        mImageLeft = new ImageView(context);
        // The id is any random int, which may be negative.
        mImageLeft.setId(SECURE_RANDOM.nextInt());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                               Utils.getFillparentValue());
        layoutParams.leftMargin = 5;
        layoutParams.topMargin = 5;
        layoutParams.bottomMargin = 5;
        layoutParams.gravity = Gravity.LEFT;
        mLayout.addView(mImageLeft,
                        layoutParams);
    }

    /**
     * Create right image view
     * 
     * @param context {@link Context} where to place new image
     */
    private void createRightImage(final Context context) {
        mImageRight = new ImageView(context);
        mImageRight.setId(SECURE_RANDOM.nextInt());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                               Utils.getFillparentValue());
        layoutParams.rightMargin = 5;
        layoutParams.topMargin = 5;
        layoutParams.bottomMargin = 5;
        layoutParams.gravity = Gravity.RIGHT;
        mLayout.addView(mImageRight,
                        layoutParams);
    }

    /**
     * Create new text view field
     * 
     * @param context {@link Context} to place text view
     */
    private void createTextField(final Context context) {
        mText = new TextViewMultilineEllipse(context);
        mText.setId(SECURE_RANDOM.nextInt());

        int fillValue = Utils.getFillparentValue();
        // Weight 1 makes the text take the width left over between the optional left and right
        // images.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(fillValue,
                                                                               fillValue,
                                                                               1);
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        layoutParams.topMargin = 5;

        layoutParams.gravity = Gravity.CENTER;
        mLayout.addView(mText,
                        layoutParams);
    }

    /**
     * Load tile icon from the given URL
     */
    private void getTileIcon(final String urlString) {
        // A null URL adds no left image and no count, so the ad can still load from the text
        // alone.
        if (null != urlString) {
            ++mComponentsToLoad;
            LOG.logInfo(mTag,
                        "Server passed a rentavik tile image...");
            createLeftImage(getContext());
            mTileTask = new ImageFetchTask(urlString,
                                           new ImageCallback(this,
                                                             mImageLeft));
            mTileTask.setCache(ImageCache.getInstance());
            mTileTask.setScale(Utils.getScale(getContext()));
            mTileTask.execute();
        }
    }

    /**
     * Load type icon from the given URL
     */
    private void getTypeIcon(final String urlString) {
        if (null != urlString) {
            ++mComponentsToLoad;
            LOG.logInfo(mTag,
                        "Server passed a rentavik type image...");

            createRightImage(getContext());
            mTypeTask = new ImageFetchTask(urlString,
                                           new ImageCallback(this,
                                                             mImageRight));
            mTypeTask.setCache(ImageCache.getInstance());
            mTypeTask.setScale(Utils.getScale(getContext()));
            mTypeTask.execute();
        }
    }

    /**
     * Load and process type
     */
    private void loadType() {
        // getDestType() must not be null, or the first equals() throws a NullPointerException. A
        // value matching no branch adds no type icon and does not change mComponentsToLoad.
        Integer resultDestType;
        resultDestType = getResponseData().getDestType();
        if (resultDestType.equals(DestinationType.DestinationType_rss.getValue())) {
            getTypeIcon(RSS_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_twitter.getValue())) {
            getTypeIcon(TWITTER_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_webSite.getValue())) {
            getTypeIcon(WEB_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_audio.getValue())) {
            getTypeIcon(AUDIO_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_video.getValue())) {
            getTypeIcon(VIDEO_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_appStore.getValue())) {
            getTypeIcon(APPSTORE_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_call.getValue())) {
            getTypeIcon(CALL_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_iTunes.getValue())) {
            getTypeIcon(ITUNES_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_custom.getValue())) {
            getTypeIcon(CUSTOM_TYPE);
        } else if (resultDestType.equals(DestinationType.DestinationType_inAppPurchase.getValue())) {
            getTypeIcon(INAPP_TYPE);
        }
    }

    /**
     * Set init values for internal fields
     */
    private void setInitValues() {
        // The text field counts as loaded from the start. Images start at zero here and are
        // counted as they are requested.
        mLoadedComponentsCount = 1;
        mComponentsToLoad = 0;
    }

    /**
     * Add layout to the instance of {@link ViewGroup}
     * 
     * @param view instance of {@link View} use as source
     * @return {@link ViewGroup} with passed instance of {@link View} on the top
     */
    private ViewGroup wrap(final View view) {
        final ViewGroup result = new ClickAwareWrapper(getContext(),
                                                 getAdaptorListener(),
                                                 getViewId(),
                                                 NETWORK_NAME);
        result.addView(view);
        return result;
    }

    @Override
    protected final View doGetNewAd() {
        setInitValues();

        // Counts the text field itself. Each image URL that is present adds one more. For example,
        // with a tile and a type icon the total is 3. mLoadedComponentsCount starts at 1 and has
        // to reach 3 before notifyIfLoaded() reports didLoad.
        ++mComponentsToLoad;

        // Order matters here. mLayout must exist before images and text are added to it, and
        // LinearLayout places children in the order they are added. So the tile goes left of the
        // text, and the type icon from loadType() goes to its right.
        Context context = getContext();

        // create main layout
        createLayout(context);
        // get rentavik tile icon
        getTileIcon(getResponseData().getImageUrl());
        // create text field
        createTextField(context);
        String adText = getResponseData().getAdText();
        // A null ad text becomes an empty string. Carriage returns are removed before display.
        mAdText = (null != adText ? adText.replace("\r",
                                                   "") : "");
        setText(mAdText);
        loadType();
        // With only the text counted, no image is pending to trigger notifyIfLoaded(). A
        // DelayedCallback is scheduled after 100 ms instead.
        if (1 == mComponentsToLoad) {
            new DelayedCallbackExecutor(100L).execute(new DelayedCallback(this));
        }
        return wrap(mLayout);
    }

    /**
     * Handle failure actions
     */
    final void failed() {
        // Image tasks are cancelled before the failure is reported, so a late image cannot follow
        // the failure report.
        stop();
        getAdaptorListener().failedToLoad(NETWORK_NAME,
                                          false,
                                          "");
    }

    @Override
    public final RentavikAdType getAdType() {
        return RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * Notify if ad component loaded or not
     */
    final void notifyIfLoaded() {
        // This fires only on exact equality. A count that goes past mComponentsToLoad never
        // reports.
        if (mLoadedComponentsCount == mComponentsToLoad) {
            LOG.logInfo(mTag,
                        "Tracking show...");
            getAdaptorListener().didLoad(NETWORK_NAME,
                                         false);
        }
    }

    @Override
    public final View precacheAd() {
        return getNewAd();
    }

    /**
     * Set text in the text field
     * 
     * @param newText result text string
     */
    public final void setText(String newText) {
        // Uses mLayout as the target view, so createLayout() must run before the first setText()
        // call.
        String transformed = HideReturnsTransformationMethod.getInstance().getTransformation(newText,
                                                                                             mLayout).toString();

        mText.setText(transformed);
    }

    @Override
    public final void stop() {
        super.stop();
        Utils.<ImageFetchTask>cancelTask(mTileTask);
        Utils.<ImageFetchTask>cancelTask(mTypeTask);
        mTileTask = null;
        mTypeTask = null;
    }

    @Override
    public final boolean supports(String machineName) {
        return true;
    }
}

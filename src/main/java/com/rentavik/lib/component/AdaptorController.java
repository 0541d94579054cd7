/*
 * Drives one ad network adaptor through the life of a single creative shown in a RentavikView.
 * start checks that the creative has not expired and launches a ParseParamsAsyncTask.
 * beginTransaction adds client, custom, size and acceleration values to the parsed parameters and
 * starts the adaptor. The static handleServerResponse then fetches the adaptor's view, either live
 * or precached, and wraps it. Success goes through handleSuccessToLoad or showPrecachedAd, and
 * failure through notifyFailed or handleErrorFlow. Failed creatives build up in mFailedToShow
 * until the next outcome is reported. The listeners and parent must be set before start, since
 * most paths use them without null checks.
 */
package com.rentavik.lib.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.IRentavikAdaptor.AdaptorAction;
import com.rentavik.lib.component.IRentavikAdaptor.RentavikAdType;
import com.rentavik.lib.component.IRentavikAdaptor.TransactionCode;
import com.rentavik.lib.component.IRentavikAdaptorListener.FullscreenInfo;
import com.rentavik.lib.component.networkcomponent.HierarchyAwareLayout;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenOverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer.IOverlayListener;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.AdaptorVersion;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.network.beans.TrackClickRequest;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.TrackShowRequest;
import com.rentavik.lib.network.beans.TrackShowRequest.Request;
import com.rentavik.lib.network.beans.UserAgentInfo;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.LastRentavikError;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.rentavik.lib.util.Utils.DebugWrapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Raw Map and List types are used throughout, so unchecked warnings are suppressed for the class.
 */
@SuppressWarnings("unchecked")
class AdaptorController implements IAdaptorController, IOverlayListener,
		IServerConfigurable {

	/**
	 * Key read from server configuration in configure; gesture debugging is on only when its value
	 * equals GESTURE_ON_FLAG.
	 */
	private static final String FLAG_GESTURE_DEBUG = "gestureDebug";
	private static final String GESTURE_ON_FLAG = "on";
	/**
	 * Source of the random view ids assigned in addComponentToParent.
	 */
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	static final LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * Persists the last third-party response for reuse; can be swapped through setResponseSaver.
	 */
	private ResponseSaver mResponseSaver;
	final IRentavikAdaptor mAdaptor;
	/**
	 * Together with the adaptor's network name, this defines equals and hashCode.
	 */
	private String mRentavikViewId;
	/**
	 * When false, the ad is still handled as an interstitial if the creative's isInterstital flag
	 * is 1 (see isInterstitial).
	 */
	boolean mIsInterstitial;

	AdaptorListener mAdaptorListener;
	private Map mClientTargetParams;
	/**
	 * Holds the full response, this controller's creative and the request data; start clears it
	 * when no usable creative exists.
	 */
	private ComponentState mCurrentState;
	final private Handler mUiThread;
	private TimeTrackData mTimeTrackData;
	private Map mCustomNetworkParams;
	final private Context mContext;
	final private IAdaptorFactory mFactory;
	DebugWrapper mDebugger;
	/**
	 * Volatile so that a destroy on one thread is seen by addComponentToParent on another.
	 */
	volatile boolean mDestroyed;

	/**
	 * FailedToShow entries (publisher, zone, crid) gathered by addComponentToFailedCollector;
	 * handed over as a copy and cleared on the next success or failure.
	 */
	private List mFailedToShow;

	/**
	 * Null means the mode was never set, and then nothing is added to the adaptor parameters.
	 */
	private Boolean mIsInterstitialMode;
	private IInternalRentavikAdListener mRentavikListener;
	final ViewHolder mViewHolder;
	boolean mIsPrefetchRequest;
	final TrackShowRequest mTrackShowRequest;
	private final TrackClickRequest mTrackClickRequest;
	private IComponentQueueLifecycleListener mLifeCycleListener;
	/**
	 * Last parameters passed to beginTransaction, kept so handleErrorFlow can log them; may be
	 * null.
	 */
	ResponseObject mParams;
	String mNetworkName;
	RentavikView mParent;
	/**
	 * Log tag built in setRentavikViewId, also keying the debugger.
	 */
	String mTag;

	private boolean mIsDebugGestureOn;

	private TrackRequestSender mTrackRequestSender;

	AdaptorController(final ControllerConfig controlerConfiguration) {
		mAdaptor = controlerConfiguration.getAdaptor();

		mContext = controlerConfiguration.getContext();

		mFactory = controlerConfiguration.getFactory();
		mResponseSaver = controlerConfiguration.getResponseSaver();
		mTimeTrackData = controlerConfiguration.getTimeTrackData();
		// getNetworkName reads mAdaptor, so mAdaptor and mFactory must already be assigned here.
		UserAgentInfo.addAdaptorInfo(new AdaptorVersion(getNetworkName(),
				mFactory.getAdaptorVersion(), mFactory.getSdkVersion()));
		mUiThread = new Handler(Looper.getMainLooper());
		mViewHolder = new ViewHolder();

		mTrackShowRequest = new TrackShowRequest();
		final Request trackShowRequestData = mTrackShowRequest.getData();

		// Show-tracking carries user agent and app version, while click-tracking carries the
		// encrypted device id.
		trackShowRequestData.setUserAgentInfo(Utils.getUserAgent(mContext));
		trackShowRequestData.setApplicationVersion(Utils
				.getApplicationVersionName());

		mTrackClickRequest = new TrackClickRequest();
		mTrackClickRequest.getData().setEncDevId(
				Utils.encryptedDeviceId(mContext));

		mFailedToShow = new ArrayList();

		final String feedName = controlerConfiguration.getCreativeData()
				.getFeedName();
		// A feed name on the creative overrides the adaptor's name for mNetworkName, which is used
		// in logs and listener calls; getNetworkName and equality still use the adaptor's own
		// name.
		mNetworkName = feedName == null ? mAdaptor.getNetworkName() : feedName;

		// mNetworkName and mTrackRequestSender must both be set before setRentavikViewId(), which
		// builds mTag from the name and calls the sender.
		mTrackRequestSender = new TrackRequestSender(this);
		createControllerState(controlerConfiguration);
		setRentavikViewId(controlerConfiguration.getRentavikViewId());
		// Registers for server configuration pushes, which arrive through configure.
		ServerConfigurationService.addRecipient(this);
	}

	/**
	 * True exactly when isInterstitial is false, so a banner-mode controller with a
	 * forced-interstitial creative does not count as a banner.
	 */
	private boolean bannerShown() {
		return !isInterstitial();
	}

	/**
	 * The adaptor's view is about to be placed inside a new wrapper layout, and Android refuses to
	 * add a view that already has a parent; a null view passes.
	 */
	private static void checkHasNoParent(final View view) {
		if (view != null && view.getParent() != null) {
			throw new IllegalStateException("View MUST NOT have a parent!");
		}
	}

	private void createControllerState(ControllerConfig controlerConfiguration) {
		mCurrentState = new ComponentState();
		final ResponseBean responseBean = controlerConfiguration
				.getResponseBean();
		mCurrentState.setFullResponse(responseBean);
		ResponseData responseData = controlerConfiguration.getCreativeData();
		mCurrentState.setResponseData(responseData);
		mCurrentState.setRequestData(controlerConfiguration.getRequestData());
	}

	/**
	 * Only an explicit value of 1 forces interstitial display; null or any other value gives
	 * false.
	 */
	private boolean forceInterstitial() {
		final Integer isInterstital = getCurrentAdData().getIsInterstital();
		return isInterstital != null && isInterstital == 1;
	}

	private ResponseBean getFullResponse() {
		return mCurrentState.getFullResponse();
	}

	/**
	 * Returns null for an expired creative; if the response came from cache, the stored copy is
	 * also deleted so it is not served again.
	 */
	private ResponseData getNotExpiredResponseData() {
		ResponseData responseData = getCurrentAdData();
		if (Utils.isAdExpired(responseData)) {
			LOG.logDebug(mTag, "Ad expired {0}.", responseData);
			if (getFullResponse().isIsLoadedFromCache()) {
				mResponseSaver.deleteLastResponse();
			}
			responseData = null;
		}
		return responseData;
	}

	/**
	 * The creative's own sessionLength wins; otherwise the "sessionLength" parameter is accepted
	 * as a Number or numeric String, so "30" gives 30, while "abc" or any other type gives null.
	 */
	private Number getSessionLength(final ResponseObject params) {
		Number sessionLength = getCurrentAdData().getSessionLength();
		if (sessionLength == null) {
			final Object sessionLenObj = params.get("sessionLength");
			try {
				if (sessionLenObj instanceof Number) {
					sessionLength = (Number) sessionLenObj;
				} else if (sessionLenObj instanceof String) {
					sessionLength = Integer.parseInt((String) sessionLenObj);
				}
			} catch (Exception e) {
				LOG.logWarning(mTag, "sessionLength is not a number.");
				sessionLength = null;
			}
		}
		return sessionLength;
	}

	private boolean handleAsBanner() {
		return !mIsInterstitial;
	}

	/**
	 * Static and given the controller explicitly; logs the parameters and stack trace, records
	 * ERROR_PROCESSING_PARAMS on the parent and reports failure through mAdaptorListener, which
	 * must already exist.
	 */
	static void handleErrorFlow(AdaptorController adaptorController,
			Throwable throwable) {
		final String stackTrace = Log.getStackTraceString(throwable);
		String responseParams = null;
		if (null != adaptorController.mParams) {
			responseParams = adaptorController.mParams.toString();
		}
		LOG.logError(adaptorController.mTag, "Caught an exception while showing ad for {0} component.\n" + "Caused response: {1}",
				adaptorController.mNetworkName, responseParams);
		LOG.logError(adaptorController.mTag, "Stacktrace : {0}", stackTrace);
		adaptorController.mParent
				.setLastError(LastRentavikError.ERROR_PROCESSING_PARAMS);
		adaptorController.mAdaptorListener.failedToLoad(
				adaptorController.mNetworkName, adaptorController.mIsInterstitial,
				throwable.getMessage());
	}

	/**
	 * Handles responses in precache-mode and normal mode.
	 * @param adaptorController
	 */
	static void handleServerResponse(final AdaptorController adaptorController) {
		// Prefetched interstitials are cached inside the adaptor and store no view; other
		// prefetched ads and every live ad store a wrapped view, or null when the adaptor returns
		// none.
		final IRentavikAdaptor adaptor = adaptorController.mAdaptor;
		final ViewHolder holder = adaptorController.mViewHolder;

		final RentavikAdType adType = adaptor.getAdType();

		if (adaptorController.isPrefetchRequest()) { // precache mode
			if (adType == RentavikAdType.INTERSTITIAL_AD_TYPE) {
				adaptor.precacheInterstitialAd();
			} else {
				View precachedView = adaptor.precacheAd();
				checkHasNoParent(precachedView);
				holder.setPrecachedAdView(wrap(adaptorController, adaptor,
						precachedView));
			}
		} else {
			View adView = adaptor.getNewAd();
			checkHasNoParent(adView);
			holder.setAdView(wrap(adaptorController, adaptor, adView));
		}
	}

	/**
	 * Initialize autorefresh internals
	 * @param params
	 */
	private void initAutorefresh(final ResponseObject params) {
		// Autorefresh is left alone for prefetch requests; a positive session length overrides it,
		// e.g. 45 calls startAutorefreshByParam(45), while 0 or a negative value is ignored.
		if (!mIsPrefetchRequest) {
			final Number sessionLength = getSessionLength(params);

			final IComponentQueueLifecycleListener listner = getLifeCycleListener();
			if (sessionLength != null && sessionLength.intValue() > 0
					&& listner != null) {
				LOG.logInfo(
						mTag,
						"Session length presents in response: {0}. Overriding current autorefresh state...",
						sessionLength);
				listner.startAutorefreshByParam(sessionLength.intValue());
			}
		}
	}

	/**
	 * Equivalent to mIsInterstitial || forceInterstitial(): true when the controller is in
	 * interstitial mode or the creative forces it.
	 */
	private boolean isInterstitial() {
		return handleAsBanner() && forceInterstitial() || !handleAsBanner();
	}

	/**
	 * Registers with the parent, notifies didLoad, records timing, shows the view and ends the
	 * transaction as success. The lifecycle listener gets a copy of the failed list because the
	 * original is cleared right after.
	 */
	private void notifySuccessfullyShowed() {
		if (bannerShown()) {
			mParent.setDisplayedBannerController(this);
		} else {
			mParent.setDisplayedInterstitialController(this);
		}
		mRentavikListener.didLoad(mNetworkName, isInterstitial());
		mTimeTrackData.gotResponseFromNetwork();
		showComponent();
		mDebugger.logAll();
		mAdaptor.endTransaction(TransactionCode.CODE_SUCCESS);

		mLifeCycleListener.successToshow(new ArrayList(mFailedToShow));
		mFailedToShow.clear();
	}

	/**
	 * Stores the cookies that came with this creative.
	 */
	private void saveCookies() {
		if (mCurrentState != null) {
			CookieManager.saveCookies((getCurrentAdData().getCookie()));
		}
	}

	/**
	 * Only third-party SDK creatives are saved; the shared ResponseBean's data array is replaced
	 * with this single creative, so the saved response holds one entry.
	 */
	private void saveSuccessResponse() {
		if (mResponseSaver.isAllowedToSave()) {
			final ResponseBean responseBean = getFullResponse();
			final ResponseData responseData = getCurrentAdData();
			if (Utils.isThirdPartySDK(responseData)) {
				responseBean
						.setData(new ResponseData[] { responseData });
				mResponseSaver.saveLastResponse(responseBean);
			}
		}
	}

	private void sendTrackClickRequest(final String urlToTrackClick) {
		mTrackRequestSender.onClick(urlToTrackClick);
	}

	/**
	 * Example: view id "top" with network "x" gives the tag "top adaptor controller -> x"; the
	 * debugger and track sender are then keyed to it.
	 */
	private void setRentavikViewId(final String rentavikViewId) {
		mRentavikViewId = rentavikViewId;
		mTag = rentavikViewId + " adaptor controller -> " + mNetworkName;
		mDebugger = DebugWrapper.getDebugger(mTag);
		mTrackRequestSender.setRentavikViewId();
	}

	/**
	 * Returns null for a null view, so the holders simply store null.
	 */
	private static ViewGroup wrap(
			AdaptorController adaptorController,
			final IRentavikAdaptor adaptorLike, final View wrapped) {
		return wrapped != null ? new HierarchyAwareLayout(adaptorController.getContext(), wrapped,
				adaptorLike) : null;
	}

	/**
	 * Does nothing when there is no creative data, since the entry needs its crid.
	 */
	void addComponentToFailedCollector() {
		final ResponseData responseData = getCurrentAdData();
		if (responseData != null) {
			final RequestData request = mCurrentState.getRequestData();
			mFailedToShow.add(new FailedToShow(request.getPublisher(), request
					.getZone(), responseData.getCrid()));
		}
	}

	/**
	 * Skips and logs when the parent or view is missing or after destroy; otherwise gives the view
	 * a random id before adding it.
	 */
	void addComponentToParent(final View rootView) {
		if (mParent != null && rootView != null && !mDestroyed) {
			rootView.setId(Math.abs(SECURE_RANDOM.nextInt()));
			mParent.addView(rootView);
		} else {
			LOG.logError(mTag,
					"Parent or component view is NULL or has been destroyed! "
							+ "Can not add component  to parent.");
		}
	}

	void beginTransaction(final ResponseObject params) {
		// Stored before the null check so handleErrorFlow can report that the parameters were
		// null.
		mParams = params;
		if (params == null) {
			throw new IllegalStateException("Error parsing server paramters");
		}

		// An empty targeting map is not passed on.
		if (mClientTargetParams != null && mClientTargetParams.size() > 0) {
			params.put("clientTargetingParams",
					mClientTargetParams);
		}

		if (mCustomNetworkParams != null) {
			LOG.logInfo(mTag, "Set custom adapter parameters for network: {0}",
					mNetworkName);
			// Custom parameters are filed under this controller's network name, so the adaptor can
			// find its own entry.
			params.put(mNetworkName, mCustomNetworkParams);
		}

		if (mIsInterstitialMode != null) {
			params.put("isCodeValueInterstitial",
					mIsInterstitialMode);
			LOG.logInfo(mTag, "Set iterstitial mode {0} for network: {1}",
					mIsInterstitialMode, mNetworkName);
		}

		final String[] adSize = mCurrentState.getRequestData().getData()
				.getAdSize();
		// The size is passed only when exactly one was requested, e.g. {"320x50"} gives "320x50",
		// while two sizes pass nothing.
		if (adSize != null && adSize.length == 1) {
			params.put("adSizeCodeValue", adSize[0]);
			LOG.logInfo(mTag, "Set ad size {0} for network: {1}", adSize[0],
					mNetworkName);
		}

		final Boolean forceHardwareAcceleration = Utils
				.forceHardwareAccelerationTo(mCurrentState.getResponseData());

		// Null means no override, so the key is left out.
		if (forceHardwareAcceleration != null) {
			params.put("OverrideHardwareAccelerationTo",
					forceHardwareAcceleration);
		}

		mAdaptor.startTransaction(params);
	}

	@Override
	public void click() {
		mRentavikListener.adNetworkWasClicked(mNetworkName);
		sendTrackClickRequest(mAdaptorListener.getClickRedirectUrl());
		if (DestinationType.None.getValue().equals(
				getCurrentAdData().getDestType())) {
			if (RentavikFullscreenActivity.sActiveActivity != null) {
				final Activity activity = (Activity) RentavikFullscreenActivity.sActiveActivity
						.get();
				if (activity != null) {
					activity.finish();
				}
			}
		}
	}

	@Override
	public void configure(Map newParams) {
		final String gestureState = (String) newParams.get(FLAG_GESTURE_DEBUG);

		LOG.logDebug(mTag, "New value for gestureState: {0}",
				gestureState);

		setIsDebugGestureOn(GESTURE_ON_FLAG.equals(gestureState));
	}

	protected void defaultPostClickCallback(TrackClickResult trackClickResult) {

	}

	@Override
	public void destroy() {
		mDestroyed = true;
		mAdaptor.destroy();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AdaptorController other = (AdaptorController) obj;
		if (getViewId() == null) {
			if (other.getViewId() != null) {
				return false;
			}
		} else if (!getViewId().equals(other.getViewId())) {
			return false;
		}
		if (getNetworkName() == null) {
			if (other.getNetworkName() != null) {
				return false;
			}
		} else if (!getNetworkName().equals(other.getNetworkName())) {
			return false;
		}
		return true;
	}

	/**
	 * Exposes the component state and context to whoever reads the response object; a null wrapper
	 * is ignored.
	 */
	protected void fillUpWithCurrentResponseData(
			final ResponseObject responseWrapper) {
		if (responseWrapper != null) {
			responseWrapper.put("componentState", mCurrentState);
			responseWrapper.put("context", getContext());
		}
	}

	@Override
	public IRentavikAdaptor getAdaptor() {
		return mAdaptor;
	}

	@Override
	public IInternalRentavikAdListener getBursltlyAdListener() {
		return mRentavikListener;
	}

	Context getContext() {
		return mContext;
	}

	@Override
	public ResponseData getCurrentAdData() {
		return mCurrentState.getResponseData();
	}

	ComponentState getCurrentState() {
		return mCurrentState;
	}

	/**
	 * Launches an AsyncTask that parses the parameters for this component.
	 */
	protected void getDataForComponent() {
		final ParseParamsAsyncTask parser = new ParseParamsAsyncTask(this);
		parser.execute();
	}

	public IAdaptorFactory getFactory() {
		return mFactory;
	}

	IComponentQueueLifecycleListener getLifeCycleListener() {
		return mLifeCycleListener;
	}

	@Override
	public String getNetworkName() {
		return mAdaptor.getNetworkName();
	}

	TrackClickRequest getTrackClickRequest() {
		return mTrackClickRequest;
	}

	/**
	 * A precached view takes priority over the live one.
	 */
	View getView() {
		final View precache = mViewHolder.getPrecachedAdView();
		return precache == null ? mViewHolder.getAdView() : precache;
	};

	@Override
	public String getViewId() {
		return mRentavikViewId;
	}

	void handleSuccessToLoad() {
		// The response is saved in both modes, but cookies, showing and show-tracking wait for
		// showPrecachedAd when prefetching.
		saveSuccessResponse();
		if (isPrefetchRequest()) {
			handleSuccessToPrecache();
		} else {
			saveCookies();
			notifySuccessfullyShowed();
			sendTrackShowRequest();
		}
	}

	void handleSuccessToPrecache() {
		LOG.logInfo(mTag,
				"Component was created in prefetch mode. "
						+ "It will not be shown until request next ad.");
		mRentavikListener.didPrecacheAd(mNetworkName);
		mTimeTrackData.gotResponseFromNetwork();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (getViewId() == null ? 0 : getViewId().hashCode());
		result = prime * result
				+ (getNetworkName() == null ? 0 : getNetworkName().hashCode());
		return result;
	}

	@Override
	public void hideComponent() {
		// Clears every child of the parent, not just this controller's view.
		mParent.removeAllViews();
	}

	@Override
	public boolean isConstantRecepient() {
		return false;
	}

	/**
	 * @param params
	 * @return false if params are null or the adaptor cannot precache the ad
	 *         in prefetch mode, true otherwise
	 */
	boolean isContinueProcessing(final ResponseObject params) {
		boolean result = false;
		if (params != null) {
			result = true;
			initAutorefresh(params);
			if (mIsPrefetchRequest) {
				RentavikAdType adType = mAdaptor.getAdType();
				if (adType == RentavikAdType.UNKNOWN_AD_TYPE) {
					LOG.logInfo(
							mTag,
							"Current adaptor does not support precaching because"
									+ " RentavikAdType returned from adaptor is"
									+ " RentavikAdType.UNKNOWN_AD_TYPE.");
					result = false;
				} else if (adType == RentavikAdType.INTERSTITIAL_AD_TYPE) {
					result = mAdaptor
							.supports(AdaptorAction.PRECACHE_INTERSTITIAL
									.getCode());
					if (!result) {
						LOG.logInfo(mTag,
								"Current adaptor does not support interstitial precaching.");
					}
				}
			}
		}

		return result;
	}

	public boolean isDebugGestureOn() {
		return mIsDebugGestureOn;
	}

	@Override
	public boolean isPrefetchRequest() {
		return mIsPrefetchRequest;
	}

	/**
	 * Update internal behavior after failing to load
	 * @param isCacheUsed
	 *            was this notification initiated by using cached response from
	 *            server
	 */
	void notifyFailed(final boolean isCacheUsed) {
		// A failure from a cached response is reported through failedToDisplayAds instead of the
		// lifecycle listener; the failed list is cleared either way.
		mDebugger.logAll();
		mAdaptor.endTransaction(TransactionCode.CODE_FAILED);
		mRentavikListener.failedToLoad(mNetworkName);
		mTimeTrackData.gotResponseFromNetwork();
		if (!isCacheUsed) {
			mLifeCycleListener.failedToShow(new ArrayList(mFailedToShow));
		} else {
			mRentavikListener.failedToDisplayAds();
		}
		mFailedToShow.clear();
	}

	@Override
	public void onCloseOverlay() {
		mRentavikListener
				.onHideFullscreen(new FullscreenInfo(mNetworkName, true));

	}

	@Override
	public void onShowOverlay() {
		mRentavikListener
				.onShowFullscreen(new FullscreenInfo(mNetworkName, true));
	}

	@Override
	public void pause() {
		mAdaptor.pause();
	}

	@Override
	public void resume() {
		mAdaptor.resume();
	}

	void sendTrackShowRequest() {
		// Attaches the collected timing list before the sender fires the show-tracking request.
		if (mTrackShowRequest != null) {
			mTrackShowRequest.getData().setTimeTrackData(
					mTimeTrackData.getTimeTrackList());
		}
		mTrackRequestSender.onShow();
	}

	void setAdaptorListener() {
		// mAdaptorListener is created in start, so calling this earlier passes null to the
		// adaptor.
		mAdaptor.setAdaptorListener(mAdaptorListener);
	}

	@Override
	public void setBursltlyAdListener(IInternalRentavikAdListener mRentavikListener) {
		// JUnit's Assert throws an AssertionFailedError for a null listener.
		Assert.assertNotNull("Rentavik listener can not be null",
				mRentavikListener);
		this.mRentavikListener = mRentavikListener;
	}

	@Override
	public void setClientTargetParams(Map params) {
		mClientTargetParams = params;
	}

	@Override
	public void setCustomNetworkParams(Map customParams) {
		mCustomNetworkParams = customParams;
	}

	@Override
	public void setInterstitialMode(final boolean interstitial) {
		mIsInterstitialMode = interstitial;
	}

	public void setIsDebugGestureOn(boolean isDebugGestureOn) {
		mIsDebugGestureOn = isDebugGestureOn;
	}

	@Override
	public void setLifeCycleListener(final IComponentQueueLifecycleListener cll) {
		mLifeCycleListener = cll;
	}

	@Override
	public void setParent(RentavikView parent) {
		// Only the first parent is kept; later calls are ignored, and a null passed while none is
		// set fails the assertion.
		if (mParent == null) {
			Assert.assertNotNull("Parent can not be null", parent);
			mParent = parent;
		}
	}

	@Override
	public void setPrefetchedRequest(final boolean p) {
		mIsPrefetchRequest = p;
	}

	@Override
	public void setResponseSaver(ResponseSaver responseSaver) {
		mResponseSaver = responseSaver;
	}

	@Override
	public void showComponent() {
		// Only live, banner-mode ads are shown here. Normal banners are posted to the main looper
		// through ViewSwitcher. Forced interstitials are wrapped in an AdaptorCustomFullscreen
		// inside an overlay container with the creative's showtime, and the container is stored as
		// the view's tag.
		if (!mIsPrefetchRequest && handleAsBanner()) {
			if (!forceInterstitial()) {
				// bring ad to UI thread
				mUiThread.post(new ViewSwitcher(this));
			} else {
				// display the ad as a custom interstitial
				final View interstitialView = getView();
				if (interstitialView != null) {
					final AdaptorCustomFullscreen adaptorCustomFullscreen = new AdaptorCustomFullscreen(
							mContext);
					adaptorCustomFullscreen.addView(interstitialView);

					final FullscreenOverlayContainer cont = new FullscreenOverlayContainer(
							adaptorCustomFullscreen, mNetworkName);
					cont.setInterstitialShowtime(getCurrentAdData()
							.getInterstitialShowtime());
					cont.setOverlayListener(this);
					cont.showOverlayed();
					interstitialView.setTag(cont);
				} else {
					LOG.logError(
							mTag,
							"View to show as cusom interstitial is null."
									+ " This could be caused by invalid success notification from ad network.");
				}
			}
		}
	}

	/**
	 * Shows the precached ad, or reports a failure if it has expired.
	 */
	@Override
	public void showPrecachedAd() {
		// An expired cache reports failure with isCacheUsed true, records CACHE_EXPIRED and drops
		// the held view; otherwise precached interstitials are shown by the adaptor itself, and
		// only other ads send show-tracking from here.
		if (Utils.isAdExpired(getCurrentAdData())) {
			LOG.logDebug(mTag, "Cached ad expired!");
			notifyFailed(true);
			mParent.setLastError(LastRentavikError.CACHE_EXPIRED);
			mViewHolder.setPrecachedAdView(null);
		} else {
			saveCookies();
			final RentavikAdType adType = mAdaptor.getAdType();

			notifySuccessfullyShowed();

			if (adType == RentavikAdType.INTERSTITIAL_AD_TYPE) {
				mAdaptor.showPrecachedInterstitialAd();
			} else {
				sendTrackShowRequest();
			}
		}
	}

	@Override
	public void start() {
		// Closes the previous timing step and opens one for this network. The adaptor listener is
		// created before parsing starts, so callbacks have a target. With no usable creative it
		// reports failure and clears state.
		LOG.logInfo(mTag, "Server has passed an {0} advertise...", mNetworkName);
		mRentavikListener.attemptingToLoad(mNetworkName);
		mTimeTrackData.gotResponseFromNetwork();
		mTimeTrackData.requestSentToNetwork(mNetworkName);
		LOG.logInfo(mTag, "Try to get data for this component if any...");
		ResponseData responseData = getNotExpiredResponseData();
		if (responseData != null) {
			mAdaptorListener = new AdaptorListener(this);
			LOG.logInfo(mTag, responseData.toString());
			getDataForComponent();
		} else {
			notifyFailed(getFullResponse().isIsLoadedFromCache());
			mCurrentState.clearState();
		}
	}

	@Override
	public void stop() {
		// The listener is only present after a successful start, hence the check.
		if (mAdaptorListener != null) {
			mAdaptorListener.forceStop();
		}

		mAdaptor.stop();
	}

	@Override
	public String toString() {
		// Prints the crid, or "undefined yet" when no creative data exists, followed by the main
		// fields.
		final StringBuilder builder = new StringBuilder();

		final ResponseData responseData = getCurrentAdData();

		builder.append("\n").append(mTag).append(" crid is ").append(
				responseData != null ? responseData.getCrid()
						: "undefined yet");
		builder.append("[mAdaptor=").append(mAdaptor)
				.append(", mRentavikListener=").append(mRentavikListener)
				.append(", mRentavikViewId=").append(mRentavikViewId).append(
						", mContext=").append(mContext).append(" mDestroyed=")
				.append(mDestroyed).append(", mFailedToShow=").append(
						mFailedToShow).append(", mIsInterstitial=").append(
						mIsInterstitial).append(", mIsPrefetchRequest=")
				.append(mIsPrefetchRequest).append(", mLifeCycleListener=")
				.append(mLifeCycleListener).append(", mParent=").append(
						mParent).append(", mTrackClickRequest=").append(
						mTrackClickRequest).append(", mTrackShowRequest=")
				.append(mTrackShowRequest).append(", mViewHolder=").append(
						mViewHolder).append("]");
		return builder.toString();
	}

}

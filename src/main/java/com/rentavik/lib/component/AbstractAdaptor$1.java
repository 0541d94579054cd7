/*
 * Implements the adaptor listener so that every callback only writes a warning through the shared
 * AbstractAdaptor.LOG and does nothing else. It keeps no state, returns nothing and needs no
 * particular call order, so any number of callbacks in any sequence simply produce one log entry
 * each.
 */
package com.rentavik.lib.component;

final class AbstractAdaptor$1 implements IRentavikAdaptorListener {

    /**
     * One fixed tag is shared by every warning here, so all of these entries can be filtered
     * together.
     */
    private static final String TAG = "MOCK_LISTENER";

    /**
     * Only responseData fills the {0} placeholder; isFullScreen and adType are accepted but not
     * logged.
     */
    @Override
    public void failedToLoad(String responseData, boolean isFullScreen, String adType) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! Network: {0}. Method: failedToLoad",
                        responseData);
    }

    @Override
    public void didLoad(String network, boolean fullscreenMode) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! Network: {0}. Method: didLoad",
                        network);
    }

    /**
     * The FullscreenInfo object itself, not one of its fields, is passed to fill {0}.
     */
    @Override
    public void shownFullscreen(FullscreenInfo fullscreenInfo) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! Network: {0}. Method: shownFullscreen",
                        fullscreenInfo);
    }

    @Override
    public void dismissedFullscreen(FullscreenInfo fullscreenInfo) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! Network: {0}. Method: dismissedFullscreen",
                        fullscreenInfo);
    }

    @Override
    public void adWasClicked(String network, boolean fullscreenMode) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! Network: {0}. Method: adWasClicked",
                        network);
    }

    /**
     * The zone id is ignored, as in onShow and onCollapse, so the message carries no arguments.
     */
    @Override
    public void onHide(String rentavikZoneId) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! Method: onHide");
    }

    @Override
    public void onShow(String rentavikZoneId) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! Method: onShow");
    }


    /**
     * Only the fullscreen flag fills {0}; the zone id is dropped.
     */
    @Override
    public void onExpand(String rentavikZoneId, boolean fullscreenMode) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! isFullscreen: {0}. Method: onExpand", fullscreenMode);
    }

    @Override
    public void onCollapse(String rentavikZoneId) {
        AbstractAdaptor.LOG
                .logWarning(TAG, "Mock rentavik adaptor listener invocation! Method: onCollapse");
    }
}

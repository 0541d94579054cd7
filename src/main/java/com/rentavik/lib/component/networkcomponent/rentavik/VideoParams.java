package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.component.networkcomponent.rentavik.video.IEndCardListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Video parameters which can be taken from Rentavik server on ad Video
 */
public final class VideoParams {
    /**
     * Timeout to load
     */
    public static final int TIMEOUT_TO_LOAD = 10000;
    /**
     * Height of the toolbar
     */
    public static final int TOOLBAR_HEIGHT = 48;
    /**
     * Reference for video component
     */
    private Reference mVideoComponent;
    /**
     * Interface instance of end card manager
     */
    private IEndCardListener mEndCardManager;
    /**
     * Show or hide 'Visit' button
     */
    private boolean mShowVisitButton = true;
    /**
     * String representation of URLs to track in case of middle event
     */
    private String[] mMiddleVideoCallback;
    /**
     * String representation of URLs to track in case of end event
     */
    private String[] mEndVideoCallback;
    /**
     * Time after start of video when skip button is shown. Default is 4 seconds.
     */
    private int mShowSkipButtonAfter = 4000;
    /**
     * Time after start of video when toolbar should be hidden. Default is 7 seconds.
     */
    private int mHideToolbarAfter = 7000;
    /**
     * Current state of video component
     */
    private boolean mIsPrepared;
    /**
     * Indicates whether Video End Card will be rendered(<b><i>true</i></b>) or not(<b><i>
     * false</i></b>).
     */
    private boolean mIsVideoEndCard = false;

    /**
     * Basic constructor
     */
    VideoParams() {
    }

    /**
     * Getter for end card manager
     * 
     * @return Instance of {@link IEndCardListener}
     */
    public final IEndCardListener getEndCardManager() {
        // This is null until setEndCardManager() is called.
        return mEndCardManager;
    }

    /**
     * Get URL of video tracking END event
     * 
     * @return Array of {@link String} URL
     */
    public final String[] getEndVideoCallback() {
        // Returns the stored array itself, so changes made by the caller are seen here. The value
        // is null until it is set.
        return mEndVideoCallback;
    }

    /**
     * Get the hide toolbar timeout callback
     * 
     * @return integer value hide toolbar timeout callback value in milliseconds
     */
    public final int getHideToolbarAfter() {
        // Defaults to 7000 ms unless a non-null value has been set.
        return mHideToolbarAfter;
    }

    /**
     * Get URL of video tracking MIDDLE event
     * 
     * @return Array of {@link String} URL
     */
    public final String[] getMiddleVideoCallback() {
        // Returns the stored array itself, which is null until it is set.
        return mMiddleVideoCallback;
    }

    /**
     * Get the skip button timeout callback
     * 
     * @return integer value skip button timeout callback value in milliseconds
     */
    public final int getShowSkipButtonAfter() {
        // Defaults to 4000 ms unless a non-null value has been set.
        return mShowSkipButtonAfter;
    }

    /**
     * Getter for video component reference
     * 
     * @return instance of {@link Reference}
     */
    public final Reference getVideoComponent() {
        // This is null until setVideoComponent() is called. The returned reference can also yield
        // null from get() once the component is collected.
        return mVideoComponent;
    }

    /**
     * Ask if Rentavik video prepared for viewing
     * 
     * @return result of preparation
     */
    public final boolean isPrepared() {
        return mIsPrepared;
    }

    /**
     * Show or hide 'Visit' button
     * 
     * @return Show or hide 'Visit' button
     */
    public final boolean isShowVisitButton() {
        return mShowVisitButton;
    }

    /**
     * Tell Video End Card should be rendered
     * 
     * @return: true if Video End Card should be rendered, false - if not.
     */
    public final boolean isVideoEndCard() {
        return mIsVideoEndCard;
    }

    /**
     * Setter for end card manager
     * 
     * @param endCardManager instance of {@link IEndCardListener}
     */
    public final void setEndCardManager(final IEndCardListener endCardManager) {
        mEndCardManager = endCardManager;
    }

    /**
     * Set URL of the callback END event
     * 
     * @param callbackEndEvent {@link String} URL
     */
    public final  void setEndVideoCallback(String[] callbackEndEvent) {
        mEndVideoCallback = callbackEndEvent;
    }

    /**
     * Set the timeout to hide toolbar
     * 
     * @param hideToolbarAfter integer hide toolbar timeout in milliseconds
     */
    public final void setHideToolbarAfter(final Integer hideToolbarAfter) {
        // A null value keeps the current timeout, which is 7000 ms by default. Any non-null value,
        // including zero or a negative one, is stored as is.
        if (null != hideToolbarAfter) {
            mHideToolbarAfter = hideToolbarAfter;
        }
    }

    /**
     * Set the current state of video component
     * 
     * @param isPrepared boolean value to indicate if Rentavik video prepared for viewing
     */
    public final void setIsPrepared(boolean isPrepared) {
        this.mIsPrepared = isPrepared;
    }

    /**
     * Set the current state of the Video component.
     * 
     * @param isVideoEndCard boolean value to indicate whether Rentavik video EndCard should be
     *            rendered or not.
     */
    public final void setIsVideoEndCard(final boolean isVideoEndCard) {
        this.mIsVideoEndCard = isVideoEndCard;
    }

    /**
     * Set URL of the callback MIDDLE event
     * 
     * @param callbackMiddleEvent {@link String} URL
     */
    public final void setMiddleVideoCallback(String[] callbackMiddleEvent) {
        mMiddleVideoCallback = callbackMiddleEvent;
    }

    /**
     * Set the timeout to show skip button
     * 
     * @param showSkipButtonAfter integer show skip button timeout in milliseconds
     */
    public final void setShowSkipButtonAfter(final Integer showSkipButtonAfter) {
        // A null value keeps the current timeout, which is 4000 ms by default. Any non-null value,
        // including zero or a negative one, is stored as is.
        if (null != showSkipButtonAfter) {
            mShowSkipButtonAfter = showSkipButtonAfter;
        }
    }

    /**
     * Set flag for showing 'Visit' button
     * 
     * @param showVisitButton show or hide 'Visit' button
     */
    public final void setShowVisitButton(boolean showVisitButton) {
        this.mShowVisitButton = showVisitButton;
    }

    /**
     * Set reference to the video component
     * 
     * @param reference reference for the video component
     */
    public final void setVideoComponent(WeakReference reference) {
        // Only a WeakReference is accepted, so these parameters do not keep the video component
        // from being garbage collected.
        this.mVideoComponent = reference;
    }
}

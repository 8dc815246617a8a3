/*
 * Adapts a Facebook ads SDK NativeAd to the NativeAdBase methods. Load, error and click events go
 * to mCurrentListener, and title, body, call-to-action and images are read straight from the
 * wrapped ad. A self-loading instance builds its ad and listener in initData, and loadAds then
 * starts the request. A pre-filled instance gets its ad from setNativeAd, as CompositeAd does.
 * destoryAdView releases the ad and drops the caller's listener.
 */
package com.velmetro.battery.ads.adsbean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.util.ui.NetworkUtil;

import java.util.Calendar;

/**
 * Wraps one Facebook NativeAd. The five-argument constructor loads it itself; the four-argument
 * one expects setNativeAd.
 */
public class FbNativeAd extends NativeAdBase{


    /**
     * Ad currently wrapped; null after destoryAdView.
     */
    private NativeAd mCurrentNative;

    /**
     * The ad handed in has already loaded, so the load time and success flag are set at once.
     */
    public void setNativeAd(com.facebook.ads.NativeAd nativeAd) {
        mCurrentNative = nativeAd;
        mLastLoadTime = Calendar.getInstance().getTimeInMillis();
        mIsLoadSuccess = true;
    }

    public FbNativeAd(Context ctx, int adType, IAdViewCallBackListener l, String viewId, long intervalTime)
    {
        super(ctx, adType, l, viewId, intervalTime);
        initData();
    }

    /**
     * No NativeAd is created here. Until setNativeAd is called, the getters and view
     * methods throw NullPointerException.
     */
    public FbNativeAd(Context ctx, int adType, String viewId, long intervalTime)
    {
        super(ctx, adType, null, viewId, intervalTime);
    }

    private void initData(){
         // The listener is attached once here, so each later loadAds on this ad reports through
         // it.
         mCurrentNative = new NativeAd(mCtx, mAdViewId);
         AdListener listener = new AdListener(){

            @Override
            public void onError(Ad ad, AdError error) {
                // Clears the success flag so isLoadSuccess reflects the latest load.
                mIsLoadSuccess = false;
                if (mCurrentListener != null){
                    mCurrentListener.adviewLoadError(FbNativeAd.this);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Starts the interval that isExpire measures.
                mLastLoadTime = Calendar.getInstance().getTimeInMillis();
                mIsLoadSuccess = true;
                if (mCurrentListener != null) {
                    mCurrentListener.adviewLoad(FbNativeAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (mCurrentListener != null) {
                    mCurrentListener.adviewClick(FbNativeAd.this);
                }
            }
         };


         mCurrentNative.setAdListener(listener);
    }

    @Override
    public void loadAds(){
        // Does nothing when offline or once the ad has been destroyed.
        if (NetworkUtil.isNetworkConnected(mCtx) && mCurrentNative != null){

            mCurrentNative.loadAd();
        }
    }

    @Override
    public void destoryAdView(){
        if(mCurrentNative != null) {
            mCurrentNative.destroy();
            mCurrentNative = null;
            // Dropping the listener means a late callback finds mCurrentListener null and is
            // ignored.
            mCurrentListener = null;
        }
    }

    @Override
    public String getTitle(){
        return mCurrentNative.getAdTitle();
    }

    @Override
    public String getButton() {
        return mCurrentNative.getAdCallToAction();
    }

    @Override
    public String getTextBody() {
        return mCurrentNative.getAdBody();
    }

    @Override
    public void displayImageIcon(ImageView imgView){
        // Uses the SDK's own download helper, not an image loader.
        NativeAd.downloadAndDisplayImage(mCurrentNative.getAdIcon(), imgView);
    }

    /**
     * Replaces the layout's children with an SDK MediaView bound to this ad, full width and as
     * tall as its content.
     */
    @Override
    public void setMediaView(LinearLayout layout) {
        layout.removeAllViews();
        MediaView mediaView = new MediaView(mCtx);
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mediaView.setLayoutParams(para);
        mediaView.setNativeAd(mCurrentNative);
        layout.addView(mediaView);
    }

    @Override
    public void displayBigImage(ImageView imgView){
        // The base method does nothing, so this class shows the cover image only through
        // setMediaView.
        super.displayBigImage(imgView);
    }


    @Override
    public void registerViewGroup(View viewGrp){
        mCurrentNative.registerViewForInteraction(viewGrp);
    }

    @Override
    public void displayAdChoicesIcon(ImageView iconImageView) {
        // Shows the AdChoices icon supplied by the ad itself.
        NativeAd.downloadAndDisplayImage(mCurrentNative.getAdChoicesIcon(), iconImageView);
    }

}

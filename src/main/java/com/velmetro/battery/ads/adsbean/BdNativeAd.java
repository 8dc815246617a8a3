/*
 * Wraps one native ad from the com.duapps.ad SDK in one of two modes. The five-argument
 * constructor builds its own DuNativeAd and a listener, and loadAds attaches that listener and
 * starts the request. The four-argument constructor builds nothing and expects setNativeAd to hand
 * over an already loaded NativeAd, as CompositeAd does. The getters and display methods read from
 * mNativeAd when it is set and otherwise from mCurrentNativeAd, so one of the two must be present
 * before those calls. Images go through the shared image loader singleton, and load and click
 * results go to mCurrentListener.
 */
package com.velmetro.battery.ads.adsbean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cm.du.go.battery.doctor.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.util.ui.NetworkUtil;

import java.util.Calendar;

public class BdNativeAd extends NativeAdBase{

    /**
     * Ad owned by this object in the self-loading mode; null in the setNativeAd mode and after
     * destoryAdView.
     */
    private DuNativeAd mCurrentNativeAd = null;
    /**
     * Pre-loaded ad from setNativeAd; when it is non-null, every read uses it instead of
     * mCurrentNativeAd.
     */
    private NativeAd mNativeAd = null;
    private DuAdListener  listener ;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The handed-over ad already holds its data, so the load time and success flag are set at
     * once, and isExpire measures from this moment.
     */
    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
        mLastLoadTime = Calendar.getInstance().getTimeInMillis();
        mIsLoadSuccess = true;
    }

    public BdNativeAd(Context ctx, int adType, IAdViewCallBackListener l, String viewId, long intervalTime){
        super(ctx, adType, l, viewId, intervalTime);

        initAds();
    }

    /**
     * Creates no SDK ad and no listener, so loadAds does nothing on this instance and data must
     * come from setNativeAd.
     */
    public BdNativeAd(Context ctx, int adType, String viewId, long intervalTime){
        super(ctx, adType, null, viewId, intervalTime);

    }

    private void initAds(){
        // The placement id string is parsed as an int, so mAdViewId must hold a decimal number or
        // NumberFormatException is thrown.
        mCurrentNativeAd = new DuNativeAd(mCtx, Integer.valueOf(mAdViewId), 2);
        listener = new DuAdListener() { // 原生广告点击/加载回调接口
            @Override
            public void onError(DuNativeAd adData, AdError error) {
                // A failed load clears the success flag, so isLoadSuccess reports false even when
                // an earlier load had worked.
                mIsLoadSuccess = false;
                if (mCurrentListener != null){
                    mCurrentListener.adviewLoadError(BdNativeAd.this);
                }
            }
            @Override
            public void onAdLoaded(DuNativeAd adData) {
                // Restarting the load time here starts the interval that isExpire checks.
                mLastLoadTime = Calendar.getInstance().getTimeInMillis();
                mIsLoadSuccess = true;
                if (mCurrentListener != null) {
                    mCurrentListener.adviewLoad(BdNativeAd.this);
                }
            }
            @Override
            public void onClick(DuNativeAd adData) {
                if (mCurrentListener != null) {
                    mCurrentListener.adviewClick(BdNativeAd.this);
                }
            }
        };
    }

    @Override
    public void loadAds(){
        // Skips the request when offline or after destoryAdView has nulled the ad, and in that
        // case no error callback is raised.
        if(mCurrentNativeAd != null && NetworkUtil.isNetworkConnected(mCtx)){
            // The listener is attached just before each load, so the callbacks from this load
            // reach mCurrentListener.
            mCurrentNativeAd.setMobulaAdListener(listener);
            mCurrentNativeAd.load();
        }
    }

    @Override
    public void destoryAdView(){
        // The caller's listener is dropped with the ad, so a late SDK callback finds
        // mCurrentListener null and is ignored.
        if(mCurrentNativeAd != null){
            mCurrentNativeAd.destory();
            mCurrentNativeAd = null;
            mCurrentListener = null;
        }
        if(mNativeAd != null){
            mNativeAd.destroy();
        }
    }

    @Override
    public String getTitle(){
        // Pre-loaded ads expose getAdTitle while the self-loaded DuNativeAd uses getTitle; the
        // body and button getters below split the same way.
        return mNativeAd!=null?mNativeAd.getAdTitle():mCurrentNativeAd.getTitle();
    }

    @Override
    public String getTextBody() {
        return mNativeAd!=null?mNativeAd.getAdBody(): mCurrentNativeAd.getShortDesc();
    }

    @Override
    public String getButton() {
        return mNativeAd!=null?mNativeAd.getAdCallToAction():mCurrentNativeAd.getCallToAction();
    }

    @Override
    public void displayImageIcon(ImageView imgView) {
        if (mNativeAd != null){
            imageLoader.displayImage(mNativeAd.getAdIconUrl(), imgView);
        } else {
            imageLoader.displayImage(mCurrentNativeAd.getIconUrl(), imgView);
        }
    }

    @Override
    public void displayBigImage(ImageView imgView) {
        if (mNativeAd != null){
            imageLoader.displayImage(mNativeAd.getAdCoverImageUrl(), imgView);
        } else {
            imageLoader.displayImage(mCurrentNativeAd.getImageUrl(), imgView);
        }
    }

    /**
     * Clears the layout and adds a center-cropped ImageView that fills it, then loads the cover
     * image into that view.
     */
    @Override
    public void setMediaView(LinearLayout layout) {
        layout.removeAllViews();
        ImageView bigImgView = new ImageView(mCtx);
        bigImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bigImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mNativeAd != null){
            imageLoader.displayImage(mNativeAd.getAdCoverImageUrl(), bigImgView);
        } else {
            imageLoader.displayImage(mCurrentNativeAd.getImageUrl(), bigImgView);
        }
        layout.addView(bigImgView);
    }

    @Override
    public void registerViewGroup(View viewGrp) {
        // Registration errors are printed and swallowed, so the caller never gets an exception
        // from this method.
        try{
            if (mNativeAd != null){
                mNativeAd.registerViewForInteraction(viewGrp);
            } else {
                mCurrentNativeAd.registerViewForInteraction(viewGrp);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void displayAdChoicesIcon(ImageView iconImageView) {
        // Shows the bundled ad_choice drawable, not an icon taken from the ad.
        iconImageView.setImageResource(R.drawable.ad_choice);
    }

}

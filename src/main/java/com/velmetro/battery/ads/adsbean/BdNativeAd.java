package com.velmetro.battery.ads.adsbean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cm.du.go.battery.doctor.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.duapps.ad.b.a.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e_2;
import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.util.ui.NetworkUtil;

import java.util.Calendar;

/**
 * Native ad whose data comes from an object passed to setNativeAd or from its own loader built in
 * initAds. Every getter prefers the object from setNativeAd.
 */
public class BdNativeAd extends NativeAdBase{

    private e_2 mCurrentNativeAd = null;
    private a_2 mNativeAd = null;
    private c_2  listener ;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Marks the ad as loaded and stamps the load time at once, because the object arrives already
     * fetched.
     */
    public void setNativeAd(a_2 nativeAd) {
        mNativeAd = nativeAd;
        mLastLoadTime = Calendar.getInstance().getTimeInMillis();
        mIsLoadSuccess = true;
    }

    public BdNativeAd(Context ctx, int adType, IAdViewCallBackListener l, String viewId, long intervalTime){
        super(ctx, adType, l, viewId, intervalTime);

        initAds();
    }

    /**
     * Skips initAds, so mCurrentNativeAd stays null and loadAds does nothing. This form only works
     * after setNativeAd.
     */
    public BdNativeAd(Context ctx, int adType, String viewId, long intervalTime){
        super(ctx, adType, null, viewId, intervalTime);

    }

    private void initAds(){
        // mAdViewId must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException in the constructor.
        mCurrentNativeAd = new e_2(mCtx, Integer.valueOf(mAdViewId), 2);
        listener = new c_2() { // 原生广告点击/加载回调接口
            @Override
            public void onError(e_2 adData, com.duapps.ad.a_2 error) {
                mIsLoadSuccess = false;
                if (mCurrentListener != null){
                    mCurrentListener.adviewLoadError(BdNativeAd.this);
                }
            }
            @Override
            public void onAdLoaded(e_2 adData) {
                mLastLoadTime = Calendar.getInstance().getTimeInMillis();
                mIsLoadSuccess = true;
                if (mCurrentListener != null) {
                    mCurrentListener.adviewLoad(BdNativeAd.this);
                }
            }
            @Override
            public void onClick(e_2 adData) {
                if (mCurrentListener != null) {
                    mCurrentListener.adviewClick(BdNativeAd.this);
                }
            }
        };
    }

    @Override
    public void loadAds(){
        // With no network, nothing is requested and no callback fires.
        if(mCurrentNativeAd != null && NetworkUtil.isNetworkConnected(mCtx)){
            mCurrentNativeAd.a(listener);
            mCurrentNativeAd.c();
        }
    }

    @Override
    public void destoryAdView(){
        if(mCurrentNativeAd != null){
            mCurrentNativeAd.d();
            mCurrentNativeAd = null;
            // mCurrentListener is cleared only when a loader existed. Instances built through
            // setNativeAd keep theirs.
            mCurrentListener = null;
        }
        if(mNativeAd != null){
            mNativeAd.g();
        }
    }

    @Override
    public String getTitle(){
        // If neither mNativeAd nor mCurrentNativeAd is set, this throws NullPointerException. The
        // same holds for the other getters.
        return mNativeAd!=null?mNativeAd.f():mCurrentNativeAd.e();
    }

    @Override
    public String getTextBody() {
        return mNativeAd!=null?mNativeAd.e(): mCurrentNativeAd.f();
    }

    @Override
    public String getButton() {
        return mNativeAd!=null?mNativeAd.d():mCurrentNativeAd.i();
    }

    @Override
    public void displayImageIcon(ImageView imgView) {
        if (mNativeAd != null){
            imageLoader.displayImage(mNativeAd.c(), imgView);
        } else {
            imageLoader.displayImage(mCurrentNativeAd.g(), imgView);
        }
    }

    @Override
    public void displayBigImage(ImageView imgView) {
        if (mNativeAd != null){
            imageLoader.displayImage(mNativeAd.b(), imgView);
        } else {
            imageLoader.displayImage(mCurrentNativeAd.h(), imgView);
        }
    }

    @Override
    public void setMediaView(LinearLayout layout) {
        // Old content is removed first, so repeated calls leave exactly one image in the layout.
        layout.removeAllViews();
        ImageView bigImgView = new ImageView(mCtx);
        bigImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bigImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mNativeAd != null){
            imageLoader.displayImage(mNativeAd.b(), bigImgView);
        } else {
            imageLoader.displayImage(mCurrentNativeAd.h(), bigImgView);
        }
        layout.addView(bigImgView);
    }

    @Override
    public void registerViewGroup(View viewGrp) {
        // Exceptions from binding the view are printed and swallowed so the layout is still shown.
        try{
            if (mNativeAd != null){
                mNativeAd.a(viewGrp);
            } else {
                mCurrentNativeAd.a(viewGrp);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void displayAdChoicesIcon(ImageView iconImageView) {
        iconImageView.setImageResource(R.drawable.ad_choice);
    }

}

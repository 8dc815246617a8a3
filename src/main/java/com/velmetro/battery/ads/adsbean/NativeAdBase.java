/*
 * Base for native ad wrappers. It holds the context, placement id, listener and the load-time
 * bookkeeping used for expiry, and gives empty defaults that the SDK-specific subclasses override.
 * The static factories pick FbNativeAd or BdNativeAd by ad type, or build a CompositeAd for a
 * batch. Callers ask isExpire whether to reload, and it restarts the clock when it reports expiry.
 */
package com.velmetro.battery.ads.adsbean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.ads.NativeAdViewManager;

import java.util.Calendar;

/*
*  原生广告基类
*
* */
public class NativeAdBase {
    protected Context mCtx;
    /**
     * Milliseconds of the last load; it stays 0 until a load or setNativeAd, so the first isExpire
     * on a fresh object returns true for any interval shorter than the current epoch time.
     */
    protected long mLastLoadTime = 0;
    /**
     * Reload interval in milliseconds, compared against the age of the last load.
     */
    protected long mIntervalTime = 0;
    protected String mAdViewId;
    protected boolean mIsLoadSuccess = false;
    protected int mAdType = 0;
    protected int mListCount = 0;
    protected IAdViewCallBackListener mCurrentListener = null;

    public NativeAdBase(Context ctx, int adType, IAdViewCallBackListener l, String viewId, long intervalTime){
        mIntervalTime = intervalTime;
        mCtx = ctx;
        mAdViewId = viewId;
        mLastLoadTime = 0;
        mIsLoadSuccess = false;
        mCurrentListener = l;
        mAdType = adType;
    }


    /*
    *  创建一个原生广告对象
     * @param adType  1 = Facebook, 2 = 百度(DU)
    * */
    public static NativeAdBase createAds(Context ctx, int adType, IAdViewCallBackListener listener, String viewId, long intervalTime){
        // Stays null, and null is returned, for an ad type matching neither case.
        NativeAdBase nativeAd = null;
        switch (adType){
            case NativeAdViewManager.LOADFACEBOOK:{
                nativeAd = new FbNativeAd(ctx, adType, listener, viewId, intervalTime);
                break;
            }
            case NativeAdViewManager.LOADBAIDU:{
                nativeAd = new BdNativeAd(ctx, adType, listener, viewId, intervalTime);
                break;
            }
        }
        return nativeAd;
    }

    public static NativeAdBase createCompositeAds(Context ctx, int adType, int count, IAdViewCallBackListener listener, String viewId, long intervalTime){
        return new CompositeAd(ctx, adType, listener, viewId, intervalTime, count);
    }

    public IAdViewCallBackListener getCurrentListener() {
        return mCurrentListener;
    }

    public void setCurrentListener(IAdViewCallBackListener currentListener) {
        mCurrentListener = currentListener;
    }

    public void setIntervalTime(long mIntervalTime) {
        this.mIntervalTime = mIntervalTime;
    }

    public long getIntervalTime() {
        return mIntervalTime;
    }

    /**
     * Example: with a 60000 ms interval the last load time becomes now minus 45000, so isExpire
     * turns true after 15000 more ms; worked through, the wait is 15 s for any interval.
     */
    public void resetLastTime(){
        //把上次加载时间前移，使15秒后到期
        mLastLoadTime = Calendar.getInstance().getTimeInMillis() - (mIntervalTime - 15*1000);
    }

    /*判断是否过期*/
    public boolean isExpire(){
        // The comparison is strict, so an age equal to the interval is not yet expired; on expiry
        // the clock restarts, so of two back-to-back calls only the first returns true.
        long nowTime = Calendar.getInstance().getTimeInMillis();
        if (nowTime - mLastLoadTime > mIntervalTime){
            mLastLoadTime = nowTime;
            return true;
        }
        return false;
    }

    public int getListCount(){
        return mListCount;
    }

    /**
     * No-op defaults below let callers treat any subclass through this type; the text getters
     * return empty strings.
     */
    public void destoryAdView() {}

    public void loadAds(){}

    public boolean isLoadSuccess() {
        return mIsLoadSuccess;
    }

    public void updateAdsUI(){}

    public void updateAdsListener(NativeAdBase newNativeAds){}


    //布局数据
    public String getTitle(){ return "";}
    public String getButton(){ return "";}
    public String getTextBody(){ return "";}

    //显示图标
    public void displayImageIcon(ImageView imgView){}
    //显示大图
    public void displayBigImage(ImageView imgView){}
    public void setMediaView(LinearLayout layout) {}

    public void registerViewGroup(View viewGrp){}

    /**
     * Only CompositeAd holds children; single ads return null.
     */
    public NativeAdBase getNativeAdByIndex(int index){
        return null;
    }

    public void displayAdChoicesIcon(ImageView iconImageView) {

    }
}

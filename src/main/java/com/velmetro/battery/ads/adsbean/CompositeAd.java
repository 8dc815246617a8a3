/*
 * Loads a batch of native ads through one list manager, chosen by mAdType. Each ad in the batch is
 * stored as a child FbNativeAd or BdNativeAd in mAllNativeAds, keyed by its position 0, 1, 2 and
 * so on. The constructor creates the manager and its listener; loadAds sends the request, and the
 * listener fills the map and reports the composite to mCurrentListener. Callers fetch children
 * with getNativeAdByIndex and give each one its own listener. updateAdsListener copies those
 * listeners onto a newer CompositeAd, and updateAdsUI re-notifies them.
 */
package com.velmetro.battery.ads.adsbean;

import android.content.Context;
import android.util.Log;

import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.ads.NativeAdViewManager;
import com.velmetro.battery.util.ui.NetworkUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
*  通过一种广告源，在内部实现 获取多个原生广告数据来分类显示
*
* */
public class CompositeAd extends NativeAdBase{
    static final String TAG = CompositeAd.class.getSimpleName();
    /**
     * Children keyed by batch position; a key can be missing after removeNativeAdBaseByIndex or
     * when the DU list is shorter than requested.
     */
    HashMap<Integer,NativeAdBase> mAllNativeAds = new HashMap<>();

    /**
     * At most one of the two managers is created, matching mAdType; the other stays null.
     */
    NativeAdsManager mFBNativeManager = null;
    private DuNativeAdsManager mDuNativeManager = null;

    public CompositeAd(Context ctx, int adType, IAdViewCallBackListener l, String viewId, long intervalTime, int count){
        super(ctx, adType, l, viewId, intervalTime);
        // Requested batch size, which updateAdsListener uses as the range of positions it walks.
        mListCount = count;

        initAllNativeAds(count);

    }

    /**
     * An ad type matching neither case leaves both managers null, so loadAds sends no request.
     */
    public void initAllNativeAds(final int count){
        switch (mAdType){
            case NativeAdViewManager.LOADFACEBOOK:
                mFBNativeManager = new NativeAdsManager(mCtx,mAdViewId, count);
                mFBNativeManager.setListener(new NativeAdsManager.Listener() {

                    @Override
                    public void onAdsLoaded() {
                        // Takes count ads from the manager in order, so a count of 3 fills keys 0,
                        // 1 and 2 and replaces the children of any earlier batch at those keys.
                        for(int i=0; i<count; i++){
                            com.facebook.ads.NativeAd newnad = mFBNativeManager.nextNativeAd();
                            // Uses the constructor that creates no ad of its own. The data comes
                            // from setNativeAd.
                            FbNativeAd nativeAd = new FbNativeAd(mCtx, mAdType, mAdViewId, mIntervalTime);
                            nativeAd.setNativeAd(newnad);
                            mAllNativeAds.put(i, nativeAd);
                        }
                        // The composite's own load time restarts, so isExpire on it measures from
                        // the arrival of this batch.
                        mLastLoadTime = Calendar.getInstance().getTimeInMillis();
                        if (mCurrentListener != null){
                            mCurrentListener.adviewLoad(CompositeAd.this);
                        }

                    }

                    @Override
                    public void onAdError(AdError error) {
                        if (mCurrentListener != null){
                            mCurrentListener.adviewLoadError(CompositeAd.this);
                        }
                    }
                });

                break;
            case NativeAdViewManager.LOADBAIDU:
                Log.d(TAG, "initAllNativeAds: LOADBAIDU");
                mDuNativeManager = new DuNativeAdsManager(mCtx, Integer.valueOf(mAdViewId), count);

                AdListArrivalListener listener = new AdListArrivalListener() {
                    @Override
                    public void onAdLoaded(List<com.duapps.ad.entity.strategy.NativeAd> nativeAds) { // 原生广告加载成功回调
                        Log.d(TAG, "initAllNativeAds: onAdLoaded");
                        // Iterates over the list the SDK delivered, so a list of two fills only
                        // keys 0 and 1 even when more were requested.
                        for (int i = 0; i < nativeAds.size(); i++) {
                            com.duapps.ad.entity.strategy.NativeAd baidunad = nativeAds.get(i);
                            // Children use the four-argument BdNativeAd constructor, which creates
                            // no DuNativeAd of its own.
                            BdNativeAd nativeAd = new BdNativeAd(mCtx,mAdType, mAdViewId, mIntervalTime);
                            nativeAd.setNativeAd(baidunad);
                            mAllNativeAds.put(i, nativeAd);
                        }
                        mLastLoadTime = Calendar.getInstance().getTimeInMillis();
                        if(mCurrentListener != null){
                            mCurrentListener.adviewLoad(CompositeAd.this);
                        }

                    }
                    @Override
                    public void onAdError(com.duapps.ad.AdError error) {// 原生广告加载失败回调
                        if (mCurrentListener != null){
                            mCurrentListener.adviewLoadError(CompositeAd.this);
                        }
                    }
                };
                mDuNativeManager.setListener(listener);//设置广告加载回调接口
                break;
        }
    }

    @Override
    public void loadAds(){
        // Offline calls do nothing and leave the load time untouched.
        if (NetworkUtil.isNetworkConnected(mCtx)){
            if (mFBNativeManager != null){
                mFBNativeManager.loadAds();
            }
            if (mDuNativeManager != null){
                mDuNativeManager.load();
            }
            // The load time is set when the request goes out and again when the batch arrives, so
            // a request still in flight counts as fresh.
            mLastLoadTime = Calendar.getInstance().getTimeInMillis();
        }
    }


    @Override
    public NativeAdBase getNativeAdByIndex(int index){
        // Returns null for an index that is not a key, such as one that has been removed.
        if (!mAllNativeAds.containsKey(index))
            return null;
        return mAllNativeAds.get(index);
    }

    /**
     * Once a key is removed, getNativeAdByIndex returns null for it and updateAdsListener skips
     * that position.
     */
    public void removeNativeAdBaseByIndex(int index){
        if (mAllNativeAds != null)
            mAllNativeAds.remove(index);
    }

    /**
     * Re-announces each stored child to its own listener so the bound views can redraw from its
     * data; children without a listener are skipped.
     */
    @Override
    public void updateAdsUI(){
        Iterator<Map.Entry<Integer, NativeAdBase>> iter = mAllNativeAds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, NativeAdBase> entry = iter.next();
            NativeAdBase nativeAd = entry.getValue();
            IAdViewCallBackListener listener = nativeAd.getCurrentListener();
            if (listener != null){
                listener.adviewLoad(nativeAd);
            }
        }
    }

    /**
     * The argument must be a CompositeAd or the cast throws ClassCastException.
     */
    @Override
    public void updateAdsListener(NativeAdBase newNativeAds){
        CompositeAd newCompositeAds = (CompositeAd)newNativeAds;
        // Moves each child's listener onto the child at the same position in the new batch, so
        // views keep receiving callbacks after a reload; a position missing on either side is
        // skipped.
        for (int i=0; i<getListCount(); i++){
            NativeAdBase nativeAdBase = getNativeAdByIndex(i);
            NativeAdBase newNativeAdBase = newCompositeAds.getNativeAdByIndex(i);
            if (nativeAdBase != null && newNativeAdBase != null){
                IAdViewCallBackListener listener = nativeAdBase.getCurrentListener();
                newNativeAdBase.setCurrentListener(listener);
            }
        }
    }

    /**
     * Children are destroyed before the map is cleared, so each underlying SDK ad is released.
     */
    @Override
    public void destoryAdView(){
        Iterator<Map.Entry<Integer, NativeAdBase>> iter = mAllNativeAds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, NativeAdBase> entry = iter.next();
            NativeAdBase nativeAd = entry.getValue();
            nativeAd.destoryAdView();
        }
        mAllNativeAds.clear();

        // Detaching the listeners stops a late batch from refilling the cleared map or notifying
        // the caller.
        if (mFBNativeManager != null){
            mFBNativeManager.setListener(null);
        }
        if (mDuNativeManager != null){
            mDuNativeManager.setListener(null);
            mDuNativeManager.destroy();
            mDuNativeManager = null;
        }
    }

    @Override
    public void setIntervalTime(long intervalTime){
        Iterator<Map.Entry<Integer, NativeAdBase>> iter = mAllNativeAds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, NativeAdBase> entry = iter.next();
            NativeAdBase nativeAd = entry.getValue();
            nativeAd.setIntervalTime(intervalTime);
        }

        mIntervalTime = intervalTime;
    }
}

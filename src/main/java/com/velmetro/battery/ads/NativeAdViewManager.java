/*
 * Keeps a per-placement cache of loaded native ads, plus a config map from each fb_id to its cache
 * interval and its matching du_id. init loads the stored or built-in config into allCacheTimes,
 * picks the ad network, may start DuAdNetwork, and registers a time receiver. That receiver
 * refetches the config from cacheTimeUrl once the update interval has passed. All ad creation goes
 * through createSingleNativeAdBase or createNewCompositeAd. These use loadingMaps so that no
 * second request starts for an ID that is already loading, and their callbacks move each finished
 * ad into allNativeAdBaseMaps, destroying the one it replaces. Every path that creates an ad
 * returns early while LOADBAIDU is selected but DuAdNetwork has not been initialized.
 */
package com.velmetro.battery.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import com.duapps.ad.base.DuAdNetwork;
import com.google.gson.Gson;
import com.velmetro.battery.BatteryApplication;
import com.velmetro.battery.adutil.FacebookInstallChecker;
import com.velmetro.battery.ads.adsbean.NativeAdBase;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.NetworkUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide instance through getInstance. init must run before any other method,
 * since every method relies on context, sharePre and the resolved currentAdType.
 */
public class NativeAdViewManager {
    /**
     * Ad type values passed to init and on to the NativeAdBase factories; AUTOTYPE is not kept
     * after init, because judgeLoadAdType replaces it with LOADFACEBOOK or LOADBAIDU.
     */
    public static final int LOADFACEBOOK = 1;//facebook
    public static final int LOADBAIDU = 2;//百度
    //同时支持FB和百度时设为自动判断
    public static final int AUTOTYPE = 0;

    static final String TAG = NativeAdViewManager.class.getSimpleName();
    //百度广告位
    private static final String kDU_ID = "du_id";
    //FaceBook广告位
    private static final String kFB_ID = "fb_id";
    //缓存时间
    private static final String kCACHE_TIME = "cache_time";
    private static final String kALL_ADS_ID_CACHETIME = "AdViewId";


    private static NativeAdViewManager instance = null;
    //用于存储fb的ID和广告更新时间
    private static final String CACHETIME_SHAREPRE = "sharePreferences_cachetime";
    /**
     * Static, keyed by fb_id and shared by every instance. Entries are overwritten on each config
     * load and never removed. Synchronized, since the config fetch writes it on the HTTP thread.
     */
    static Map<String, AdCacheNode> allCacheTimes = Collections.synchronizedMap(new HashMap<String, AdCacheNode>());
    /**
     * Set by init and used for every ad creation, preference read and network check.
     */
    Context context;
    /**
     * Ads that finished loading, keyed by the fb_id the caller passed; a load callback replaces an
     * existing entry and destroys the old one first.
     */
    HashMap<String, NativeAdBase> allNativeAdBaseMaps = new HashMap<>();
    /**
     * Ads whose request is in flight, keyed like allNativeAdBaseMaps; an entry is added just
     * before loadAds and removed in the load and error callbacks, so a present key means "do not
     * start another request".
     */
    HashMap<String, NativeAdBase> loadingMaps = new HashMap<>();
    /**
     * Holds the raw config JSON and the update interval from the server; the receiver opens the
     * same preferences file to read that interval.
     */
    SharedPreferences sharePre;
    /**
     * After init this is LOADFACEBOOK or LOADBAIDU when AUTOTYPE was passed; any other value is
     * stored as given.
     */
    int currentAdType = AUTOTYPE;

    /**
     * Creates the instance lazily on first call and returns the same one afterwards.
     */
    public static NativeAdViewManager getInstance() {
        if (instance == null) {
            instance = new NativeAdViewManager();
        }
        return instance;
    }

    //缓存的广告配置JSON
    private static final String CACHETIME_KEY = "allads_cachetime";

    private static final String CACHETIME_UPDATETIME_FROMSERVICE = "update_time_from_service";
    private static final String CACHETIME_UPDATETIME_LASTTIME = "update_adscache_lasttime";
    private static final String kUPDATE_CACHETIME = "updateCacheTime";
    /**
     * Fallback config refresh interval of two hours (7,200,000 ms), used until a server response
     * stores a positive updateCacheTime.
     */
    private static final long UPDATE_ADCACHETIME_DEFAULT = DateUtils.HOUR_IN_MILLIS * 2;

    private UpdateIntervalTimeReceiver updateIntervalTimeReceiver;
    /**
     * Empty or null disables all config fetches in updateAllAdsCacheTime.
     */
    private String cacheTimeUrl = null;

    public void init(Context context, int currentAdType, String cacheTimeUrl) {
        this.context = context;
        this.sharePre = context.getSharedPreferences(CACHETIME_SHAREPRE, Context.MODE_PRIVATE);
        this.updateIntervalTimeReceiver = new UpdateIntervalTimeReceiver();
        this.currentAdType = currentAdType;
        this.cacheTimeUrl = cacheTimeUrl;
        // The order matters: allCacheTimes must be filled before judgeLoadAdType, because
        // DuAdNetwork is only initialized when the map is non-empty, and idToDU builds its
        // argument from it; registerReceiver comes last so that it sees the resolved
        // currentAdType.
        initAndUpdateCacheTime();
        judgeLoadAdType(currentAdType);
        registerReceiver();
    }

    /**
     * Written from the HTTP callback thread as well as from init; volatile makes that write
     * visible to the threads that call the loading methods.
     */
    volatile boolean isInitBaDu = false;

    /**
     * With AUTOTYPE the result depends on FacebookInstallChecker: installed gives LOADFACEBOOK,
     * otherwise LOADBAIDU. DuAdNetwork is started here only when LOADBAIDU is chosen and a config
     * is already loaded; if not, updateAllAdsCacheTime starts it after a successful fetch.
     */
    private void judgeLoadAdType(int currentAdType) {
        //仅在需要加载百度广告且已有广告ID配置时才初始化百度广告
        if (currentAdType == AUTOTYPE) {
            if (FacebookInstallChecker.isFacebookInstalled(context)) {
                this.currentAdType = LOADFACEBOOK;
            } else {
                this.currentAdType = LOADBAIDU;
                if (allCacheTimes.size() > 0) {
                    isInitBaDu = true;
                    DuAdNetwork.init(context, idToDU());
                }
            }
        } else {//传入参数1 使用Facebook广告 2 为百度广告
            this.currentAdType = currentAdType;
            if (this.currentAdType == LOADBAIDU && allCacheTimes.size() > 0) {
                isInitBaDu = true;
                DuAdNetwork.init(context, idToDU());
                Log.d(TAG, "judgeLoadAdType: DuAdNetwork.init");
            }
        }
    }

    private void registerReceiver() {
        // When the du network is needed but not yet initialized, a fetch is started at once
        // instead of waiting for the first qualifying time tick.
        if (currentAdType == LOADBAIDU && !isInitBaDu) {
            updateAllAdsCacheTime();
        }

        // ACTION_TIME_TICK arrives once a minute, and the two change actions cover clock or zone
        // changes; each only triggers checkIntervalTime, which decides whether to fetch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(updateIntervalTimeReceiver, intentFilter);

    }

    /**
     * Starts at 0, so the first broadcast after registration always finds a gap larger than the
     * interval and fetches.
     */
    long lastUpdateTime = 0;

    /**
     * Fetches the config asynchronously; on failure nothing changes and the old config stays in
     * use. On success it updates allCacheTimes, the intervals of cached ads, the stored refresh
     * interval and the saved JSON, and may late-initialize DuAdNetwork.
     */
    public void updateAllAdsCacheTime() {
        if (!NetworkUtil.isNetworkAvailable(context) || null == cacheTimeUrl || cacheTimeUrl.length() == 0) {
            return;
        }
        // FORCE_NETWORK skips the HTTP cache, so each refresh asks the server for a new copy.
        Request request = new Request.Builder().url(cacheTimeUrl).cacheControl(CacheControl.FORCE_NETWORK).build();
        BatteryApplication.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                Gson gson = new Gson();
                try {
                    String content = response.body().string();
                    Log.i(TAG, content);
                    AdCacheResponse adCacheRes = gson.fromJson(content, AdCacheResponse.class);
                    if (adCacheRes != null) {
                        List<AdViewId> allIds = adCacheRes.getAdViewIds();
                        if (allIds != null && allIds.size() > 0) {
                            for (AdViewId idNode : allIds) {
                                String adID = idNode.getFb_id();
                                int cacheTime = idNode.getCache_time();
                                String duID = idNode.getDu_id();
                                // The server sends cache_time in seconds, and the node stores
                                // milliseconds; for example 1200 becomes 1,200,000 ms, twenty
                                // minutes. A later entry with the same fb_id replaces an earlier
                                // one.
                                AdCacheNode node = new AdCacheNode(adID, duID, ((long) cacheTime) * DateUtils.SECOND_IN_MILLIS);
                                allCacheTimes.put(adID, node);
                                NativeAdBase adView = allNativeAdBaseMaps.get(adID);
                                // An interval of -1 marks an ad that was preloaded by
                                // cacheNativeAd and has not been handed out yet; it is left alone
                                // so that getOrCreateNativeAdViewByID sets it on first use.
                                if (adView != null && adView.getIntervalTime() != -1L) {
                                    adView.setIntervalTime(((long) cacheTime) * DateUtils.SECOND_IN_MILLIS);
                                }
                                //插屏广告的展示间隔单独保存
                                if ("YOUR_FB_PLACEMENT_ID_INTERSTITIAL".equals(adID)) {
                                    SettingsPrefs.setInterstitialInterval(context, (long) (cacheTime * 1000));
                                }
                            }
                        }
                        int updateCacheTime = adCacheRes.getUpdateCacheTime();
                        // Zero or a missing value leaves the previously stored interval, or the
                        // two-hour default, in effect; 3600 would be stored as 3,600,000 ms.
                        if (updateCacheTime > 0) {
                            sharePre.edit().putLong(CACHETIME_UPDATETIME_FROMSERVICE, ((long) updateCacheTime) * DateUtils.SECOND_IN_MILLIS).apply();
                        }
                        // The whole body is saved, even when it had no IDs, and becomes the config
                        // read by initAndUpdateCacheTime on the next init.
                        saveCacheTimeMaps(content);
                        // Covers the case where init ran without a usable config, so the du
                        // network could not start then.
                        if (allCacheTimes.size() > 0 && !isInitBaDu && currentAdType == LOADBAIDU) {
                            Log.d(TAG, "updateAllAdsCacheTime: DuAdNetwork.init");
                            DuAdNetwork.init(context, idToDU());
                            isInitBaDu = true;
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the saved JSON, or the built-in default, into allCacheTimes at startup. Any error,
     * including a missing AdViewIds list, is swallowed, and entries already added stay. The
     * server's updateCacheTime in that JSON is not read here.
     */
    private void initAndUpdateCacheTime() {
        try {
            String content = getCacheMaps();
            if (!TextUtils.isEmpty(content)) {
                Gson gson = new Gson();
                AdCacheResponse adCacheRes = gson.fromJson(content, AdCacheResponse.class);
                if (adCacheRes != null) {
                    List<AdViewId> allIds = adCacheRes.getAdViewIds();
                    for (AdViewId idNode : allIds) {
                        String adID = idNode.getFb_id();
                        int cacheTime = idNode.getCache_time();
                        String duID = idNode.getDu_id();
                        AdCacheNode node = new AdCacheNode(adID, duID, ((long) cacheTime * DateUtils.SECOND_IN_MILLIS));
                        allCacheTimes.put(adID, node);
                        NativeAdBase adView = allNativeAdBaseMaps.get(adID);
                        if (adView != null && adView.getIntervalTime() != -1L) {
                            adView.setIntervalTime(((long) cacheTime * DateUtils.SECOND_IN_MILLIS));
                        }
                    }
                }
                Log.d(TAG, "initAndUpdateCacheTime: " + allCacheTimes.size());
            }
        } catch (Exception e) {

        }
    }

    //判断是否已经有数据加载好或者正在加载
    public boolean isCacheAds(String adID) {
        // Returns true when an ad for this ID is either loaded or still loading, so callers can
        // skip a preload.
        NativeAdBase nativeAdBase = allNativeAdBaseMaps.get(adID);
        if (nativeAdBase != null) {
            return true;
        } else {
            nativeAdBase = loadingMaps.get(adID);
            if (nativeAdBase != null) {
                return true;
            }
        }
        return false;
    }

    //提前初始化广告数据
    public void cacheNativeAd(final String adID) {
        // Preloads a single ad without a listener. It does nothing when the ID is already loaded
        // or loading, or when the du network is required but not initialized.
        if (currentAdType == LOADBAIDU && !isInitBaDu) {
            return;
        }
        NativeAdBase nativeAdBase = allNativeAdBaseMaps.get(adID);
        if (nativeAdBase == null) {
            Log.d(TAG, "cacheNativeAd: " + adID);
            NativeAdBase mLoadAdView = loadingMaps.get(adID);
            if (mLoadAdView == null) {
                Log.d(TAG, "cacheNativeAd: Filter " + adID);

                // The interval is created as -1, meaning "not yet set";
                // getOrCreateNativeAdViewByID replaces it with the configured value the first time
                // the ad is requested.
                mLoadAdView = NativeAdBase.createAds(context,currentAdType, new IAdViewCallBackListener() {
                    @Override
                    public void adviewLoad(NativeAdBase adBase) {
                        // Replaces a loaded ad that arrived while this one was loading, destroying
                        // the old one first so two live views never share one key.
                        NativeAdBase mAdBase = allNativeAdBaseMaps.get(adID);
                        if (mAdBase != null) {
                            mAdBase.destoryAdView();
                            allNativeAdBaseMaps.remove(adID);
                        }
                        allNativeAdBaseMaps.put(adID, adBase);
                        loadingMaps.remove(adID);
                    }

                    @Override
                    public void adviewLoadError(NativeAdBase adBase) {
                        Log.d(TAG, "adviewLoadError: " + adID);
                        loadingMaps.remove(adID);
                    }

                    @Override
                    public void adviewClick(NativeAdBase adBase) {

                    }
                }, getAdsID(adID), -1);
                if (mLoadAdView != null) {
                    loadingMaps.put(adID, mLoadAdView);
                    mLoadAdView.loadAds();
                }
            }
        }
    }

    /**
     * Calls the listener at once, on the calling thread, with a cached composite that has not
     * expired; otherwise it starts a new composite load, and the listener is called from that
     * load's callback.
     */
    public void cacheCompositeAds(String adID, int adCount, long spaceTime, IAdViewCallBackListener listener) {
        NativeAdBase adCompositeNativeAd = allNativeAdBaseMaps.get(adID);
        // An expired composite is not reused here, but it stays in allNativeAdBaseMaps until its
        // replacement finishes loading.
        if (adCompositeNativeAd != null && !adCompositeNativeAd.isExpire()) {
            if (listener != null) listener.adviewLoad(adCompositeNativeAd);
        } else {
            createNewCompositeAd(context, adID, listener, adCount, spaceTime);
        }
    }

    /**
     * Refreshes only a composite that is already cached and not being replaced. An expired one is
     * reloaded with the same list count and interval, and the new ad's UI is updated on load.
     * Otherwise the cached one's UI is updated in place.
     */
    public void updateCompositeAds(String adID) {
        NativeAdBase adCompositeNativeAd = allNativeAdBaseMaps.get(adID);
        if (adCompositeNativeAd != null) {
            Log.d(TAG, "updateCompositeAds: " + adID);
            final NativeAdBase mLoadAdView = loadingMaps.get(adID);
            if (mLoadAdView == null) {
                Log.d(TAG, "updateCompositeAds: Filter " + adID);
                if (adCompositeNativeAd.isExpire()) {
                    createNewCompositeAd(context, adID, new IAdViewCallBackListener() {
                        @Override
                        public void adviewLoad(NativeAdBase adBase) {
                            adBase.updateAdsUI();
                        }

                        @Override
                        public void adviewLoadError(NativeAdBase adBase) {

                        }

                        @Override
                        public void adviewClick(NativeAdBase adBase) {

                        }
                    }, adCompositeNativeAd.getListCount(), adCompositeNativeAd.getIntervalTime());
                } else {
                    adCompositeNativeAd.updateAdsUI();
                }

            }
        }
    }

    /**
     * 提前初始化多个广告的合集，用于列表展示
     *
     * @param adID      广告id
     * @param listener  监听
     * @param adCount   需要的广告数
     * @param spaceTime 间隔时间
     */
    private void createNewCompositeAd(final Context context, final String adID, final IAdViewCallBackListener listener, int adCount, long spaceTime) {
        // The spaceTime argument is only a fallback: when the ID has a config entry, its cacheTime
        // overrides it.
        if (currentAdType == LOADBAIDU && !isInitBaDu) {
            return;
        }

        if (allCacheTimes.get(adID) != null) {
            spaceTime = allCacheTimes.get(adID).cacheTime;
        }
        Log.d(TAG, "createNewCompositeAd: " + adID);
        // An ID that is already loading is ignored, and the listener of this call is then never
        // invoked.
        final NativeAdBase adCompositeNativeAd = loadingMaps.get(adID);
        if (adCompositeNativeAd == null) {
            Log.d(TAG, "createNewCompositeAd: Filter " + adID);
            NativeAdBase mLoadAdView = NativeAdBase.createCompositeAds(context,currentAdType, adCount, new IAdViewCallBackListener() {
                @Override
                public void adviewLoad(NativeAdBase adBase) {
                    NativeAdBase mCompositeNative = allNativeAdBaseMaps.get(adID);
                    if (mCompositeNative != null) {
                        // The new composite takes over the listener state of the one it replaces,
                        // through updateAdsListener, before the old one is destroyed and removed.
                        mCompositeNative.updateAdsListener(adBase);
                        mCompositeNative.destoryAdView();
                        allNativeAdBaseMaps.remove(adID);
                    }
                    allNativeAdBaseMaps.put(adID, adBase);
                    loadingMaps.remove(adID);
                    if (listener != null) listener.adviewLoad(adBase);
                }

                @Override
                public void adviewLoadError(NativeAdBase adBase) {
                    // The failed load leaves the old composite in place and calls resetLastTime on
                    // it before the caller's listener hears of the error.
                    NativeAdBase mCompositeNative = allNativeAdBaseMaps.get(adID);
                    if (mCompositeNative != null) {
                        mCompositeNative.resetLastTime();
                    }
                    Log.d(TAG, "adviewLoadError: " + adID);
                    loadingMaps.remove(adID);
                    if (listener != null) listener.adviewLoadError(adBase);
                }

                @Override
                public void adviewClick(NativeAdBase adBase) {

                }
            }, getAdsID(adID), spaceTime);
            if (mLoadAdView != null) {
                loadingMaps.put(adID, mLoadAdView);
                mLoadAdView.loadAds();
            }

        }

    }

    /**
     * 获取一个NativeAdViewbase并加载广告
     *
     * @param index    索引项为-1时，表示获取单个NativeAdview,其他情况为获取数组中的某一项
     */
    public NativeAdBase getOrCreateNativeAdViewByID(final String adID, int index, final IAdViewCallBackListener listener, long spaceTime, boolean cacheJson) {

        // Returns null when the du network is required but not initialized, and for a composite ID
        // that has nothing cached. An index of -1 selects a single ad; any other index picks one
        // item from a cached composite.
        NativeAdBase nativeAdBase = null;
        CurrentLoadType currentLoadType = index == -1 ? CurrentLoadType.SingleNativeBase : CurrentLoadType.CompositeNativeAd;
        if (currentAdType == LOADBAIDU && !isInitBaDu) {
            return nativeAdBase;
        }
        switch (currentLoadType) {
            case SingleNativeBase:

                nativeAdBase = allNativeAdBaseMaps.get(adID);
                if (nativeAdBase != null) {
                    //尚未设置缓存时间时先设置，已过期则重新加载
                    if (nativeAdBase.getIntervalTime() == -1L) {
                        // The first request for an ad preloaded with interval -1 gives it the
                        // configured interval, or spaceTime when the ID has no config entry.
                        long cacheTime = spaceTime;
                        if (allCacheTimes.get(adID) != null) {
                            cacheTime = allCacheTimes.get(adID).cacheTime;
                        }
                        nativeAdBase.setIntervalTime(cacheTime);
                    } else if (nativeAdBase.isExpire()) {
                        // The expired ad is still returned by this call while the replacement
                        // loads in the background; the replacement takes its place in the map only
                        // once it loads and cacheJson is true.
                        createSingleNativeAdBase(adID, cacheJson, spaceTime, listener);
                    }
                } else {
                    return createSingleNativeAdBase(adID, cacheJson, spaceTime, listener);
                }
                break;
            case CompositeNativeAd:
                // The composite's interval is reset on every call, from config or spaceTime, and
                // the chosen item gets this call's listener.
                NativeAdBase compositeNativeAd = allNativeAdBaseMaps.get(adID);
                if (compositeNativeAd != null) {
                    long cacheTime = spaceTime;
                    if (allCacheTimes.get(adID) != null) {
                        cacheTime = allCacheTimes.get(adID).cacheTime;
                    }
                    compositeNativeAd.setIntervalTime(cacheTime);
                    nativeAdBase = compositeNativeAd.getNativeAdByIndex(index);
                    if (nativeAdBase != null)
                        nativeAdBase.setCurrentListener(listener);
                }
                break;
        }
        return nativeAdBase;
    }

    /**
     * Does nothing while a load for the ID is in flight. A composite can only be reloaded when one
     * is cached, since its list count is taken from it.
     */
    public void reloadAd(String adID, int index, IAdViewCallBackListener listener, long spaceTime, boolean cacheJson) {
        NativeAdBase mloadAdView = loadingMaps.get(adID);
        if (mloadAdView == null) {
            if (index == -1) {
                createSingleNativeAdBase(adID, cacheJson, spaceTime, listener);
            } else {
                NativeAdBase compositeNativeAd = allNativeAdBaseMaps.get(adID);
                if (compositeNativeAd != null)
                    createNewCompositeAd(context, adID, listener, compositeNativeAd.getListCount(), spaceTime);
            }
        }
    }

    /**
     * Returns the new pending ad, or the one already loading for this ID (without attaching this
     * listener), or null when the du network is not ready or createAds gives none.
     */
    private NativeAdBase createSingleNativeAdBase(final String adID, final boolean cacheJson, long spaceTime, final IAdViewCallBackListener listener) {
        if (currentAdType == LOADBAIDU && !isInitBaDu) {
            return null;
        }
        long cacheTime = spaceTime;
        if (allCacheTimes.get(adID) != null) {
            cacheTime = allCacheTimes.get(adID).cacheTime;
        }
        Log.d(TAG, "createSingleNativeAdBase: " + adID);
        NativeAdBase mLoadAdView = loadingMaps.get(adID);
        if (mLoadAdView == null) {
            Log.d(TAG, "createSingleNativeAdBase: filter " + adID);
            mLoadAdView = NativeAdBase.createAds(context,currentAdType, new IAdViewCallBackListener() {
                @Override
                public void adviewLoad(NativeAdBase adBase) {
                    // With cacheJson false the loaded ad goes only to the listener and is never
                    // stored, so a later request creates a new one.
                    if (cacheJson) {
                        NativeAdBase mAdBase = allNativeAdBaseMaps.get(adID);
                        if (mAdBase != null) {
                            mAdBase.destoryAdView();
                            allNativeAdBaseMaps.remove(adID);
                        }
                        allNativeAdBaseMaps.put(adID, adBase);
                    }
                    loadingMaps.remove(adID);

                    if (listener != null) listener.adviewLoad(adBase);
                }

                @Override
                public void adviewLoadError(NativeAdBase adBase) {
                    NativeAdBase mCompositeNative = allNativeAdBaseMaps.get(adID);
                    if (mCompositeNative != null) {
                        mCompositeNative.resetLastTime();
                    }
                    Log.d(TAG, "adviewLoadError: " + adID);
                    loadingMaps.remove(adID);
                    if (listener != null) listener.adviewLoadError(adBase);
                }

                @Override
                public void adviewClick(NativeAdBase adBase) {

                }
            }, getAdsID(adID), cacheTime);
            if (mLoadAdView != null) {
                loadingMaps.put(adID, mLoadAdView);
                mLoadAdView.loadAds();
            }
        }
        return mLoadAdView;
    }

    /**
     * 如果当前广告平台是百度，需要将广告ID替换为对应的百度广告位ID
     */
    private String getAdsID(String adID) {
        // Only LOADBAIDU translates the ID to its du_id; IDs without a config entry, and all IDs
        // in other modes, pass through unchanged.
        if (LOADBAIDU == currentAdType) {
            AdCacheNode idCacheNode = allCacheTimes.get(adID);
            if (idCacheNode != null) {
                adID = idCacheNode.duID;
            }
        }
        return adID;
    }

    /**
     * 百度SDK初始化需要的参数
     */
    final String idToDU() {
        // Builds the DuAdNetwork init argument from allCacheTimes, or returns "" when the map is
        // empty or JSON building fails.
        if (allCacheTimes.size() == 0) {
            return "";
        }
        String result = "";
        try {
            JSONObject root = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            Iterator<Map.Entry<String, AdCacheNode>> iter = allCacheTimes.entrySet().iterator();
            Map.Entry<String, AdCacheNode> entry;
            // Each config entry becomes one object, e.g.
            // {"native":[{"pid":"0001","fbids":["X"]}]}, where a null du_id becomes an empty pid
            // and fbids holds that node's single fb_id.
            while (iter.hasNext()) {
                entry = iter.next();
                AdCacheNode node = entry.getValue();
                JSONObject data = new JSONObject();
                String pid = node.duID == null ? "" : node.duID;
                data.put("pid", pid);
                JSONArray array = new JSONArray();
                array.put(node.fbId);
                data.put("fbids", array);
                jsonArray.put(data);
            }
            root.put("native", jsonArray);
            result = root.toString();
            Log.d(TAG, "idToDU: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 保存服务器返回的广告缓存配置
     */
    final void saveCacheTimeMaps(String content) {
        // commit writes synchronously, which here happens on the HTTP callback thread rather than
        // on the caller's thread.
        try {
            SharedPreferences.Editor editor = sharePre.edit();
            editor.putString(CACHETIME_KEY, content);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存的数据，如果没有缓存，会返回默认数据
     */
    private String getCacheMaps() {


        // The built-in default holds eight IDs. Seven of them have cache_time 1200 (1,200,000 ms)
        // and the interstitial has 10800; its updateCacheTime of 7200 is not applied, because
        // initAndUpdateCacheTime ignores that field.
        if (!sharePre.contains(CACHETIME_KEY)) {
            return "{\n" +
                    "\"AdViewIds\": [\n" +
                    "{\n" +
                    "\"fb_id\": \"YOUR_FB_PLACEMENT_ID_SAVER\",\n" +
                    "\"cache_time\": 1200,\n" +
                    "\"description\": \"AD_SAVER_ID\",\n" +
                    "\"du_id\": \"0001\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"fb_id\": \"YOUR_FB_PLACEMENT_ID_INTERSTITIAL\",\n" +
                    "\"cache_time\": 10800,\n" +
                    "\"description\": \"AD_INTERSTITIAL\",\n" +
                    "\"du_id\": \"0000\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"fb_id\": \"YOUR_FB_PLACEMENT_ID_CLEARFINISH\",\n" +
                    "\"cache_time\": 1200,\n" +
                    "\"description\": \"AD_CLEARFINISH_ID\",\n" +
                    "\"du_id\": \"0002\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"fb_id\": \"YOUR_FB_PLACEMENT_ID_CLEARFINISH2\",\n" +
                    "\"cache_time\": 1200,\n" +
                    "\"description\": \"AD_CLEARFINISH2_ID\",\n" +
                    "\"du_id\": \"0003\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"fb_id\": \"YOUR_FB_PLACEMENT_ID_UNLOCK\",\n" +
                    "\"cache_time\": 1200,\n" +
                    "\"description\": \"AD_UNLOCK_ID\",\n" +
                    "\"du_id\": \"0004\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"fb_id\": \"YOUR_FB_PLACEMENT_ID_CHECK_BATTERY\",\n" +
                    "\"cache_time\": 1200,\n" +
                    "\"description\": \"AD_CHECK_BATTERY\",\n" +
                    "\"du_id\": \"0005\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"fb_id\": \"YOUR_FB_PLACEMENT_ID_GIFT_WALL\",\n" +
                    "\"cache_time\": 1200,\n" +
                    "\"description\": \"AD_GIFT_WALL\",\n" +
                    "\"du_id\": \"0006\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"fb_id\": \"YOUR_FB_PLACEMENT_ID_GIFT_WALL_BOTTOM_NEW\",\n" +
                    "\"cache_time\": 1200,\n" +
                    "\"description\": \"AD_GIFT_WALL_BOTTOM_NEW\",\n" +
                    "\"du_id\":\"0007\"\n" +
                    "}],\n" +
                    "\"updateCacheTime\": 7200\n" +
                    "}";
        } else {
            return sharePre.getString(CACHETIME_KEY, null);
        }
    }

    /**
     * One config entry: the fb_id key, its du_id, and the cache interval already converted to
     * milliseconds.
     */
    public class AdCacheNode {
        public String fbId = null;
        public long cacheTime = 0;
        public String duID = null;

        public AdCacheNode(String fb_ID, String du_ID, long cacheTime) {
            this.fbId = fb_ID;
            this.cacheTime = cacheTime;
            this.duID = du_ID;
        }
    }

    /**
     * Chosen by getOrCreateNativeAdViewByID from the index argument: -1 means SingleNativeBase,
     * anything else CompositeNativeAd.
     */
    enum CurrentLoadType {
        SingleNativeBase, CompositeNativeAd
    }

    /**
     * Inner receiver, so it reads and writes the manager's lastUpdateTime and calls its
     * updateAllAdsCacheTime directly.
     */
    public class UpdateIntervalTimeReceiver extends BroadcastReceiver {
        private SharedPreferences shareTimePre;

        public UpdateIntervalTimeReceiver() {
        }

        private boolean isInit = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The preferences handle is fetched lazily on the first broadcast and reused
            // afterwards.
            if (!isInit) {
                initData(context);
            }
            checkIntervalTime();
        }

        private void initData(Context context) {
            shareTimePre = context.getSharedPreferences(CACHETIME_SHAREPRE, Context.MODE_PRIVATE);
            isInit = true;
        }


        private void checkIntervalTime() {
            // Reads the interval the last server response stored, in milliseconds, or the two-hour
            // default.
            long updateInterval = shareTimePre.getLong(CACHETIME_UPDATETIME_FROMSERVICE, UPDATE_ADCACHETIME_DEFAULT);
            long nowTime = System.currentTimeMillis();
            long gapTime = nowTime - lastUpdateTime;
            // lastUpdateTime advances whether or not updateAllAdsCacheTime actually sent a
            // request, so with no network the next attempt waits a full interval.
            if (gapTime > updateInterval) {
                updateAllAdsCacheTime();
                lastUpdateTime = nowTime;
            }
        }
    }

}

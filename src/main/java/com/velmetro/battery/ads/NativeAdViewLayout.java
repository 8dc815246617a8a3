/*
 * Shows one native ad inside a LinearLayout, building a child layout for the chosen style constant
 * and filling it with the ad's content. Construction stores the settings and hides the view. If
 * AdLoadPolicy allows, it asks NativeAdViewManager for the ad with this id. An ad can come back at
 * once as the return value, or later through the callback. Both paths create the style child on
 * first use with createAndBindView, call its updateLayout, then record the ad in
 * mCurrentAdViewBase. The base updateLayout makes this owner visible, so the view stays GONE until
 * some ad has been bound.
 */
package com.velmetro.battery.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.ads.adsbean.NativeAdBase;
import com.velmetro.battery.util.ui.AdLoadPolicy;

public class NativeAdViewLayout extends LinearLayout{
	private static final String TAG = NativeAdViewLayout.class.getSimpleName();
	
	/**
	 * Style values passed as adViewType; createAndBindView maps each one to a child layout class.
	 */
	public static final int adBIGVIEW_STYLE = 1;
	public static final int adAPPVIEW_STYLE = 2;
	public static final int adBANNER_STYLE = 3;
	public static final int adBIGADVIEW_IN_LIST = 4;
	public static final int adBIGADVIEW_IN_TOPCLICK = 5;
	public static final int adSHORTCUT_IN_DESK = 6;
 
	protected int mCurrentType;
	/**
	 * Cache time and cache flag are handed unchanged to the manager on every load and reload call.
	 */
	protected int mCacheTime = 0;
	protected String mAdViewId = null;
	protected boolean mNeedCache = false;
	protected NativeAdBase mCurrentAdViewBase = null;
	protected AllTypeAdViewBaseLayout mCurrentAdViewBaseLayout = null;
	protected IAdViewCallBackListener mIAdViewCallBackListener = null;
	/**
	 * Discard index handed to the manager on each load; it stays -1 unless the constructor that
	 * takes discardIndex is used.
	 */
	protected int mAdIndex = -1;

	/**
	 * Enables caching with the given cacheTime and forwards load and error events to the listener.
	 */
	public NativeAdViewLayout(Context context, int adViewType, String adviewId, int cacheTime, IAdViewCallBackListener iCallBackListener) {
		super(context);
		mIAdViewCallBackListener = iCallBackListener;
		initData(adViewType, adviewId, -1, true, cacheTime);
	}
	
	/**
	 * Disables caching (cache time 0) but still forwards load and error events to the listener.
	 */
	public NativeAdViewLayout(Context context, int adViewType, String adviewId, IAdViewCallBackListener iCallBackListener) {
		super(context);
		mIAdViewCallBackListener = iCallBackListener;
		initData(adViewType, adviewId, -1, false, 0);
	}
	
	/**
	 * No listener is stored here, so load and error events reach no outside code.
	 */
	public NativeAdViewLayout(Context context, int adViewType, String adviewId, int discardIndex, boolean needCache, int cacheTime) {
		super(context);
		initData(adViewType, adviewId, discardIndex, needCache, cacheTime);
	}
	
	public NativeAdViewLayout(Context context, int adViewType, String adviewId, boolean needCache, int cacheTime) {
		super(context);
		initData(adViewType, adviewId, -1, needCache, cacheTime);
	}
	
	/**
	 * The fields must be set before the load request, because loadAndBindView reads mAdViewId,
	 * mCacheTime and mNeedCache. When the policy refuses, nothing is requested and the view stays
	 * GONE until updateNativeAd or reloadAd is called.
	 */
	protected void initData(int adViewType, String adViewId, int discardIndex, boolean needCache, int cacheTime)
	{
		mCurrentType = adViewType;
		mCacheTime = cacheTime;
		mAdViewId = adViewId;
		mNeedCache = needCache;
		mAdIndex = discardIndex;
		// Hidden until an ad has been bound to the layout
		setVisibility(View.GONE);
		if(AdLoadPolicy.canLoadAd(getContext())) {
			getNativeAdViewBase(mAdIndex);
		}
	}
	
	/**
	 * Returns the discard index given at construction, or -1.
	 */
	public int getAdIndex() {
		return mAdIndex;
	}

	
	/**
	 * Only ShortCutAppTypeLayout overrides getDrawable, so every other style, and any state with
	 * no child yet, returns the launcher drawable.
	 */
	public Drawable getAdDrawable()
	{
		Drawable drawable = null;
		if(mCurrentAdViewBaseLayout != null)
		{
			drawable = mCurrentAdViewBaseLayout.getDrawable();
		}
		if(drawable == null)
		{
			drawable =  getResources().getDrawable(R.drawable.launcher);
		}
		return drawable;
	}
	
	protected void getNativeAdViewBase(int discardIndex)
	{
		loadAndBindView(discardIndex);
	}
	
	/**
	 * Repeats the load with the stored index; unlike construction, this path does not check
	 * AdLoadPolicy.
	 */
	public void updateNativeAd()
	{
		loadAndBindView(mAdIndex);
	}
	
	/**
	 * Asks the manager for a fresh ad with the same id, index and cache settings. The new ad
	 * arrives only through the callback below; there is no synchronous return value to bind.
	 */
	public void reloadAd() {
		NativeAdViewManager.getInstance().reloadAd(mAdViewId, mAdIndex, new IAdViewCallBackListener() {
			
			@Override
			public void adviewLoadError(NativeAdBase adViewBase) {
				if(mIAdViewCallBackListener != null) {
					mIAdViewCallBackListener.adviewLoadError(adViewBase);
				}
			}
			
			@Override
			public void adviewClick(NativeAdBase adViewBase) {
				
			}
			
			@Override
			public void adviewLoad(NativeAdBase adViewBase) {
				// The child layout is created when the first ad arrives; later loads reuse it and
				// just rebind.
				if(mCurrentAdViewBaseLayout == null)
				{
					createAndBindView();
				}
				mCurrentAdViewBaseLayout.updateLayout(adViewBase);
				// Recorded after binding so that getIsLoadSuccessed and the duplicate check in
				// loadAndBindView see the ad now shown.
				mCurrentAdViewBase = adViewBase;
				if(mIAdViewCallBackListener != null) {
					mIAdViewCallBackListener.adviewLoad(adViewBase);
				}
			}
		}, mCacheTime, mNeedCache);
	}
	
	/**
	 * The manager may return an ad at once and may also report one later through the callback.
	 * Both paths bind through the same child layout.
	 */
	protected void loadAndBindView(int discardIndex)
	{
		NativeAdBase nativeAd = NativeAdViewManager.getInstance().getOrCreateNativeAdViewByID(mAdViewId, discardIndex, new IAdViewCallBackListener() {
							
			@Override
			public void adviewLoadError(NativeAdBase adViewBase) {
				if(mIAdViewCallBackListener != null) {
					mIAdViewCallBackListener.adviewLoadError(adViewBase);
				}
			}
			
			@Override
			public void adviewClick(NativeAdBase adViewBase) {
				
			}
			
			@Override
			public void adviewLoad(NativeAdBase adViewBase) {
				if(mCurrentAdViewBaseLayout == null)
				{
					createAndBindView();
				}
				mCurrentAdViewBaseLayout.updateLayout(adViewBase);
				mCurrentAdViewBase = adViewBase;
				if(mIAdViewCallBackListener != null) {
					mIAdViewCallBackListener.adviewLoad(adViewBase);
				}
			}
		}, mCacheTime, mNeedCache);
		
		// Skips binding when the returned ad is the object already shown. An ad that has not
		// finished loading is left to the callback path. Unlike the callback, this path does not
		// notify mIAdViewCallBackListener.
		if(nativeAd != null && nativeAd != mCurrentAdViewBase)
		{
			if(nativeAd.isLoadSuccess() == true)
			{
				if(mCurrentAdViewBaseLayout == null)
				{
					createAndBindView();
				}
				mCurrentAdViewBaseLayout.updateLayout(nativeAd);
				mCurrentAdViewBase = nativeAd;
			}
		}
	}
	
	/**
	 * False when no ad has been bound yet.
	 */
	public boolean getIsLoadSuccessed()
	{
		return ((mCurrentAdViewBase != null) ? mCurrentAdViewBase.isLoadSuccess() : false);
	}
	
	/**
	 * Builds the child layout for mCurrentType and adds it to this view. Callers invoke it only
	 * while mCurrentAdViewBaseLayout is null, so each instance gets at most one child.
	 */
	public void createAndBindView()
	{
		switch (mCurrentType) {
		case adAPPVIEW_STYLE:
			mCurrentAdViewBaseLayout = new AppTypeAdViewLayout(this, getContext());
			break;
		case adBIGVIEW_STYLE:
			mCurrentAdViewBaseLayout = new BigAdViewLayout(this, getContext());
			break;
		case adBANNER_STYLE:
			mCurrentAdViewBaseLayout = new BannerAdViewTypeLayout(this, getContext());
			break;
		case adBIGADVIEW_IN_LIST:
			mCurrentAdViewBaseLayout = new BigAdViewInThemeLayout(this, getContext());
			break;
		case adBIGADVIEW_IN_TOPCLICK:
			mCurrentAdViewBaseLayout = new BigAdViewInLockSceenLayout(this, getContext());
			break;
		case adSHORTCUT_IN_DESK:
			mCurrentAdViewBaseLayout = new ShortCutAppTypeLayout(this, getContext());
		default:
			break;
		}
		addView(mCurrentAdViewBaseLayout);
	}
	
	private void destoryNativeAdView()
	{
		mCurrentAdViewBase = null;
		mCurrentAdViewBaseLayout = null;
	}
	
	/**
	 * Base class for every style child. It keeps its owner so that updateLayout can reveal the
	 * outer view. Each subclass calls super.updateLayout last, after its own fields are filled, so
	 * the owner becomes visible only once the content is set.
	 */
	public static class AllTypeAdViewBaseLayout extends LinearLayout
	{

		public AllTypeAdViewBaseLayout(NativeAdViewLayout ownerLayout, Context context) {
			super(context);
			owner = ownerLayout;
		}

		final NativeAdViewLayout owner;
 		
		public void updateLayout(NativeAdBase adViewBase)
		{
			owner.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Default of null makes getAdDrawable fall back to the launcher drawable.
		 */
		public Drawable getDrawable() 
		{
			return null;
		}

	}

	/**
	 * App style: title, icon and choices icon. The icon image is the view passed to
	 * registerViewGroup.
	 */
	public static class AppTypeAdViewLayout extends AllTypeAdViewBaseLayout
	{

		private TextView mNativeTitle;
		private ImageView mImgAdIcon;
		private ImageView mAdIconIndex;

		public AppTypeAdViewLayout(NativeAdViewLayout ownerLayout, Context context) {
			super(ownerLayout, context);
			initView();
		}
		
		/**
		 * Inflates with attachToRoot true, so the views become children of this layout and the
		 * findViewById lookups below can find them. The lookups must therefore follow the inflate
		 * call.
		 */
		private void initView()
		{
			LayoutInflater.from(getContext()).inflate(R.layout.app_adview_type_layout, this, true);
			mNativeTitle = (TextView) findViewById(R.id.text_adview_title);
			mImgAdIcon = (ImageView) findViewById(R.id.img_adview_icon);
			mAdIconIndex = (ImageView) findViewById(R.id.ad_icon_index);
		}
		 
		@Override
		public void updateLayout(NativeAdBase adViewBase)
		{
			mNativeTitle.setText(adViewBase.getTitle());
			adViewBase.displayAdChoicesIcon(mAdIconIndex);
			adViewBase.displayImageIcon(mImgAdIcon);
			adViewBase.registerViewGroup(mImgAdIcon);
			super.updateLayout(adViewBase);
		}
	}

	/**
	 * Large style: title, body, button text, a media view placed in mllContent, icon and choices
	 * icon. The button text view is the registered view.
	 */
	public static class BigAdViewLayout extends AllTypeAdViewBaseLayout
	{

		private TextView mNativeTitle;
		private ImageView mImgAdIcon;
		private TextView mBtnAdView;
		private TextView mNativeBody;
        private LinearLayout mllContent;
        private ImageView mAdIconIndex;

		public BigAdViewLayout(NativeAdViewLayout ownerLayout, Context context) {
			super(ownerLayout, context);
			initView();
		}
		
		private void initView()
		{
			LayoutInflater.from(getContext()).inflate(R.layout.big_adview_type_layout, this, true);
			mNativeTitle = (TextView) findViewById(R.id.txt_adview_title_in_bigadviewtype);
			mNativeBody = (TextView)findViewById(R.id.text_native_body);
			mImgAdIcon = (ImageView) findViewById(R.id.img_bigadview_icon);
			mBtnAdView = (TextView) findViewById(R.id.btn_in_bigadview_type);
            mllContent = (LinearLayout) findViewById(R.id.ll_content);
            mAdIconIndex = (ImageView) findViewById(R.id.ad_icon_index);
		}
		
		@Override
		public void updateLayout(NativeAdBase adViewBase)
		{
			mNativeTitle.setText(adViewBase.getTitle());
			mNativeBody.setText(adViewBase.getTextBody());
			mBtnAdView.setText(adViewBase.getButton());
            // The media view goes into the ll_content container before the icons are displayed.
            adViewBase.setMediaView(mllContent);
			adViewBase.displayAdChoicesIcon(mAdIconIndex);
			adViewBase.displayImageIcon(mImgAdIcon);
			adViewBase.registerViewGroup(mBtnAdView);
			super.updateLayout(adViewBase);
		}
	}

	/**
	 * Theme-list style: title, media and a Button, with no icon or body text. The Button is the
	 * registered view.
	 */
	public static class BigAdViewInThemeLayout extends AllTypeAdViewBaseLayout
	{

		private TextView mNativeTitle;
		private Button mBtnAdView;
        private LinearLayout mllContent;
        private ImageView mAdIconIndex;

		public BigAdViewInThemeLayout(NativeAdViewLayout ownerLayout, Context context) {
			super(ownerLayout, context);
			initView();
		}
		
		private void initView()
		{
			LayoutInflater.from(getContext()).inflate(R.layout.bigadview_theme_layout, this, true);
            mllContent = (LinearLayout)findViewById(R.id.ll_content);
			mNativeTitle = (TextView) findViewById(R.id.text_theme_adviewtitle);
			mBtnAdView = (Button) findViewById(R.id.btn_theme_adview);
            mAdIconIndex = (ImageView) findViewById(R.id.ad_icon_index);
		}
		 
		@Override
		public void updateLayout(NativeAdBase adViewBase)
		{
			mNativeTitle.setText(adViewBase.getTitle());
            adViewBase.setMediaView(mllContent);
			mBtnAdView.setText(adViewBase.getButton());
			adViewBase.displayAdChoicesIcon(mAdIconIndex);
			adViewBase.registerViewGroup(mBtnAdView);
			super.updateLayout(adViewBase);
		}
	}

	/**
	 * Lock-screen style. It reuses the view ids of BigAdViewLayout but inflates a different layout
	 * resource, so that resource must define those same ids.
	 */
	public static class BigAdViewInLockSceenLayout extends AllTypeAdViewBaseLayout {

		public BigAdViewInLockSceenLayout(NativeAdViewLayout ownerLayout, Context context) {
			super(ownerLayout, context);
			initView();
		}

		private TextView mNativeTitle;
		private ImageView mImgAdIcon;
		private TextView mBtnAdView;
		private TextView mNativeBody;
        private LinearLayout mllContent;
        private ImageView mAdIconIndex;
		
		private void initView()
		{
			LayoutInflater.from(getContext()).inflate(R.layout.bigadview_in_theme_layout, this, true);
			mNativeTitle = (TextView) findViewById(R.id.txt_adview_title_in_bigadviewtype);
			mNativeBody = (TextView)findViewById(R.id.text_native_body);
			mImgAdIcon = (ImageView) findViewById(R.id.img_bigadview_icon);
			mBtnAdView = (TextView) findViewById(R.id.btn_in_bigadview_type);
            mllContent = (LinearLayout) findViewById(R.id.ll_content);
            mAdIconIndex = (ImageView) findViewById(R.id.ad_icon_index);
		}
		 
		@Override
		public void updateLayout(NativeAdBase adViewBase)
		{
			mNativeTitle.setText(adViewBase.getTitle());
			mNativeBody.setText(adViewBase.getTextBody());
			mBtnAdView.setText(adViewBase.getButton());
			adViewBase.displayAdChoicesIcon(mAdIconIndex);
			adViewBase.setMediaView(mllContent);
			adViewBase.displayImageIcon(mImgAdIcon);
			adViewBase.registerViewGroup(mBtnAdView);
			super.updateLayout(adViewBase);
		}
	}

	/**
	 * Banner style: title, body, icon and button text, with no media view. The button text view is
	 * the registered view.
	 */
	public static class BannerAdViewTypeLayout extends AllTypeAdViewBaseLayout {

		private TextView mNativeBody;
		private TextView mNativeTitle;
		private ImageView mImgAdIcon;
		private TextView mBtnAdView;
        private ImageView mAdIconIndex;

		public BannerAdViewTypeLayout(NativeAdViewLayout ownerLayout, Context context) {
			super(ownerLayout, context);
			initView();
		}
		
		private void initView()
		{
			LayoutInflater.from(getContext()).inflate(R.layout.banner_adview_type_layout, this, true);
			mNativeBody = (TextView)findViewById(R.id.text_native_body);
			mNativeTitle = (TextView) findViewById(R.id.txt_adview_title_in_bigadviewtype);
			mImgAdIcon = (ImageView) findViewById(R.id.img_adview_icon);
			mBtnAdView = (TextView) findViewById(R.id.btn_bander_adview);
            mAdIconIndex = (ImageView) findViewById(R.id.ad_icon_index);
		}
		 
		@Override
		public void updateLayout(NativeAdBase adViewBase)
		{
            mNativeTitle.setText(adViewBase.getTitle());
            mNativeBody.setText(adViewBase.getTextBody());
            mBtnAdView.setText(adViewBase.getButton());
            adViewBase.displayAdChoicesIcon(mAdIconIndex);
            adViewBase.displayImageIcon(mImgAdIcon);
            adViewBase.registerViewGroup(mBtnAdView);
			super.updateLayout(adViewBase);
		}
	}

	/**
	 * Shortcut style: icon and title only, with the icon registered. It is the only style that
	 * supplies getAdDrawable with an image.
	 */
	public static class ShortCutAppTypeLayout extends AllTypeAdViewBaseLayout {

		private TextView mNativeTitle;
		private ImageView mImgAdIcon;
        private ImageView mAdIconIndex;

		public ShortCutAppTypeLayout(NativeAdViewLayout ownerLayout, Context context) {
			super(ownerLayout, context);
			initView();
		}
		
		private void initView()
		{
			LayoutInflater.from(getContext()).inflate(R.layout.shortcut_type_layout, this, true);
			mImgAdIcon = (ImageView) findViewById(R.id.TII_center_image);
			mNativeTitle = (TextView) findViewById(R.id.TII_custom_item_name);
            mAdIconIndex = (ImageView) findViewById(R.id.ad_icon_index);
		}
		 
		@Override
		public void updateLayout(NativeAdBase adViewBase)
		{
			mNativeTitle.setText(adViewBase.getTitle());
            adViewBase.displayAdChoicesIcon(mAdIconIndex);
            adViewBase.displayImageIcon(mImgAdIcon);
            adViewBase.registerViewGroup(mImgAdIcon);
			super.updateLayout(adViewBase);
		}
		
		@Override
		public Drawable getDrawable() 
		{
			// Returns whatever the icon view holds after displayImageIcon. When that is null,
			// getAdDrawable falls back to the launcher drawable.
			return mImgAdIcon.getDrawable();
		}
	}
}

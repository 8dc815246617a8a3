/*
 * Drives the home screen's battery card. It looks up the card's views inside the given panel, and
 * each battery-change intent passed to onBatteryChanged updates the level bar, percent, charging
 * blink and estimated remaining time. Clicks on the setting icon, save switch, one-key-save button
 * and gift icon open activities or play a circular reveal of the save overlay. The gift heart and
 * circle animations start in the constructor, and the heart loops through helper listeners that
 * reach back into package-private fields. destroy() clears animations and listeners, strips
 * background callbacks and child views from both layouts, and nulls every reference field, so no
 * method that touches views may run after it.
 */
package com.velmetro.battery.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.CleanRunningAppActivity;
import com.velmetro.battery.GiftAddActivity;
import com.velmetro.battery.SettingActivity;
import com.velmetro.battery.data.PowerEstimator;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.view.BatteryLevelView;
import com.velmetro.battery.view.SettingView;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class HomeCardController implements View.OnClickListener {
	/**
	 * Package-private so BatteryLevelUpdateListener can reach it; it is null after destroy, which
	 * that listener checks for.
	 */
	BatteryLevelView batteryLevelView;
	/**
	 * Package-private for SettingAnimationRunnable, which checks it for null before toggling.
	 */
	SettingView settingView;
	private ImageView chargingIcon;
	private TextView percentText;
	private TextView remainingHourText;
	private TextView remainingMinText;

	/**
	 * Package-private so HideLayoutAnimatorListener can hide it when the reveal ends.
	 */
	RelativeLayout panel;
	private RelativeLayout saveOverlay;// overlay revealed with a circular animation
	/**
	 * Charging state from the last update. The blink starts or stops only when this flips, so
	 * repeated intents with the same status do not restart it.
	 */
	private boolean charging = false;
	private PowerEstimator powerEstimator;
	/**
	 * Set through setCallback; the save-switch click calls enableControls on it.
	 */
	private ChargeController callback;
	private Context context;

	private BatterySaverFragment fragment;

	/**
	 * False until the first level is shown. That first update animates the bar if not charging,
	 * and later updates set it directly; resetLevelShown clears the flag.
	 */
	boolean levelAnimated;

	private View oneKeySaveButton;// 一键省电按钮
	private View saveSwitchView;// 省电开关按钮

	//gift animations
	private RotateAnimation backCircleAnimation;
	/**
	 * Package-private because the heart listeners start these and replace the shrink at the end of
	 * every grow.
	 */
	ScaleAnimation heartGrowAnimation;
	ScaleAnimation heartShrinkAnimation;
	
	private FrameLayout giftContainer;
	private ImageView giftBackCircle;
	private ImageView giftBox;
	ImageView giftHeart;
	
	public HomeCardController(RelativeLayout panel,
			RelativeLayout saveOverlay, Context context, PowerEstimator powerEstimator,
			BatterySaverFragment fragment) {
		super();
		this.context = context;
		this.panel = panel;
		this.saveOverlay = saveOverlay;
		this.powerEstimator = powerEstimator;
		this.fragment = fragment;

		batteryLevelView = (BatteryLevelView) this.panel
				.findViewById(R.id.battery_level_view);
		chargingIcon = (ImageView) this.panel.findViewById(R.id.iv_charging);
		percentText = (TextView) this.panel.findViewById(R.id.tv_percent);
		remainingHourText = (TextView) this.panel
				.findViewById(R.id.tv_remaining_time_hour);
		remainingMinText = (TextView) this.panel
				.findViewById(R.id.tv_remaining_time_min);
		saveSwitchView = this.panel.findViewById(R.id.save_switch_charging);
		settingView = (SettingView) panel.findViewById(R.id.iv_setting);

		oneKeySaveButton = this.panel.findViewById(R.id.tv_one_key_save);
		oneKeySaveButton.setOnClickListener(this);
		saveSwitchView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		// The save switch starts hidden and disabled; showSaveSwitch and hideSaveSwitch change
		// visibility and enabled state together.
		saveSwitchView.setVisibility(View.INVISIBLE);
		//disable save switch 
		saveSwitchView.setEnabled(false);
		
		giftContainer = (FrameLayout) this.panel.findViewById(R.id.gift_container);
		giftBackCircle = (ImageView) this.panel.findViewById(R.id.ad_gift_back_circle);
		giftBox = (ImageView) this.panel.findViewById(R.id.ad_gift_box);
		giftHeart = (ImageView) this.panel.findViewById(R.id.ad_gift_heart);
		giftContainer.setOnClickListener(this);
		
		// Animations are built first because startGiftAnimations skips any that is still null.
		initAnimations();
		startGiftAnimations();
	}

	public void initAnimations() {
		// A pivot of 0.5 relative to self is the view's own center. The circle turns once every
		// 4 s, forever.
		backCircleAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		backCircleAnimation.setDuration(4000);
		backCircleAnimation.setInterpolator(new LinearInterpolator());
		backCircleAnimation.setRepeatCount(Animation.INFINITE);
		
		// The heart grows from 1x to 1.3x about its center in 500 ms. fillAfter holds it at 1.3x,
		// so the shrink, which starts at 1.3x, begins without a jump.
		heartGrowAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		heartGrowAnimation.setDuration(500);
		heartGrowAnimation.setFillAfter(true);
		heartGrowAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
		heartGrowAnimation.setAnimationListener(new HeartScaleAnimationListener(this));
	}
	
	/**
	 * Removes the running animations from the heart and circle; destroy calls this before nulling
	 * those views.
	 */
	public void clearGiftAnimations() {
		giftHeart.clearAnimation();
		giftBackCircle.clearAnimation();
	}
	
	/**
	 * Each animation is started only if non-null, as both are after destroy.
	 */
	public void startGiftAnimations() {
		if (heartGrowAnimation != null) {
			giftHeart.startAnimation(heartGrowAnimation);
		}
		
		if (backCircleAnimation != null) {
			giftBackCircle.startAnimation(backCircleAnimation);
		}
	}
	
	
	public void setCallback(ChargeController callback) {
		this.callback = callback;
	}

	/**
	 * The order matters: listeners are detached and the view trees released while the fields still
	 * point at the views, and only then are the fields nulled.
	 */
	public void destroy() {
		clearGiftAnimations();
		oneKeySaveButton.setOnClickListener(null);
		saveSwitchView.setOnClickListener(null);
		settingView.setOnClickListener(null);
		giftContainer.setOnClickListener(null);
		
		// Must run before panel and saveOverlay are nulled below, since it walks both trees.
		releaseViewTree(panel);
		releaseViewTree(saveOverlay);
		
		saveOverlay = null;
		panel = null;
		batteryLevelView = null;
		saveSwitchView = null;
		settingView = null;
		oneKeySaveButton = null;
		chargingIcon = null;
		percentText = null;
		remainingHourText = null;
		remainingMinText = null;
		callback = null;
		fragment = null;
		context = null;
		powerEstimator = null;
		backCircleAnimation = null;
		heartGrowAnimation = null;
		heartShrinkAnimation = null;
		giftContainer = null;
		giftBackCircle = null;
		giftBox = null;
		giftHeart = null;
	}

	/**
	 * Recursively detaches each view's background drawable callback and empties every ViewGroup,
	 * children first. AdapterView is skipped because its removeAllViews throws
	 * UnsupportedOperationException, so its children are not walked either.
	 */
	private void releaseViewTree(View view) {
	    if (view.getBackground()!= null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
	        // Children are visited before removeAllViews, since after it getChildCount is 0.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            releaseViewTree(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_setting:
			// when user clck the setting icon,go to the setting activity!
			Intent settingIntent = new Intent(context, SettingActivity.class);
			// Started from the fragment with request code 1, so the result comes back to the
			// fragment's onActivityResult.
			fragment.startActivityForResult(settingIntent, 1);
			break;
		case R.id.save_switch_charging:
			if (saveOverlay != null) {
				// The reveal radius is the overlay's diagonal, which covers the overlay from any
				// start point inside it; a 300 x 400 overlay gives 500.
				float radius = (float) Math.hypot(saveOverlay.getWidth(),
						saveOverlay.getHeight());
				// The reveal starts at the switch's center, its X plus half its width; an X of 100
				// and a width of 40 give 120.
				int x = (int) saveSwitchView.getX() + saveSwitchView.getWidth()
						/ 2;
				int y = (int) saveSwitchView.getY() + saveSwitchView.getHeight()
						/ 2;
				SupportAnimator anim = ViewAnimationUtils.createCircularReveal(saveOverlay, x, y, 0, radius);
				anim.setDuration(650);
				// When the reveal ends, the listener hides the panel underneath.
				anim.addListener(new HideLayoutAnimatorListener(this));
				anim.setInterpolator(new AccelerateInterpolator());
				// The overlay is made visible and raised above its siblings before the reveal
				// starts, so the growing circle is drawn over the panel.
				saveOverlay.setVisibility(View.VISIBLE);
				saveOverlay.bringToFront();
				anim.start();

				// One-key save stays disabled while the overlay is up, until enableOneKeySave is
				// called.
				disableOneKeySave();
				// callback must have been set through setCallback() before the switch can be
				// clicked.
				callback.enableControls();
			}
			break;
		case R.id.tv_one_key_save:
			// Logs the Flurry event before launching the clean screen.
			com.flurry.android.FlurryAgent.logEvent("One_Key_Save");
			Intent freeMemoryIntent = new Intent(context,CleanRunningAppActivity.class);
			// Passes the fragment's battery technology and capacity along to the clean activity.
			freeMemoryIntent.putExtra("technology",
					fragment.technology);
			freeMemoryIntent.putExtra("capacity",
					fragment.batteryCapacity);
			context.startActivity(freeMemoryIntent);
			break;
		case R.id.gift_container:
			//go Gift Add Page
			Intent giftIntent = new Intent(context,GiftAddActivity.class);
			context.startActivity(giftIntent);
			//log to Flurry
			com.flurry.android.FlurryAgent.logEvent("GiftIcon_MainFragment");
			break;
		default:
			break;
		}
	}

	/**
	 * Missing level or status extras read as 0, which shows 0% and counts as not charging.
	 */
	public void onBatteryChanged(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		updateChargingState(status, level);
		
		// rem is in hours. After a recent clean, the stored saved minutes are added, so 90 saved
		// minutes add 1.5 h.
		double rem = powerEstimator.estimateScreenDrain(level);
		if(SettingsPrefs.isRecentlyCleaned(context)){
			long savedMin = SettingsPrefs.getSavedMin(context);
			rem = rem + savedMin/60f;
		}
		
		// Splits the hours into whole hours and minutes, truncating: 3.75 h shows 3 and 45, and
		// 2.999 h shows 2 and 59.
		int h = (int) rem;
		int m = (int) ((rem - h) * 60);
		remainingHourText.setText(""+h);
		remainingMinText.setText(""+m);
		
		percentText.setText(level + "%");
	}

	/**
	 * Only BATTERY_STATUS_CHARGING counts as charging; any other status, full included, hides the
	 * icon.
	 */
	private void updateChargingState(int status, int level) {
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			if (!charging) {
				chargingIcon.setVisibility(View.VISIBLE);
				charging = true;
				chargingIcon.startAnimation(createChargingBlink());
			}
		} else {
			if (charging) {
				charging = false;
				chargingIcon.setVisibility(View.INVISIBLE);
				chargingIcon.clearAnimation();
			}
		}
		// The first update after creation or resetLevelShown animates the bar up from 0 when not
		// charging. While charging, and on every later update, the level is set at once.
		if (levelAnimated) {
			batteryLevelView.setBatteryLevel(level);
		} else {
			if (!charging) {
				animateBatteryLevel(level);
			} else {
				batteryLevelView.setBatteryLevel(level);
			}
			levelAnimated = true;
		}
	}

	/**
	 * Fades the icon from opaque to transparent over 1.4 s and back, repeating until
	 * clearAnimation when charging stops.
	 */
	private Animation createChargingBlink() {
		AlphaAnimation ani = new AlphaAnimation(1, 0);
		ani.setDuration(1400);
		ani.setRepeatMode(Animation.REVERSE);
		ani.setRepeatCount(Animation.INFINITE);
		return ani;
	}

	/**
	 * A single-value int animator runs from 0 to level after a 500 ms delay. Levels under 30 take
	 * 500 ms and others 800 ms, so 25 takes 500 and 30 takes 800.
	 */
	private void animateBatteryLevel(int level) {
		ValueAnimator animator = ValueAnimator.ofInt(level);
		if (level < 30) {
			animator.setDuration(500);
		} else {
			animator.setDuration(800);
		}
		animator.setStartDelay(500);
		animator.addUpdateListener(new BatteryLevelUpdateListener(this,level));
		animator.start();
	}

	/**
	 * Makes the next battery update treat the level as not yet shown, so it may animate again.
	 */
	public void resetLevelShown() {
		levelAnimated = false;
	}

	/**
	 * Posts a toggle of the setting view to run 350 ms later; nothing is posted once destroy has
	 * nulled the view.
	 */
	public void startSettingAnimation(int timerInMs) {
		if (settingView != null)
			settingView.postDelayed(new SettingAnimationRunnable(this), 350);
	}

	/**
	 * showSaveSwitch and hideSaveSwitch keep the switch's visibility and enabled state in step, so
	 * a hidden switch cannot take clicks.
	 */
	public void showSaveSwitch() {
		saveSwitchView.setVisibility(View.VISIBLE);
		saveSwitchView.setEnabled(true);
	}

	public void hideSaveSwitch() {
		saveSwitchView.setVisibility(View.INVISIBLE);
		saveSwitchView.setEnabled(false);
	}

	public void disableOneKeySave() {
		oneKeySaveButton.setEnabled(false);
	}

	public void enableOneKeySave() {
		oneKeySaveButton.setEnabled(true);
	}
}

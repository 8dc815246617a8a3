/*
 * Compound LinearLayout that inflates app_push_view into itself and wires eight icon views to its
 * own click handler. It also exposes a text view for a clean result. A click on an icon opens
 * WebBroActivity with a fixed web address for that icon, and clicks from any other id start
 * nothing. Both constructors go through initView, so each instance inflates the layout once.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.WebBroActivity;

public class AppPushView extends LinearLayout implements
		android.view.View.OnClickListener {
	private ImageView pipCameraIcon;
	private ImageView pipLockscreenIcon;
	private ImageView antivirusIcon;
	private ImageView launcherIcon;
	private ImageView securityIcon;
	private ImageView photoCollageIcon;
	private ImageView makeupIcon;
	private ImageView applockIcon;
	private TextView cleanResultText;

	/**
	 * The context the view was built with, kept by initView to create and start the click intents.
	 */
	private Context context;

	/**
	 * Both constructors, the one for code and the one for XML inflation, run the same initView.
	 */
	public AppPushView(Context context) {
		super(context);
		initView(context);
	}

	public AppPushView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflating with this view as root attaches the layout's children to it, which is why the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.app_push_view, this);
		
		antivirusIcon = (ImageView) findViewById(R.id.antivirus_app);
		applockIcon = (ImageView) findViewById(R.id.applock_app);
		launcherIcon = (ImageView) findViewById(R.id.launcher);
		photoCollageIcon = (ImageView) findViewById(R.id.photo_collage_app);
		pipCameraIcon = (ImageView) findViewById(R.id.pip_camera_app);
		pipLockscreenIcon = (ImageView) findViewById(R.id.pip_lockscreen_app);
		securityIcon = (ImageView) findViewById(R.id.securiy_app);
		makeupIcon = (ImageView) findViewById(R.id.you_makeup_app);
		cleanResultText = (TextView) findViewById(R.id.textview_savetime);

		// Every icon shares this one listener; onClick tells them apart by view id.
		antivirusIcon.setOnClickListener(this);
		applockIcon.setOnClickListener(this);
		launcherIcon.setOnClickListener(this);
		photoCollageIcon.setOnClickListener(this);
		pipCameraIcon.setOnClickListener(this);
		pipLockscreenIcon.setOnClickListener(this);
		securityIcon.setOnClickListener(this);
		makeupIcon.setOnClickListener(this);
		
	}

	/**
	 * The int overload of setText takes a string resource id, so amount must be an R.string id;
	 * literal text goes through setCleanResultString.
	 */
	public void setCleanResult(int amount) {
		cleanResultText.setText(amount);
	}
	
	public void setCleanResultString(String amount) {
		cleanResultText.setText(amount);
	}
	
	/**
	 * One intent is built before the switch, and only a matched id fills in its address and starts
	 * it.
	 */
	@Override
	public void onClick(View v) {
		Intent adIntent = new Intent(context,WebBroActivity.class);
		switch (v.getId()) {
		//antivirus
		case R.id.antivirus_app:
			String antivirusUrl = "https://ad.apps.fm/cDTm69FAPFencxGQuSY-iLo7QfypaP0Jq7Agnq0HDYnD8QvtBCzBKTDQLwzxrtdxb2tP1Zmfn6DaRMnZRbm36oWfWJGz-r6RR8inuSOL3JP_3idCha2JWXeVbCPQOXJH";
			// Every case stores its address under the same intent_url_extra key and starts the
			// same activity; only the address differs.
			adIntent.putExtra("intent_url_extra", antivirusUrl);
			context.startActivity(adIntent);
			break;
		//applock
		case R.id.applock_app:
			String applockUrl = "https://ad.apps.fm/NuXl23BPhRlfXZTurvkwa65px440Px0vtrw1ww5B54yZhYEIEzdcxCOnyV6RFyDJhZ9YkbP6vpFHyKe5I4vckxVqsVPnoS51ae6Iw1nphW0";
			adIntent.putExtra("intent_url_extra", applockUrl);
			context.startActivity(adIntent);
			break;
		// launcher
		case R.id.launcher:
			String launcherUrl = "https://ad.apps.fm/RABzyqmRdUEOe6qdxuP95dcjdJqfMHDd86lvpKmReX-PjoyolkKlTAlxEDmTzOEnH3ioP9pyNtWB0LJ_Jz0IhxtN0ujC7RZhsc_TOv7-MtO6jQjxUurWzPm4Py2xXLA9";
			adIntent.putExtra("intent_url_extra", launcherUrl);
			context.startActivity(adIntent);
			break;
		// photo collage
		case R.id.photo_collage_app:
			String photoCollageUrl = "https://ad.apps.fm/LYV5tU-3pFioy6f4lg6Lza5px440Px0vtrw1ww5B54xMdNYf0g5ugOfbg4esnqCWYhS5SFv-ZD-ZhTqSlPQ74jRhzlnyrGeurjQLBKmliWTwmGoCp43dyUyi8sCzsPeK";
			adIntent.putExtra("intent_url_extra", photoCollageUrl);
			context.startActivity(adIntent);
			break;
		// PIP Camera
		case R.id.pip_camera_app:
			String pipCameraUrl = "https://ad.apps.fm/u1cCwv33L0piz1-BRXQZ1a5px440Px0vtrw1ww5B54xNK9z491D6XdiiT2B2I3T7a5MsQ2LS4N5LSIEBdGxhswgyWDJSbfrvaWGM1Cm9fVo";
			adIntent.putExtra("intent_url_extra", pipCameraUrl);
			context.startActivity(adIntent);
			break;
		// PIP LockScreen
		case R.id.pip_lockscreen_app:
			String pipLockScreenUrl = "https://ad.apps.fm/yxDjdJfg1gdz5pseqBE1-q5px440Px0vtrw1ww5B54x-dclHa9U-wgjCgcctSCnCzMEvxRoIpqXmPd3rE3ivAyOAcN0N8PlkzKM5TESGoqA";
			adIntent.putExtra("intent_url_extra", pipLockScreenUrl);
			context.startActivity(adIntent);
			break;
		// security
		case R.id.securiy_app:
			String securityUrl = "https://ad.apps.fm/BaqCsetENP-Y1KV7r_niD2CayLcG5WuVSIJTXmcu-4dpGHCyBdUw-gSGSxszKaIPMdhkEVtmvuEnchAeb2R826KWG6qVL8Xyz7HoSCb09vVMV1rL1eew5eXfsxjHLt3C";
			adIntent.putExtra("intent_url_extra", securityUrl);
			context.startActivity(adIntent);
			break;
		//makeup
		case R.id.you_makeup_app:
			String makeupUrl = "https://ad.apps.fm/Pk70-ElH0sYl9YAjtSJ4Gq5px440Px0vtrw1ww5B54xOhgqbrf5smIkTKRb-yndWzMEvxRoIpqXmPd3rE3ivA9eZtW8S1-9jPafMuezADZs";
			adIntent.putExtra("intent_url_extra", makeupUrl);
			context.startActivity(adIntent);
			break;
		default:
			// Clicks from any other view start nothing.
			break;
		}
		
	}

}

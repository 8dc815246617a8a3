/*
 * Image button that steps the system-stream volume through four levels: 0%, 30%, 60% and 100% of
 * the stream maximum. Each step changes the icon, sets the stream volume and shows a toast.
 * setAudioValue picks the matching icon for an outside value without changing the stream.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.util.ui.ToastUtil;

public class AudioImageButton extends ImageButton {
	private Context context;
	/**
	 * Starts at 1, so the first cycleVolume call without setAudioValue goes to 60%.
	 */
	private int level = 1;
	AudioManager audioManager;
	int currentVolume;
	private int maxVolume;
	private int volumeValue;

	public AudioImageButton(Context context) {
		this(context, null);
	}

	public AudioImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAudio(context);
	}

	private void initAudio(Context context) {
		this.context = context;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	}

	public void cycleVolume() {
		// Wraps 3 back to 0, so from 1 the sequence runs 2, 3, 0, 1 and so on.
		level = (level + 1) % 4;
		int imgResId = -1;
		int strResId = -1;
		switch (level) {
		case 0:
			imgResId = R.drawable.sound_0;
			strResId = R.string.audio_0;
			volumeValue = 0;
			break;
		case 1:
			imgResId = R.drawable.sound_30;
			strResId = R.string.audio_30;
			// The cast truncates: with a maximum of 7, 30% gives 2 and 60% gives 4.
			volumeValue = (int) (maxVolume * 0.3f);
			break;
		case 2:
			imgResId = R.drawable.sound_60;
			strResId = R.string.audio_60;
			volumeValue = (int) (maxVolume * 0.6f);
			break;
		case 3:
			imgResId = R.drawable.sound_100;
			volumeValue = maxVolume;
			strResId = R.string.audio_100;
			break;
		}
		setImageResource(imgResId);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeValue,AudioManager.ADJUST_SAME);
		ToastUtil.showToast(context, strResId);
	}

	/**
	 * Maps a value to a level: 0 gives level 0, below 30% of max gives 1, below max gives 2, and
	 * max or more gives 3. With max 7, a value of 2 gives level 1 and 5 gives level 2.
	 */
	public void setAudioValue(int val) {
		volumeValue = val;
		if (volumeValue == 0) {
			level = 0;
			setImageResource(R.drawable.sound_0);
		} else if (volumeValue < (maxVolume * 0.3f)) {
			level = 1;
			setImageResource(R.drawable.sound_30);
		} else if (volumeValue < maxVolume) {
			level = 2;
			setImageResource(R.drawable.sound_60);
		} else {
			level = 3;
			setImageResource(R.drawable.sound_100);
		}
	}

	public int getAudioValue() {
		return volumeValue;
	}
}

/*
 * Toggles the owner's setting view when run, doing nothing if destroy has already cleared it.
 */
package com.velmetro.battery.fragment;

class SettingAnimationRunnable implements Runnable{
	final HomeCardController owner;
	
	SettingAnimationRunnable(HomeCardController controller){
		owner = controller;
	}
	@Override
	public void run() {
		if (owner.settingView != null)
			owner.settingView.toggle();
	}
}

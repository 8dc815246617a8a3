/*
 * Base fragment that toggles the subclass's settingView 350 ms after SettingActivity returns under
 * request code 1.
 */
package com.velmetro.battery.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velmetro.battery.view.SettingView;

public class SettingFragment extends Fragment {
    /**
     * Set by subclasses in onCreateView; while it is null, such returns are ignored.
     */
    protected SettingView settingView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1: returned from SettingActivity
        if (1 == requestCode && settingView != null) {
            settingView.postDelayed(new SettingRefreshTask(this), 350);
        }
    }
}

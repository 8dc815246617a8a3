/*
 * Supplies a three-page pager from fragments the activity already holds and, as the page-change
 * listener, keeps the activity's tabs and floating button in step with the selected page. Page 0
 * is the saver fragment and tab, 1 the mode pair and 2 the consumption pair, so getItem and
 * onPageSelected must keep the same order.
 */
package com.velmetro.battery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;

class MainPagerAdapter extends FragmentPagerAdapter implements OnPageChangeListener {
    final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = activity.saverFragment;
                break;
            case 1:
                fragment = activity.modeFragment;
                break;
            case 2:
                fragment = activity.consumptionFragment;
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem and onPageSelected.
        return 3;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.deselectTabs();

        switch (position) {
            case 0:
                activity.saverTab.setTabSelected(true);
                break;
            case 1:
                activity.modeTab.setTabSelected(true);
                break;
            case 2:
                activity.consumptionTab.setTabSelected(true);
                break;
        }

        // The activity receives the raw page position to adjust its floating button for that page.
        activity.updateFab(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

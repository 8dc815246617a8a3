/*
 * Builds the three page fragments once, wires the tabs, the fab and the pager to them, and starts
 * on page 0. Page changes come from the pager, whether swiped or set by a tab click, and reach
 * MainPagerAdapter, which calls back into deselectTabs and updateFab. updateFab keeps currentPage
 * so that ModeFragment learns when the modes page appears or leaves. The started flag lets an
 * update check, launched here only when one is needed, know whether the screen is still visible.
 */
package com.velmetro.battery;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.fragment.BatterySaverFragment;
import com.velmetro.battery.fragment.ModeFragment;
import com.velmetro.battery.fragment.PowerAppsFragment;
import com.velmetro.battery.util.ui.UpdateChecker;
import com.velmetro.battery.view.TabView;

/**
 * Main screen: three pages (saver, modes, consumption) under a tab row. MainPagerAdapter serves the
 * pages and keeps the tabs and the fab in step; the fab adds a custom mode on the modes page only.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * No wait between the fab's pre-draw and its show: a later show could outlast a quick move to
     * another page.
     */
    private static final int FAB_SHOW_DELAY_MS = 0;

    BatterySaverFragment saverFragment;
    /**
     * Page 1, and the fab's click listener (its onClick handles R.id.fab).
     */
    ModeFragment modeFragment;
    PowerAppsFragment consumptionFragment;
    TabView saverTab;
    TabView modeTab;
    TabView consumptionTab;
    /**
     * True between onStart and onStop; VersionCheckTask shows its dialog only then.
     */
    boolean isStarted;

    private ViewPager viewPager;
    private FloatingActionButton fab;
    private FabPreDrawListener fabShowListener;
    /**
     * Last page passed to updateFab. It starts at 0 to match the first page, so the first call for
     * page 0 sends ModeFragment nothing.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null: fragments restored by the FragmentManager would be served by the pager instead of
        // the three created below, and the restored ModeFragment would have no listener.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Only API 19 exactly gets the padding.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setupStatusBarPadding();
        }

        saverFragment = new BatterySaverFragment();
        modeFragment = new ModeFragment();
        consumptionFragment = new PowerAppsFragment();
        // Every mode click refreshes the saver page's switches through this listener.
        modeFragment.setListener(saverFragment);

        saverTab = (TabView) findViewById(R.id.tab_saver);
        modeTab = (TabView) findViewById(R.id.tab_mode);
        consumptionTab = (TabView) findViewById(R.id.tab_consumption);
        saverTab.setOnClickListener(this);
        modeTab.setOnClickListener(this);
        consumptionTab.setOnClickListener(this);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Fab clicks go straight to ModeFragment, never to this activity's onClick.
        fab.setOnClickListener(modeFragment);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        MainPagerAdapter adapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive from any position, so the pager
        // does not tear down the fragments created above while scrolling.
        viewPager.setOffscreenPageLimit(2);
        // The adapter also hears the page changes that setCurrentItem causes in onClick.
        viewPager.addOnPageChangeListener(adapter);
        // Page 0 is current from the start, so the pager reports no selection for it.
        adapter.onPageSelected(0);

        // The check task runs only when UpdateChecker asks for it, and it reads isStarted before
        // showing anything.
        if (UpdateChecker.isUpdateNeeded(this)) {
            new VersionCheckTask(this).execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tab ids to pages 0, 1 and 2. The page change that follows updates the tab
        // highlight and the fab; this method does not.
        switch (v.getId()) {
            case R.id.tab_saver:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_mode:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_consumption:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Clears all three highlights so that the caller can then mark only the current tab.
     */
    void deselectTabs() {
        saverTab.setTabSelected(false);
        modeTab.setTabSelected(false);
        consumptionTab.setTabSelected(false);
    }

    /**
     * Shows the fab on the modes page (1) only. Entering or leaving that page also reaches
     * ModeFragment.onHiddenChanged, which a pager never calls, so that the "DefaultMode" snapshot
     * of the user's own settings is saved.
     */
    void updateFab(int position) {
        ViewTreeObserver observer = fab.getViewTreeObserver();
        // Example: moving to page 1 queues a show for the next pre-draw, and moving to 0 or 2
        // hides the fab at once.
        if (position == 1) {
            // A fresh listener is made each time. The field keeps the latest one, so leaving the
            // page removes that one.
            fabShowListener = new FabPreDrawListener(this, fab, FAB_SHOW_DELAY_MS);
            observer.addOnPreDrawListener(fabShowListener);
        } else {
            // A show still waiting for its pre-draw must not bring the fab back on this page.
            observer.removeOnPreDrawListener(fabShowListener);
            fab.hide();
        }

        // Example: 0 to 1 calls onHiddenChanged(false), 1 to 2 calls onHiddenChanged(true), and 0
        // to 2 makes no call.
        if ((position == 1) != (currentPage == 1)) {
            modeFragment.onHiddenChanged(position != 1);
        }
        currentPage = position;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }
}

/*
 * Shows the four built-in power modes plus one row per saved custom mode, and applies the tapped
 * mode through ModeSwitcher. It records the choice in SettingsPrefs as a number from 1 to 5, plus
 * the mode id for custom modes. Custom modes are loaded from the database in onCreate and added as
 * rows in onCreateView. onActivityResult keeps the rows in step with CustomModeActivity by adding,
 * retitling or removing them. onResume redraws the selection from the stored mode, and each custom
 * row carries its CustomMode as its indicator's tag, which is how rows are matched back to modes.
 */
package com.velmetro.battery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.BatteryApplication;
import com.velmetro.battery.CustomModeActivity;
import com.velmetro.battery.ModeDetailActivity;
import com.velmetro.battery.SettingActivity;
import com.velmetro.battery.dao.CustomMode;
import com.velmetro.battery.dao.CustomModeDao;
import com.velmetro.battery.dao.DaoMaster;
import com.velmetro.battery.data.ModeSwitcher;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.ToastUtil;
import com.velmetro.battery.view.ModeItemView;
import com.velmetro.battery.view.SettingView;

import java.util.List;

/**
 * Lists the power saving modes and lets the user switch between them.
 */
public class ModeFragment extends SettingFragment implements View.OnClickListener {

    /**
     * Holds every mode row, built-in and custom; the loops below cast each child to ModeItemView,
     * so only such rows may be added.
     */
    private LinearLayout modeContainer;
    private ModeItemView defaultModeItem;
    private ModeItemView commonModeItem;
    private ModeItemView strictModeItem;
    private ModeItemView limitModeItem;

    /**
     * Cached in onAttach, which runs before onCreate uses it to build the ModeSwitcher.
     */
    private Context context;
    /**
     * Must be set with setListener before any mode click, since each click calls refreshSwitches
     * on it.
     */
    private BatterySaverFragment listener;
    private ModeSwitcher modeManager;

    private DaoMaster daoMaster;
    private CustomModeDao customModeDao;
    /**
     * Loaded once in onCreate and left null when no DaoMaster is available; later adds and deletes
     * change only the rows, not this list.
     */
    private List<CustomMode> customModes;

    public void setListener(BatterySaverFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("ModeFragment", "onAttach");
        this.context = getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ModeFragment", "onCreate");
        modeManager = new ModeSwitcher(context.getApplicationContext());
        daoMaster = BatteryApplication.getDaoMaster();

        if (daoMaster != null) {
            customModeDao = daoMaster.newSession().getCustomModeDao();
            customModes = customModeDao.loadAll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ModeFragment", "onCreateView");
        final View rootView = inflater.inflate(R.layout.fragment_model, container, false);
        modeContainer = (LinearLayout) rootView.findViewById(R.id.ll_mode);

        settingView = (SettingView) rootView.findViewById(R.id.iv_settting);
        settingView.setOnClickListener(this);

        defaultModeItem = (ModeItemView) rootView.findViewById(R.id.mil_default);
        commonModeItem = (ModeItemView) rootView.findViewById(R.id.mil_common);
        strictModeItem = (ModeItemView) rootView.findViewById(R.id.mil_strict);
        limitModeItem = (ModeItemView) rootView.findViewById(R.id.mil_limit);

        defaultModeItem.setOnClickListener(this);
        commonModeItem.setOnClickListener(this);
        strictModeItem.setOnClickListener(this);
        limitModeItem.setOnClickListener(this);

        defaultModeItem.setOnDetailClickListener(this);
        commonModeItem.setOnDetailClickListener(this);
        strictModeItem.setOnDetailClickListener(this);
        limitModeItem.setOnDetailClickListener(this);

        // Rows restored from storage appear without the flip animation.
        if (customModes != null) {
            for (CustomMode mode : customModes) {
                addCustomModeItem(mode, false);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ModeFragment", "onResume");
        final int mode = SettingsPrefs.getCurrentMode(getContext());

        // 1 default, 2 common, 3 strict, 4 limit, 5 custom
        switch (mode) {
            case 1:
                defaultModeItem.setItemSelected(true);
                break;
            case 2:
                commonModeItem.setItemSelected(true);
                break;
            case 3:
                strictModeItem.setItemSelected(true);
                break;
            case 4:
                limitModeItem.setItemSelected(true);
            case 5:
                // Untagged rows are left alone. A tagged row is selected only when its mode id,
                // unboxed here, equals the stored custom id; every other tagged row is unselected.
                final long customModeId = SettingsPrefs.getCustomModeId(context.getApplicationContext());
                final int childCount = modeContainer.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    final ModeItemView view = (ModeItemView) modeContainer.getChildAt(i);
                    final Object tag = view.getIndicatorView().getTag();

                    if (tag != null) {
                        final CustomMode customMode = (CustomMode) tag;
                        view.setItemSelected(customMode.getId() == customModeId);
                    }
                }
                break;
        }
    }

    /**
     * Each built-in row applies its mode, stores its number, resets the stored custom id to 0,
     * shows a toast, has the host refresh its switches and logs an analytics event. The cases
     * differ only in the mode applied, the number stored and the event name.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_settting:
                startActivityForResult(new Intent(context, SettingActivity.class), 1);
                break;

            case R.id.mil_default:
                selectModeItem(v);
                modeManager.applyFromPreferences();
                SettingsPrefs.setCurrentMode(context, 1);
                SettingsPrefs.setCustomModeId(context, 0L);
                ToastUtil.showToast(context, R.string.toast_mode_custom);
                listener.refreshSwitches();
                com.flurry.android.FlurryAgent.logEvent("Default_Mode");
                break;

            case R.id.mil_common:
                selectModeItem(v);
                modeManager.applyNormalMode();
                SettingsPrefs.setCurrentMode(context, 2);
                SettingsPrefs.setCustomModeId(context, 0L);
                ToastUtil.showToast(context, R.string.toast_mode_general);
                listener.refreshSwitches();
                com.flurry.android.FlurryAgent.logEvent("Common_Mode");
                break;

            case R.id.mil_strict:
                selectModeItem(v);
                modeManager.applyPowerSaveMode();
                SettingsPrefs.setCustomModeId(context, 0L);
                SettingsPrefs.setCurrentMode(context, 3);
                ToastUtil.showToast(context, R.string.toast_mode_strict);
                listener.refreshSwitches();
                com.flurry.android.FlurryAgent.logEvent("Strict_Mode");
                break;

            case R.id.mil_limit:
                selectModeItem(v);
                modeManager.applyExtremeSaveMode();
                SettingsPrefs.setCurrentMode(context, 4);
                SettingsPrefs.setCustomModeId(context, 0L);
                ToastUtil.showToast(context, R.string.toast_mode_extreme);
                listener.refreshSwitches();
                com.flurry.android.FlurryAgent.logEvent("Limit_Mode");
                break;

            // All custom rows share the id mil_custom, so the tapped mode comes from the tag on
            // that row's indicator.
            case R.id.mil_custom:
                selectModeItem(v);
                final CustomMode mode = (CustomMode) ((ModeItemView) v).getIndicatorView().getTag();
                SettingsPrefs.setCurrentMode(context, 5);
                SettingsPrefs.setCustomModeId(context, mode.getId());
                modeManager.applyCustomMode(mode);
                listener.refreshSwitches();
                ToastUtil.showToast(context, mode.getName());
                break;

            // Detail clicks come from indicator views. An untagged one opens ModeDetailActivity
            // for its built-in row, and a tagged one opens its custom mode in CustomModeActivity
            // under request code 2.
            case R.id.iv_indicator:
                final CustomMode customMode = (CustomMode) v.getTag();

                if (customMode == null) {
                    openModeDetail(v);
                } else {
                    Intent intent = new Intent(context, CustomModeActivity.class);
                    intent.putExtra("CustomMode", customMode);
                    startActivityForResult(intent, 2);
                }
                break;

            case R.id.fab:
                // Starting CustomModeActivity without a CustomMode extra; a result of 1 then adds
                // the returned mode as a row.
                startActivityForResult(new Intent(context, CustomModeActivity.class), 2);
                break;
        }
    }

    /**
     * Builds a row that mimics the limit row by reusing its layout params and turning on its line,
     * then tags the indicator with the mode for later lookups. Rows are appended after all
     * existing ones; with animate set, the row flips in once on its first layout.
     */
    private void addCustomModeItem(CustomMode mode, boolean animate) {
        limitModeItem.setLineVisible(true);
        final ModeItemView view = new ModeItemView(getActivity());
        view.setLayoutParams(((LinearLayout.LayoutParams) limitModeItem.getLayoutParams()));
        view.setBackgroundResource(R.drawable.mode_item_selector_bg);
        view.setOnDetailClickListener(this);
        view.setModeImage(R.drawable.mode_custom_selector);
        view.getIndicatorView().setTag(mode);
        view.setContent(R.string.custom_mode);
        view.setId(R.id.mil_custom);
        view.setOnClickListener(this);
        view.setTitle(mode.getName());

        if (animate) {
            view.addOnLayoutChangeListener(new SlideInLayoutListener(this));
        }
        modeContainer.addView(view);
    }

    /**
     * Matches by id rather than by object, since the result carries a new parcelled copy. Stopping
     * at the first match also keeps the loop from reading past the list after a removal shrinks
     * it.
     */
    private void removeCustomModeItem(CustomMode mode) {
        final int childCount = modeContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final ModeItemView view = (ModeItemView) modeContainer.getChildAt(i);
            final Object tag = view.getIndicatorView().getTag();

            if (tag != null && sameId(((CustomMode) tag).getId(), mode.getId())) {
                modeContainer.removeView(view);
                break;
            }
        }
    }

    /**
     * Swaps in the edited copy as the tag so later clicks apply the new settings. If it is the
     * active custom mode, it is reapplied at once.
     */
    private void updateCustomModeItem(CustomMode mode) {
        final int childCount = modeContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ModeItemView view = (ModeItemView) modeContainer.getChildAt(i);
            final Object tag = view.getIndicatorView().getTag();
            if (tag != null && sameId(((CustomMode) tag).getId(), mode.getId())) {
                view.getIndicatorView().setTag(mode);
                view.setTitle(mode.getName());
                break;
            }
        }

        // mode.getId() must be non-null here, because it is unboxed for this comparison.
        if (SettingsPrefs.getCustomModeId(context) == mode.getId()) {
            modeManager.applyCustomMode(mode);
            listener.refreshSwitches();
        }
    }

    /**
     * Compares with equals because == on boxed Longs compares references; two null ids count as
     * equal.
     */
    private static boolean sameId(Long first, Long second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * v is an indicator, so its parent's id tells which built-in row was tapped. The extra uses
     * the same 1 to 4 numbering as the stored mode, and any other parent sends no extra.
     */
    private void openModeDetail(View v) {
        int itemId = ((View) v.getParent()).getId();
        Intent intent = new Intent(context, ModeDetailActivity.class);

        switch (itemId) {
            case R.id.mil_default:
                intent.putExtra("Mode", 1);
                break;
            case R.id.mil_common:
                intent.putExtra("Mode", 2);
                break;
            case R.id.mil_strict:
                intent.putExtra("Mode", 3);
                break;
            case R.id.mil_limit:
                intent.putExtra("Mode", 4);
                break;
        }
        startActivity(intent);
    }

    /**
     * Selects exactly the tapped row and unselects every other, built-in or custom.
     */
    private void selectModeItem(View v) {
        final int childCount = modeContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final ModeItemView view = (ModeItemView) modeContainer.getChildAt(i);
            view.setItemSelected(v == view);
        }
    }

    /**
     * Fires on both hiding and showing. While default mode (1) is current, it saves the present
     * settings with saveToPreferences; the default-mode click reads them back with
     * applyFromPreferences.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        final int currentModeIndex = SettingsPrefs.getCurrentMode(context);

        if (currentModeIndex == 1) {
            modeManager.saveToPreferences();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super handles request code 1 by toggling settingView; for request 2 results, data must
        // be non-null.
        super.onActivityResult(requestCode, resultCode, data);

        // 2: returned from CustomModeActivity; result 1 added, 2 changed, 3 deleted
        if (requestCode == 2) {
            if (resultCode == 1) {
                final CustomMode mode = data.getParcelableExtra("CustomMode");
                addCustomModeItem(mode, true);
            }

            if (resultCode == 2) {
                final CustomMode mode = data.getParcelableExtra("CustomMode");
                updateCustomModeItem(mode);
            }

            if (resultCode == 3) {
                final CustomMode mode = data.getParcelableExtra("CustomMode");
                removeCustomModeItem(mode);
            }
        }
    }
}

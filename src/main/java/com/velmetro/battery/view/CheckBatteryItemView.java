/*
 * A row view for one battery check step. It inflates item_check_battery into itself and keeps its
 * status image, progress bar, title and content text. It fills the title, content and image from
 * optional custom XML attributes, and callers reach the children through the getters to change
 * them after construction.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

public class CheckBatteryItemView extends RelativeLayout {
    private ImageView statView;
    private ProgressBar checkingView;
    private TextView titleView;
    private TextView contentView;
    private int titleResId;
    private int contentResId;
    private int imageResId;

    public CheckBatteryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Built from code with no attributes, so the children keep what item_check_battery gives them.
     */
    public CheckBatteryItemView(Context context) {
        super(context);
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // With attachToRoot true the layout's children are added to this view and the returned
        // view is this one, so the lookups below search this row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_check_battery, this,true);

        statView = (ImageView) view.findViewById(R.id.iv_stat_wait);
        checkingView = (ProgressBar) view.findViewById(R.id.iv_stat_checking);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);

        if (attrs != null) {
            // -1 is the value returned when an attribute is absent or is not a resource reference;
            // the child then keeps what the layout gives it.
            imageResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "CheckBatteryImage", -1);
            titleResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "CheckBatteryTitle", -1);
            contentResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "CheckBatteryContent", -1);

            // Each attribute is applied on its own, so a row may set only a title and keep the
            // layout's image and content.
            if (titleResId != -1)
                titleView.setText(titleResId);
            if (contentResId != -1)
                contentView.setText(contentResId);
            if (imageResId != -1)
                statView.setImageResource(imageResId);
        }
    }

    public ImageView getStatView() {
        return statView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public ProgressBar getCheckingView() {
        return checkingView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Only forwards to the superclass; the children already exist because initViews runs in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}

/*
 * A tab made of an icon and a title inflated from item_tab_layout. The XML constructor sets them
 * from tabImage and tabTitle, using tabTitle's raw text when it is not a resource reference.
 * setTabSelected switches the title between two cached colours and sets the icon's enabled state.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

public class TabView extends FrameLayout {
    private ImageView iconView;
    private TextView titleView;
    private int selectedColor;
    private int unselectedColor;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        // Without attributes, as from the Context constructor, the children keep what
        // item_tab_layout gives them.
        if (attrs == null) {
            return;
        }
        int imageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                "tabImage", -1);
        int titleId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                "tabTitle", -1);
        if (titleId == -1) {
            String title = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "tabTitle");
            titleView.setText(title);
        } else {
            titleView.setText(titleId);
        }
        iconView.setImageResource(imageId);
    }

    public TabView(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_tab_layout, this, true);
        iconView = (ImageView) findViewById(R.id.imageview);
        titleView = (TextView) findViewById(R.id.textview);
        Resources res = getResources();
        selectedColor = res.getColor(R.color.text_tab_selected);
        unselectedColor = res.getColor(R.color.text_tab_unselected);
    }

    public void setTabSelected(boolean selected) {
        titleView.setTextColor(selected?selectedColor:unselectedColor);
        // The icon is enabled only while the tab is selected, so an unselected tab shows the icon
        // in its disabled state.
        iconView.setEnabled(selected);
    }
}

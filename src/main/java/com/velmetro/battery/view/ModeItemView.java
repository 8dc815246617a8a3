/*
 * A selectable row for one mode, inflated from item_mode, showing an image, a title, a content
 * text, a detail indicator and a divider line. The XML constructor fills these from custom
 * attributes. Afterwards setItemSelected switches the title colour and the selected state of the
 * image and indicator, and the setters replace the texts, image and line visibility.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

public class ModeItemView extends RelativeLayout {

    private TextView titleView;
    private TextView contentView;
    private ImageView indicatorView;

    private int selectedColor;
    private int unselectedColor;
    private ImageView modeImageView;
    private View lineView;

    public ModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run first because the attribute handling below writes into the children
        // it looks up.
        initViews(context);

        if (attrs != null) {
            int imageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "modeImage", -1 );
            int titleId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "modeTitle", -1);
            int contentId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "modeContent", -1);
            boolean showLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
                    "showLine", true);
            modeImageView.setImageResource(imageId);
            // When modeTitle is a plain string rather than a resource reference, its raw text is
            // used, e.g. modeTitle="Normal" shows Normal; if the attribute is missing the raw
            // value is null and the title shows empty.
            if (titleId == -1) {
                String title = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "modeTitle");
                titleView.setText(title);
            } else {
                titleView.setText(titleId);
            }
            // The same fallback applies to modeContent.
            if (contentId == -1) {
                String content = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "modeContent");
                contentView.setText(content);
            } else {
                contentView.setText(contentId);
            }
            // showLine defaults to true, so the divider is hidden only when XML sets it to false;
            // INVISIBLE keeps the line's space in the layout.
            if (!showLine) {
                lineView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public ModeItemView(Context context) {
        // Passing null skips the attribute block, so the children keep what item_mode gives them.
        this(context, null);
    }

    private void initViews(Context context) {
        Resources res = getResources();
        // Colours are read once here, so setItemSelected only switches between these two cached
        // values.
        selectedColor = res.getColor(R.color.text_percent_high);
        unselectedColor = res.getColor(R.color.text_content_main);
        LayoutInflater.from(context).inflate(R.layout.item_mode, this, true);
        modeImageView = (ImageView)findViewById(R.id.iv_mode);
        titleView = (TextView) findViewById(R.id.tv_mode_title);
        contentView = (TextView) findViewById(R.id.tv_mode_content);
        indicatorView = (ImageView) findViewById(R.id.iv_indicator);
        lineView = findViewById(R.id.line);
    }

    public void setItemSelected(boolean selected) {
        titleView.setTextColor(selected ? selectedColor : unselectedColor);
        indicatorView.setSelected(selected);
        modeImageView.setSelected(selected);
    }

    /**
     * Only the indicator receives the listener; taps elsewhere on the row do not reach it.
     */
    public void setOnDetailClickListener(OnClickListener listener) {
        indicatorView.setOnClickListener(listener);
    }

    public ImageView getIndicatorView() {
        return indicatorView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(int contentId) {
        contentView.setText(contentId);
    }

    public void setModeImage(int imageId) {
        modeImageView.setImageResource(imageId);
    }

    public void setLineVisible(boolean isVisible) {
        if (isVisible) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so hiding the line does not shift the row's layout.
            lineView.setVisibility(View.INVISIBLE);
        }
    }
}

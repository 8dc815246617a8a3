/*
 * Shows a screen of native ads with a back button that closes it. The top ad goes into a card that
 * becomes visible at once only if the ad layout reports a successful load when built, with
 * GiftAdListener holding this activity. The bottom ad uses a different constructor and is added to
 * its container with no such check. onDestroy empties the ad cards before calling super.
 */
package com.velmetro.battery;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.ads.NativeAdViewLayout;

public class GiftAddActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener{
    private ImageView backButton;
    private RelativeLayout adLinearContainer;
    CardView adContainer;
    private CardView adManagerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift_add);

        bindViews();

        NativeAdViewLayout mAdsLayout = new NativeAdViewLayout(this, 1, "YOUR_FB_PLACEMENT_ID_GIFT_WALL", 20*60*1000, new GiftAdListener(this));
        adContainer.addView(mAdsLayout);
        if(mAdsLayout.getIsLoadSuccessed()){
            adContainer.setVisibility(View.VISIBLE);
        }

        // Built with an extra true argument and no listener; its container's visibility stays as
        // the layout sets it.
        NativeAdViewLayout mBottomAdsLayout = new NativeAdViewLayout(this, 1, "YOUR_FB_PLACEMENT_ID_GIFT_WALL_BOTTOM_NEW", true, 20*60*1000);

        adLinearContainer.addView(mBottomAdsLayout);
    }

    private void bindViews() {
        adLinearContainer = (RelativeLayout) findViewById(R.id.linear_ad_container);
        backButton = (ImageView) findViewById(R.id.iv_back);
        adContainer = (CardView) findViewById(R.id.adViewContainer);
        adManagerContainer = (CardView) findViewById(R.id.adManager_container);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The cards are emptied before super.onDestroy runs.
        adContainer.removeAllViews();
        adManagerContainer.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}

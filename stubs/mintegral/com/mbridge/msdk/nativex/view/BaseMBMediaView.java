package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.Campaign;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* Shows the campaign's big image. */
public class BaseMBMediaView extends FrameLayout {
    public BaseMBMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(Campaign campaign) {
        setBackground(campaign.getBigDrawable());
    }
}

package com.mbridge.msdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.mbridge.msdk.out.Campaign;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* The ad-choices mark: a small "AdChoices" label. */
public class MBAdChoice extends TextView {
    public MBAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
        setText("AdChoices");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }
}

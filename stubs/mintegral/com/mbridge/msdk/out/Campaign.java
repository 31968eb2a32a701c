package com.mbridge.msdk.out;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* The stand-in's house campaign: plain texts, no remote images, solid placeholder art. */
public class Campaign {
    private final String unitId;

    Campaign(String unitId) {
        this.unitId = unitId;
    }

    public String getAppName() {
        return "House ad " + unitId;
    }

    public String getAppDesc() {
        return "An ad from the Mintegral stand-in";
    }

    public String getAdCall() {
        return "Install";
    }

    public double getRating() {
        return 4.5;
    }

    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    public Drawable getIconDrawable() {
        return new ColorDrawable(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public Drawable getBigDrawable() {
        return new ColorDrawable(Color.rgb(0x43, 0xA0, 0x47));
    }

    public int getVideoLength() {
        return 0;
    }
}

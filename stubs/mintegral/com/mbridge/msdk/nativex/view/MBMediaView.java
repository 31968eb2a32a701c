package com.mbridge.msdk.nativex.view;

import android.content.Context;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class MBMediaView extends BaseMBMediaView {
    public MBMediaView(Context context) {
        super(context);
    }
}

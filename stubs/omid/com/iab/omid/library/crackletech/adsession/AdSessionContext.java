/* Stand-in for the IAB Open Measurement SDK (partner build "crackletech"): only the members the RTB SDK calls. */
package com.iab.omid.library.crackletech.adsession;

import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;

/** The partner, the ad's WebView (HTML) or OM script and verification scripts (native). */
public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;
    public final List<VerificationScriptResource> verificationScripts;
    public final String contentUrl;

    private AdSessionContext(Partner partner, WebView webView, List<VerificationScriptResource> scripts,
                             String contentUrl) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is null");
        }
        this.partner = partner;
        this.webView = webView;
        this.verificationScripts = scripts == null ? new ArrayList<>() : new ArrayList<>(scripts);
        this.contentUrl = contentUrl;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
                                                              String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, webView, null, contentUrl);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        return new AdSessionContext(partner, null, verificationScriptResources, contentUrl);
    }

    public List<VerificationScriptResource> getVerificationScriptResources() {
        return verificationScripts;
    }
}

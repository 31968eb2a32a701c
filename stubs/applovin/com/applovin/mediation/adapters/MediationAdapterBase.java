package com.applovin.mediation.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
/* The base of a network adapter: MAX creates the adapter with its SDK instance. */
public abstract class MediationAdapterBase implements MaxAdapter {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();
    private final AppLovinSdk wrappingSdk;

    public MediationAdapterBase(AppLovinSdk appLovinSdk) {
        wrappingSdk = appLovinSdk;
    }

    /** What the adapter's network is told mediates it. */
    protected String mediationTag() {
        return "applovin_" + AppLovinSdk.VERSION;
    }

    /** Downloads the image at url and decodes it on a background thread; null when none decodes. */
    protected Future<Drawable> createDrawableFuture(String url, Resources resources) {
        return LOADER.submit(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
            }
        });
    }
}

/*
 * Displays a native ad view full screen as an interstitial, with a countdown skip control in the
 * top-end corner. Callers hand over the ad view and its ad object through static setters, which
 * must run before onCreate because onCreate reads them. onCreate places the view under the skip
 * control and starts a five-second countdown. A skip click is wired to finish the activity only
 * once that countdown ends, and onDestroy reports the close and releases the shared references.
 */
package com.adsdk.android.ads.interstitial.max;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adsdk.core.CountdownView;
import com.adsdk.core.NativeInterstitialAd;
import com.prilaren.core.R;

public class OxNativeInterstitialActivity extends Activity {
    public FrameLayout rootLayout;
    public CountdownView skipButton;
    /**
     * Static so a caller can set them before any instance exists; each new instance reads whatever
     * was set last.
     */
    public static NativeInterstitialAd interstitialAd;
    public static View nativeAdView;

    public static void setNativeAdView(View view) {
        nativeAdView = view;
    }

    /**
     * Builds a 45 dp square control pinned top-end, with a 25 dp top margin and a 14 dp end
     * margin, so on a density 3.0 screen it is 135 px square. No skip listener is set here; it is
     * installed only from the countdown-finished callback.
     */
    public final void createSkipButton() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            dpToPx(45),
            dpToPx(45)
        );
        params.gravity = Gravity.END | Gravity.TOP;
        params.setMargins(0, dpToPx(25), dpToPx(14), 0);
        skipButton = new CountdownView(this);
        skipButton.setLayoutParams(params);
        // 设置初始状态
        skipButton.setTotalSeconds(5);
        skipButton.setTextSize(spToPx(16));
        skipButton.setIconSize(dpToPx(18));
        skipButton.setProgressColor(Color.parseColor("#e67e22"));
        skipButton.setBackgroundColor(Color.parseColor("#33000000"));
        skipButton.setTextColor(Color.WHITE);
        skipButton.setIconColor(Color.WHITE);

        skipButton.setOnCountdownFinishedListener(() -> {
            setupSkipListener();
        });
        skipButton.start();
    }

    private void setupSkipListener() {
        skipButton.setOnSkipClickListener(() -> {
            closeActivity();
        });
    }

    public final void closeActivity() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are applied before setContentView, because
        // requesting a window feature after content is set throws.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ox_native_interstitial);
        rootLayout = findViewById(R.id.root_view);
        // Clears the inflated layout's children so that only the ad view and then the skip control
        // are added, in that order; FrameLayout draws later children on top, so the skip control
        // stays above the ad.
        rootLayout.removeAllViews();
        rootLayout.setVisibility(View.VISIBLE);
        attachNativeAdView();// 添加广告视图
        createSkipButton();
        rootLayout.addView(skipButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close is tracked once. The static references are then dropped so a later instance
        // does not report it again, and the closed ad's view, unless already handed to the next
        // show, is let go.
        if (null != interstitialAd) interstitialAd.trackClose();
        interstitialAd = null;
        if (nativeAdView != null && nativeAdView.getParent() == rootLayout) nativeAdView = null;
    }

    public static void setInterstitialAd(NativeInterstitialAd ad) {
        interstitialAd = ad;
    }

    /**
     * 添加Native广告视图到根布局
     */
    public final void attachNativeAdView() {
        // With no ad view set, nothing is added and the screen shows only the skip control.
        if (nativeAdView != null) {
            // 创建布局参数
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  // 宽度充满
                ViewGroup.LayoutParams.MATCH_PARENT   // 高度充满
            );
            params.gravity = Gravity.CENTER;          // 居中显示
            // 将广告视图添加到根布局（跳过按钮在最上层）
            if (nativeAdView.getParent() != null) {
                ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
            }
            // A view can have only one parent, so the ad view is first detached from any previous
            // container; otherwise addView would throw.
            rootLayout.addView(nativeAdView, params);
        }
    }

    /**
     * Rounds to the nearest pixel, so 14 dp at density 2.625 is 36.75 and gives 37 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Uses scaledDensity, so the result follows the user's font scale as well as screen density;
     * for example, 16 sp at scaledDensity 3.0 gives 48 px.
     */
    public final int spToPx(int sp) {
        return Math.round(sp * getResources().getDisplayMetrics().scaledDensity);
    }
}

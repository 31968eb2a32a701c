/*
 * Shows a prepared ad view full screen with a round countdown badge, using static fields that must
 * be set before the activity starts: the ad view, the duration in seconds, the listeners, the SSP
 * name and an optional ad object to destroy. onCreate moves the ad view into a new FrameLayout,
 * adds the badge, reports the ad as displayed and starts the timer. onPause cancels the timer and
 * onResume restarts it while time remains. onDestroy cancels the timer and, for a native ad, asks
 * the SSP registered under sspName to destroy it. Any setup failure is logged, reported to the
 * listener and ends the activity.
 */
package tech.jalvalor.core_sdk.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import ads.loader.ActivityCountdownTimer;
import ads.loader.CrackleFullScreenCompanion;

import app.ads.AdCache;
import app.ads.ErrorLogger;

import kotlin.ExceptionsKt;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tech.jalvalor.core_sdk.CrackleReward;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd;
import tech.jalvalor.core_sdk.core.AdErrors;
import tech.jalvalor.core_sdk.core.MainThreadRunner;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener;
import tech.jalvalor.core_sdk.ssp.SSP;

@Keep
public final class CrackleFullScreenActivity extends Activity {
    @NotNull
    public static final CrackleFullScreenCompanion Companion = new CrackleFullScreenCompanion();
    /**
     * Whole seconds; onCreate turns this into remainingTimeMillis.
     */
    public static int adDurationInSec = 0;
    @Nullable
    public static WeakReference<ViewGroup> adViewReference = null;
    @Nullable
    public static CrackleAdListener crackleAdListener = null;
    @Nullable
    public static CrackleUserRewardListener crackleUserRewardListener = null;
    @Nullable
    public static WeakReference<Object> adToDestroy = null;
    @Nullable
    public static String sspName = null;

    /**
     * Strong copy of adToDestroy's target, taken in onCreate, so onDestroy still has the ad even
     * if the weak reference has been cleared by then.
     */
    @Nullable
    private Object adToDestroyAny;
    @Nullable
    private CountDownTimer countDownTimer;
    /**
     * Public so code outside this class can change it; onResume restarts the timer only while it
     * is above zero.
     */
    public long remainingTimeMillis;
    public TextView timerView;

    private final void startTimer() {
        try {
            // Any running timer is cancelled before a new one starts, so repeated resumes never
            // leave two timers ticking at once.
            CountDownTimer countDownTimer = this.countDownTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            this.countDownTimer = new ActivityCountdownTimer(this, this.remainingTimeMillis).start();
        } catch (Throwable throwable) {
            ErrorLogger.INSTANCE.log(ExceptionsKt.stackTraceToString(throwable), "FULL_SCREEN_START_TIMER_EXCEPTION");
            // If the timer cannot start, the user is treated as having finished the ad: dismissal
            // and a reward are posted on the main thread, then the activity closes.
            MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                CrackleAdListener crackleAdListener = CrackleFullScreenActivity.crackleAdListener;
                if (crackleAdListener != null) {
                    crackleAdListener.onAdDismissed();
                }
                CrackleUserRewardListener crackleUserRewardListener = CrackleFullScreenActivity.crackleUserRewardListener;
                if (crackleUserRewardListener != null) {
                    crackleUserRewardListener.onUserRewarded(new CrackleReward());
                }
            });
            finish();
        }
    }

    /**
     * Back does nothing, so the screen ends only through a finish call in this class.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
    }

    @Override // android.app.Activity
    @SuppressLint({"UseKtx"})
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup;
        ViewGroup parentGroup = null;
        super.onCreate(savedInstanceState);
        try {
            Reference<Object> adToDestroyReference = adToDestroy;
            this.adToDestroyAny = adToDestroyReference == null ? null : adToDestroyReference.get();
            // Widened to long before multiplying, so large durations cannot overflow int; for
            // example 15 seconds gives 15000 ms.
            this.remainingTimeMillis = ((long) adDurationInSec) * 1000;
            FrameLayout frameLayout = new FrameLayout(this);
            Reference<ViewGroup> viewReference = adViewReference;
            if (viewReference != null) {
                viewGroup = viewReference.get();
            } else {
                viewGroup = null;
            }
            // With no ad view the activity fails to show, reports it and closes before any layout
            // is set.
            if (viewGroup == null) {
                ErrorLogger.INSTANCE.log("?sspName=" + sspName + "&adTime=" + adDurationInSec, "FSN_AD_VIEW_NULL_EXCEPTION");
                CrackleAdListener adListener = crackleAdListener;
                if (adListener != null) {
                    adListener.onAdFailedToShow(AdErrors.INSTANCE.getInternalError());
                }
                finish();
                return;
            }
            ViewParent parent = viewGroup.getParent();
            if (parent instanceof ViewGroup) {
                parentGroup = (ViewGroup) parent;
            }
            // A view can have only one parent, and addView would throw if the ad view were still
            // attached elsewhere.
            if (parentGroup != null) {
                parentGroup.removeView(viewGroup);
            }
            frameLayout.addView(viewGroup);
            TextView textView = new TextView(this);
            // Unit 1 is dp, so the badge is 30 dp square, for example 60 px at density 2.0, with
            // an 8 dp start margin and a 12 dp top margin.
            int applyDimension = (int) TypedValue.applyDimension(1, 30.0f, textView.getResources().getDisplayMetrics());
            int applyDimension2 = (int) TypedValue.applyDimension(1, 8.0f, textView.getResources().getDisplayMetrics());
            int applyDimension3 = (int) TypedValue.applyDimension(1, 12.0f, textView.getResources().getDisplayMetrics());
            // Gravity 8388659 is TOP | START, so the badge sits in the top-start corner over the
            // ad.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(applyDimension, applyDimension, 8388659);
            layoutParams.setMarginStart(applyDimension2);
            layoutParams.topMargin = applyDimension3;
            textView.setLayoutParams(layoutParams);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Shape 1 is an oval; with equal width and height it draws a white circle behind
            // black, centred, 13 dp text.
            gradientDrawable.setShape(1);
            gradientDrawable.setColor(-1);
            textView.setBackground(gradientDrawable);
            textView.setGravity(17);
            textView.setTextColor(-16777216);
            textView.setTextSize(1, 13.0f);
            // Elevation of 24 dp keeps the badge drawn above the ad view added before it.
            textView.setElevation(TypedValue.applyDimension(1, 24.0f, textView.getResources().getDisplayMetrics()));
            textView.setShadowLayer(6.0f, 0.0f, 4.0f, -1);
            this.timerView = textView;
            frameLayout.addView(textView);
            setContentView(frameLayout);
        } catch (Throwable throwable) {
            ErrorLogger.INSTANCE.log(ExceptionsKt.stackTraceToString(throwable), "FULL_SCREEN_ON_CREATE_EXCEPTION");
            CrackleAdListener adListener = crackleAdListener;
            if (adListener != null) {
                adListener.onAdFailedToShow(AdErrors.INSTANCE.getInternalError());
            }
            finish();
            return;
        }
        // Reached only when the try block finished, so onAdDisplayed fires only after
        // setContentView succeeded, and the failure paths have already returned.
        CrackleAdListener adListener = crackleAdListener;
        if (adListener != null) {
            adListener.onAdDisplayed();
        }
        startTimer();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        try {
            CountDownTimer countDownTimer = this.countDownTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Only a CrackleNativeAd is destroyed; any other object, or none, is left alone.
            CrackleNativeAd crackleNativeAd = this.adToDestroyAny instanceof CrackleNativeAd ? (CrackleNativeAd) this.adToDestroyAny : null;
            if (crackleNativeAd != null) {
                // The SSP is looked up by the static sspName; if none is registered under that
                // name, nothing is destroyed.
                SSP ssp = (SSP) AdCache.INSTANCE.getSspByName().get(sspName);
                if (ssp != null) {
                    ssp.destroyNativeAd(crackleNativeAd);
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.INSTANCE.log(ExceptionsKt.stackTraceToString(throwable), "FULL_SCREEN_ON_DESTROY_EXCEPTION");
        }
        // Called after the try block, so the platform's teardown still runs when cleanup throws.
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
        // The timer is cancelled on pause; remainingTimeMillis is kept, so onResume can start a
        // new timer from it.
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        if (this.remainingTimeMillis > 0) {
            startTimer();
        }
    }
}

/*
 * Shows an untitled helper screen that closes itself when asked. It closes when its launching
 * intent, or a later redelivered one, carries is_finish set to true, or when a broadcast with the
 * finish action arrives. onCreate reads the tag extra for logging, checks the intent, then
 * registers a receiver that onDestroy unregisters. onNewIntent stores the newer intent so the same
 * check sees its extras.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.adsdk.core.AdLog;

import java.lang.ref.WeakReference;

/**
 * 全屏广告辅助 Activity，创建时设置为无标题，收到 is_finish 参数或 com.prilaren.intent.ACTION_FINISH 广播时关闭。
 */
public class FullScreenAdHelperActivity extends Activity {

	public BroadcastReceiver finishReceiver;
	public String logTag;

	/**
	 * 接收 com.prilaren.intent.ACTION_FINISH 广播后关闭当前 Activity。
	 */
	public static class FinishReceiver extends BroadcastReceiver {

		/**
		 * Held weakly so a pending receiver does not keep a destroyed activity alive; once the
		 * reference is cleared the broadcast does nothing.
		 */
		public final WeakReference activity;

		public FinishReceiver(Activity baseActivity) {
			activity = new WeakReference(baseActivity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.prilaren.intent.ACTION_FINISH".equals(intent.getAction())) {
				Activity activity = (Activity) this.activity.get();
				if (activity != null) {
					activity.finish();
				}
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, because window features cannot be requested
		// after that.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		logTag = intent.getStringExtra("tag");

		finishIfRequested();
		registerFinishReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdLog.logDebugWithTag(logTag, "FullScreenAdHelperActivity destroy");
		unregisterFinishReceiver();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first intent and a later is_finish
		// request would be missed.
		setIntent(intent);
		finishIfRequested();
	}

	public final void finishIfRequested() {
		Intent intent = this.getIntent();
		if (intent.getBooleanExtra("is_finish", false)) {
			AdLog.logDebugWithTag(logTag, "finish fullscreen ad helper activity.");
			this.finish();
		}
	}

	public final void registerFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prilaren.intent.ACTION_FINISH");
		finishReceiver = new FinishReceiver(this);
		// From O on, the overload that takes a flags value is used; older releases use the
		// two-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			this.registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			this.registerReceiver(finishReceiver, intentFilter);
		}
	}

	public final void unregisterFinishReceiver() {
		// The null check and reset make a second call harmless, because unregistering a receiver
		// that is not registered throws.
		if (finishReceiver != null) {
			this.unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}

}

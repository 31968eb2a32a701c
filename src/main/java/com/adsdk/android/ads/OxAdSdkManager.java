/*
 * Provides one process-wide entry point for the ad layer through a lazily created singleton. It
 * stores global flags such as debug, mute and reporting switches, and forwards AdSdkApi calls to
 * the backend that initialize or switchMediationPlatform chose: 0 selects ApplovinSdkAdapter and 1
 * selects AdMobSdkManager. Until a backend is chosen, forwarded calls are skipped, status queries
 * return false and getSdkConfiguration returns a fresh default object. initialize records the
 * context, a millisecond session id and the chosen type in MediationPrefs, then runs one-time
 * setup of the shared helpers. switchMediationPlatformByRemoteConfig picks the backend from the
 * ad_md_style config value and then notifies the registered completion callbacks.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdConfigReader;
import com.adsdk.core.AdConfigSerializerRef;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdMobSdkManager;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.AdSdkApi;
import com.adsdk.core.ApplovinSdkAdapter;
import com.adsdk.core.CommonPreferences;
import com.adsdk.core.CompletionCallback;
import com.adsdk.core.DynamicConfigManager;
import com.adsdk.core.LtvTracker;
import com.adsdk.core.MediationPrefs;
import com.adsdk.core.PubMaticBridge;
import com.adsdk.core.UnityGdprHelper;
import com.adsdk.core.UserValueManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.config.PrilaRenConfigurationImpl;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.adsdk.android.ads.util.OxApsAdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * prilaren 的入口管理类。通过该类的单例方法 {@link #getInstance()} 获取实例，
 * 其和广告相关的接口转发到当前中介平台的 {@link AdSdkApi} 实现上。
 *
 *
 */
public class OxAdSdkManager implements AdSdkApi {

	// tag
	private static final String TAG = "AdSdkManager";
	/**
	 * enableDebug copies this flag into AdLog, the current backend and the APS manager; initialize
	 * does not apply it again to a backend chosen later.
	 */
	private boolean mDebugEnabled = false;
	private boolean isLogTaEvent = false;
	private boolean isLogFirebaseAdImpressionEvent = true;
	/**
	 * Set to System.currentTimeMillis() on each initialize call, so every call starts a new
	 * session id.
	 */
	private long mSessionID;
	/**
	 * Weak reference to the context passed to initialize; getActivity returns null before
	 * initialize or after the context is collected.
	 */
	private WeakReference<Context> mActivityRef;
	/**
	 * Application context, set by both initialize and switchMediationPlatform and used where a
	 * long-lived context is needed.
	 */
	private Context mContext;
	/**
	 * Cached state for getMute; it is stored even with no backend, but it reaches a backend only
	 * at the moment setMute is called.
	 */
	private boolean isAdMute = false;
	/**
	 * Guards initInternal so the shared helpers are set up once per process, even if initialize is
	 * called again or with another platform.
	 */
	private boolean isinitInternal = false;
	/**
	 * Only read and written through its getter and setter here; initialize takes its platform from
	 * MediationPrefs instead.
	 */
	private int mDefaultMediationPlatform = 0;
	/**
	 * Run in insertion order at the end of switchMediationPlatformByRemoteConfig; adding the same
	 * callback twice runs it twice, and remove drops only the first match.
	 */
	private List<CompletionCallback> mFirebaseCallbacks = new ArrayList<>();
	// 广告事件回调
	private AdEventCallback mAdEventCallback;

	/**
	 * Backend that AdSdkApi calls are forwarded to; it stays null until initialize or
	 * switchMediationPlatform sets it, which is why each forwarding method checks it first.
	 */
	private AdSdkApi mAdManager;
	// volatile，为了使得以后的 getInstance() 返回的 instance 是已经初始化好的
	private static volatile OxAdSdkManager instance;


	private OxAdSdkManager() {
	}

	// 单例
	public static OxAdSdkManager getInstance() {
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from creating two instances.
		if (instance == null) {
			synchronized (OxAdSdkManager.class) {
				if (instance == null) {
					instance = new OxAdSdkManager();
				}
			}
		}

		return instance;
	}

	/**
	 * 获取广告事件回调
	 *
	 * @return 广告事件回调
	 */
	public AdEventCallback getAdEventCallback() {
		return mAdEventCallback;
	}

	/**
	 * 设置广告事件回调
	 *
	 * @param mAdEventCallback 广告事件回调
	 */
	public void setAdEventCallback(AdEventCallback mAdEventCallback) {
		this.mAdEventCallback = mAdEventCallback;
	}

	/**
	 * 是否启用调试
	 *
	 * @param isEnabled 是否启用
	 */
	@Override
	public void enableDebug(boolean isEnabled) {
		this.mDebugEnabled = isEnabled;
		AdLog.setLogEnabled(isEnabled);
		if (mAdManager != null) {
			mAdManager.enableDebug(isEnabled);
		}
		OxApsAdManager.getInstance().enableApsDebug(isEnabled);
	}

	/**
	 * 是否开启调试
	 *
	 * @return 是否开启调试
	 */
	public boolean isDebugEnabled() {
		return mDebugEnabled;
	}

	public boolean isLogTaEvent() {
		return isLogTaEvent;
	}

	public void setIsLogTaEvent(boolean isLogTaEvent) {
		this.isLogTaEvent = isLogTaEvent;
	}

	public boolean isLogFirebaseAdImpressionEvent() {
		return isLogFirebaseAdImpressionEvent;
	}

	/**
	 * 设置是否启用上报广告收益事件
	 *
	 * @param isLogFirebaseAdImpressionEvent 是否启用
	 */
	public void setIsLogFirebaseAdImpressionEvent(boolean isLogFirebaseAdImpressionEvent) {
		this.isLogFirebaseAdImpressionEvent = isLogFirebaseAdImpressionEvent;
	}

	/**
	 * 返回当前 manager 是否初始化完成
	 */
	@Override
	public boolean isSdkInitialed() {
		// False before a backend is chosen and also while the chosen backend reports it is not
		// ready.
		return mAdManager != null && mAdManager.isSdkInitialed();
	}

	// 返回 sdk 配置
	@Override
	public PrilaRenConfigurationImpl getSdkConfiguration() {
		if (mAdManager == null) {
			// A new default object on each call, so changes made to it are not kept.
			return new PrilaRenConfigurationImpl();
		} else {
			return mAdManager.getSdkConfiguration();
		}
	}

	public int getMediationPlatform(Context context) {
		// Reads the type last stored by initialize or switchMediationPlatform; the one-argument
		// initialize relies on this value.
		return MediationPrefs.getMediationType(context);
	}

	@Override
	public void setExtraParameter(Context context, String key, String value) {
		if (mAdManager != null) {
			mAdManager.setExtraParameter(context, key, value);
		}
	}
	// 全局开启或关闭声音
	@Override
	public void setMute(Context context, boolean isMuted) {
		isAdMute = isMuted;
		if (mAdManager != null) {
			mAdManager.setMute(context, isMuted);
		}
	}
	// 获取声音状态
	public boolean getMute() {
		return isAdMute;
	}
	// 设置 UserId
	@Override
	public void setUserId(Context context, String customerId) {
		if (mAdManager != null) {
			mAdManager.setUserId(context, customerId);
		}
	}

	/**
	 * 获取默认中介平台类型
	 *
	 * @return 中介平台类型
	 */
	public int getDefaultMediationPlatform() {
		return mDefaultMediationPlatform;
	}

	/**
	 * 设置默认中介平台类型
	 *
	 * @param mDefaultMediationPlatform 中介平台类型
	 */
	public void setDefaultMediationPlatform(int mDefaultMediationPlatform) {
		this.mDefaultMediationPlatform = mDefaultMediationPlatform;
	}

	@Override
	public void setHasUserConsent(boolean hasUserConsent, @NonNull Context context) {
		if (this.mAdManager != null) {
			this.mAdManager.setHasUserConsent(hasUserConsent, context);
		}
		// Consent reaches UnityGdprHelper even when no backend exists yet.
		UnityGdprHelper.getInstance().setGdprConsent(context, hasUserConsent);
	}

	@Override
	public boolean shouldShowConsentDialog() {
		return mAdManager != null && mAdManager.shouldShowConsentDialog();
	}

	@Override
	public void showMediationDebugger(Activity context) {
		if (mAdManager != null) {
			mAdManager.showMediationDebugger(context);
		}
	}

	/**
	 * 设置当前游戏关卡
	 *
	 * @param mContext 上下文
	 * @param level    关卡
	 */
	@Override
	public void setGameLevel(Context mContext, int level) {
		if (this.mAdManager != null) {
			this.mAdManager.setGameLevel(mContext, level);
		}
		// Stored in CommonPreferences whether or not a backend is set.
		CommonPreferences.getInstance().setGameLevel(level);
	}

	/**
	 * 获取广告事件频率
	 *
	 * @param eventIndex 广告事件索引
	 * @return 频率
	 */
	public int getFrequencyOfEvent(int eventIndex) {
		return AdEventUtil.getFrequencyOfEvent(eventIndex);
	}

	/**
	 * 上报自定义事件
	 *
	 * @param eventName 事件名称
	 * @param params    参数
	 */
	public void trackEvent(@NonNull String eventName, @Nullable Bundle params) {
		AdEventUtil.trackClientEvent(eventName, params);
	}

	/**
	 * 获取用户的 LTV 广告价值
	 *
	 * @return LTV
	 */
	public double getLtAdValue() {
		return LtvTracker.getLtv();
	}

	/**
	 * 获取 application 上下文
	 *
	 * @return application 上下文
	 */
	public Context getContext() {
		return mContext;
	}

	public Context getActivity() {
		return mActivityRef == null ? null : mActivityRef.get();
	}

	public long getSessionID() {
		return mSessionID;
	}

	/**
	 * 设置额外参数
	 *
	 * @param key   参数 key
	 * @param value 参数 value
	 */
	public void setOxExtraParameter(String key, String value) {
		OxExtraParameters.addExtraParameterMap(key, value);
	}

	/**
	 * 获取额外参数
	 *
	 * @return 额外参数
	 */
	public Map<String, String> getOxExtraParameter() {
		return OxExtraParameters.getExtraParameterMap();
	}

	/**
	 * 初始化，根据 mediationPlatform 选择对应的中介平台
	 *
	 * @param context                 上下文
	 * @param adSdkInitializeListener 初始化完成回调
	 */
	@Override
	public void initialize(@NonNull Context context, @Nullable OnSdkInitializationListener adSdkInitializeListener) {
		// Reuses the type saved in MediationPrefs; if the stored value is neither 0 nor 1, this
		// call throws.
		initialize(context, getMediationPlatform(context), adSdkInitializeListener);
	}

	// 不同平台初始化
	public void initialize(@NonNull Context context, int adPlatformLowerCase, @Nullable OnSdkInitializationListener adSdkInitializeListener) {
		// Context and session id are recorded before the platform check, so they change even if
		// the platform value is rejected.
		mActivityRef = new WeakReference<>(context);
		mContext = context.getApplicationContext();
		mSessionID = System.currentTimeMillis();
		// Example: 1 selects AdMobSdkManager; 2 throws IllegalArgumentException before anything is
		// saved or initialized.
		switch (adPlatformLowerCase) {
		case 0:
			mAdManager = ApplovinSdkAdapter.getInstance();
			break;
		case 1:
			mAdManager = AdMobSdkManager.getInstance();
			break;
		default:
			throw new IllegalArgumentException("Unknown Platform");
		}
		MediationPrefs.setMediationType(context, adPlatformLowerCase);
		// On the first call this runs the backend's own initialize; on later calls it returns at
		// once, so a newly chosen backend is not initialized here.
		initInternal(context, adSdkInitializeListener);
		// Calls the listener directly when the backend already reports ready, for example on a
		// repeat call after a successful start.
		if (isSdkInitialed() && adSdkInitializeListener != null) {
			adSdkInitializeListener.onInitializationComplete();
		}
	}

	/**
	 * 内部初始化，只执行一次
	 */
	private void initInternal(@NonNull Context context, @Nullable OnSdkInitializationListener adSdkInitializeListener) {
		// The flag is set before any step runs, so if a later step throws, another initialize call
		// does not retry it.
		if (isinitInternal) {
			return;
		}
		isinitInternal = true;
		DynamicConfigManager.getInstance().init(context);
		// Uses mContext, which initialize has already set to the application context.
		AppUtils.handleWebView(mContext);

		UserValueManager.getInstance().initFromContext();

		// mAdManager is non-null here because initialize assigns it before calling this method;
		// the listener is passed to the backend.
		mAdManager.initialize(context, adSdkInitializeListener);

		PubMaticBridge.getInstance().init(context);

		// 初始化 CommonPreferences
		CommonPreferences.getInstance().init(context);
		// 初始化自定义关键字跟用户属性管理器
		KeywordsAndUserPropertiesManager.getInstance().initialize(context);

		AdConfigSerializerRef.getInstance().registerNetworkChangeListener(context);
		// 初始化 AdRestrictManager
		AdRestrictManager.getInstance().loadLocalRestrictions(context);
	}

	public void addFirebaseCallbacks(CompletionCallback callback) {
		mFirebaseCallbacks.add(callback);
	}

	public void removeFirebaseCallbacks(CompletionCallback callback) {
		mFirebaseCallbacks.remove(callback);
	}

	/**
	 * Unlike initialize, this leaves the session id and the weak context unchanged and never runs
	 * initInternal.
	 */
	public void switchMediationPlatform(Context context, int platform, @Nullable OnSdkInitializationListener adSdkInitializeListener) {
		mContext = context.getApplicationContext();
		switch (platform) {
		case 0:
			mAdManager = ApplovinSdkAdapter.getInstance();
			break;
		case 1:
			mAdManager = AdMobSdkManager.getInstance();
			break;
		default:
			throw new IllegalArgumentException("Unknown Platform");
		}
		// The stored type is read before it is overwritten. Example: with 0 stored and platform 1,
		// it saves 1; if AdMobSdkManager is already ready it only reports completion, otherwise it
		// initializes that backend.
		int mediationPlatform = getMediationPlatform(context);
		// Same platform and already ready: nothing is done, and the listener is not called.
		if (platform == mediationPlatform && isSdkInitialed()) {
			return;
		}
		if (platform != mediationPlatform) {
			MediationPrefs.setMediationType(context, platform);
			if (isSdkInitialed()) {
				if (adSdkInitializeListener != null) {
					adSdkInitializeListener.onInitializationComplete();
				}
				return;
			}
		}
		mAdManager.initialize(context, adSdkInitializeListener);
	}

	public int switchMediationPlatformByRemoteConfig(Context context, OnSdkInitializationListener adSdkInitializeListener) {
		// Any config value other than 1, including the default 0 passed here, selects platform 0.
		int adId = (AdConfigReader.getInstance().getInt("ad_md_style", 0) == 1) ? 1 : 0;
		switchMediationPlatform(context, adId, adSdkInitializeListener);
		// Callbacks run as soon as the switch call returns, whether or not the backend has
		// finished initializing by then.
		for (CompletionCallback adSdkInitializeListener1 : mFirebaseCallbacks) {
			adSdkInitializeListener1.onComplete();
		}
		return adId;
	}

	/**
	 * 远程配置获取完成后，对一些参数初始化
	 */
	public void onRemoteConfigFetchCompleted() {
		// 保存 RemoteConfig 中配置的 GDPR 工具
		OxRemoteConfigHelper.saveGdprTool();

		// 加载用户价值相关的参数配置
		UserValueManager.getInstance().initPeriodsByFirebase(getContext());

		// 加载远程配置的限制
		AdRestrictManager.getInstance().loadFirebaseRestrictions();

	}

}

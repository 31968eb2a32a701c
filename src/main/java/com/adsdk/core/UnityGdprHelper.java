/*
 * Lazily created singleton that forwards a consent call through reflection to an optional adapter
 * class. The constructor looks the class up once, and setGdprConsent does nothing if it was not
 * found.
 */
package com.adsdk.core;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unity eeaConsent
 */
public class UnityGdprHelper {
    private Class unityClass;
    private static volatile UnityGdprHelper instance;

    private UnityGdprHelper() {

        try {
            // Loaded by name so that a missing Unity adapter is tolerated
            unityClass = Class.forName("com.prilaren.unity.adapter.OxUnitAdsGdprUtil");
        } catch (ClassNotFoundException e) {
            AdLog.logDebug("OxTAPlugin not found");
        }
    }

    /**
     * Double-checked locking on the volatile field builds one instance, so the class lookup
     * happens only once.
     */
    public static UnityGdprHelper getInstance() {
        if (instance == null) {
            synchronized (UnityGdprHelper.class) {
                if (instance == null) {
                    instance = new UnityGdprHelper();
                }
            }
        }
        return instance;
    }

    public void setGdprConsent(Context context, boolean hasUserConsent){
        if (unityClass == null) return;
        try {
            // Reads the static INSTANCE field, with null as the receiver, and calls
            // setUnityAdsGdprConsent(Context) on it. Lookup failures and exceptions thrown inside
            // that method are logged, not thrown.
            Field instanceField = unityClass.getField("INSTANCE");
            Object fieldInstance = instanceField.get(null);
            Method method = unityClass.getDeclaredMethod("setUnityAdsGdprConsent", Context.class);
            method.invoke(fieldInstance, context);
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            AdLog.logError("Internal error in OxUnityClass:" + e);
        }
    }

}

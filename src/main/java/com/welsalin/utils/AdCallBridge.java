/*
 * Forwards ad events to the Unity object named by GAME_OBJECT_NAME through UnitySendMessage, which
 * calls the named method on that object with one string argument.
 */
package com.welsalin.utils;

import com.unity3d.player.UnityPlayer;

public class AdCallBridge {

    public interface IntResultCallback<T>
    {
    }

    public static final String GAME_OBJECT_NAME = "WelsaLinAdCallBridge";

    public static void setIntResult(int intResult)
    {
    }

    public static void CallIntMethod(String unityMethodName, String unityFunctionParam, IntResultCallback<Integer> callback)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, unityMethodName, unityFunctionParam);
    }
    public static void SendInhouseAdEvent(String eventMessage)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "InhouseAdEvent", eventMessage);
    }

    public static void SendOpenAdClosed()
    {
        // An empty string is sent because UnitySendMessage always carries one string argument.
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "OpenAdClosed", "");
    }
}

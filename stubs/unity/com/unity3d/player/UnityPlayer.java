package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity player (the host engine, not rebuilt here). It holds the activity the
 * game runs in and keeps every message the plug-ins send to the game's scripts, in order, so that
 * the example and the tests can read what Unity would have received.
 */
public class UnityPlayer {

    /** The activity the game runs in; the host (here the example or a test) sets it. */
    public static Activity currentActivity;

    /** Messages sent to the game, each as {@code "GameObject.Method(message)"}, oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    /** Delivers {@code message} to {@code method} of the game object {@code gameObject}: here it is kept. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "." + method + "(" + message + ")");
    }
}

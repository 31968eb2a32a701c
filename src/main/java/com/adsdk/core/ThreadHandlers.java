/*
 * Provides one shared set of three Handlers: one on the main looper and two on background
 * HandlerThreads for I/O and controller work.
 */
package com.adsdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadHandlers {
    public static ThreadHandlers getInstance() {
        return InstanceHolder.getInstance();
    }
    /**
     * The nested holder creates INSTANCE when the class is first initialized, which the JVM does
     * once and thread-safely on the first getInstance call.
     */
    public abstract static class InstanceHolder {
        public static final ThreadHandlers INSTANCE = new ThreadHandlers();

        public static ThreadHandlers getInstance() {
            return INSTANCE;
        }
    }
    public final Handler controllerHandler;
    public final Handler ioHandler;

    public final Handler mainHandler;

    public ThreadHandlers() {
        // Each thread is started before its looper is read, because getLooper needs a started
        // thread; the shown code never quits these threads.
        HandlerThread ioHandlerThread = new HandlerThread("com.example.prilaren");
        ioHandlerThread.start();
        ioHandler = new Handler(ioHandlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread controllerHandlerThread = new HandlerThread("com.example.prilaren.controller");
        controllerHandlerThread.start();
        controllerHandler = new Handler(controllerHandlerThread.getLooper());
    }

    public Handler getIoHandler() {
        return ioHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}

/*
 * Sets up the app process: starts Crashlytics through Fabric, installs itself as the default
 * uncaught-exception handler, gets the Firebase Analytics instance and initialises SoLoader. Every
 * uncaught exception is handed on unchanged to the handler that was in place before onCreate ran.
 */
package com.obravia.pin_generator;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.facebook.soloader.SoLoader;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class ChattApp extends Application implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    protected FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Setup handler for uncaught exceptions.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is read before this object replaces it; reading it afterwards would
        // return this object, and uncaughtException would call itself forever.
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        SoLoader.init(this, /* native exopackage */ false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        mDefaultExceptionHandler.uncaughtException(thread, ex);
    }
}

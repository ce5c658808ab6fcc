package com.obravia.pin_generator.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obravia.pin_generator.utils.Const;

import java.io.InputStream;
import java.net.URL;

/**
 * Reads the update JSON {"versionCode", "versionName", "url"} at url (resolved against the server)
 * and tells the listener, on the main thread, when its versionCode is newer than the installed one.
 */
public class AppUpdateChecker {
    private Context context;
    private String url;
    private OnAppUpdateListener listener;

    public AppUpdateChecker(Context context, String url, OnAppUpdateListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public void checkForUpdates() {
        // The network read runs off the main thread. Only the listener call is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // url is resolved against SERVER: a relative path such as "update.json" is
                    // joined to the server base, while an absolute URL replaces it.
                    InputStream in = new URL(new URL(Const.SERVER), url).openStream();
                    final JsonObject json = new Gson().fromJson(StreamUtils.InputStreamTOString(in), JsonObject.class);
                    in.close();
                    int versao = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Only a strictly greater versionCode offers an update. An equal or lower code
                    // does nothing.
                    if (json.get("versionCode").getAsInt() > versao) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUpdateAvailable(json.get("versionName").getAsString(), json.get("url").getAsString());
                            }
                        });
                    }
                } catch (Exception e) {
                    // No network, no file or a bad body: no update is offered.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

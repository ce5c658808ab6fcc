/*
 * Receives the version name and download url of a newer app version.
 */
package com.obravia.pin_generator.custom;

public interface OnAppUpdateListener {
    void onUpdateAvailable(String versionName, String url);
}

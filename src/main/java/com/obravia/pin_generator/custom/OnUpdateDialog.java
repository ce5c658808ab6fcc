/*
 * Implements OnAppUpdateListener by showing a download question through Utils.showDialog; the
 * click listener passed with it opens the url with an ACTION_VIEW intent, handled by whatever app
 * accepts it.
 */
package com.obravia.pin_generator.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obravia.pin_generator.utils.Utils;

/**
 * Offers the new version's download; the url is opened by whatever app handles it.
 */
public class OnUpdateDialog implements OnAppUpdateListener {
    private Context context;
    private CharSequence appName;

    public OnUpdateDialog(Context context, CharSequence appName) {
        this.context = context;
        this.appName = appName;
    }

    @Override
    public void onUpdateAvailable(String versionName, final String url) {
        Utils.showDialog(context, "Nova versão do " + appName + " disponível (" + versionName + "). Deseja baixar?",
                "Baixar", "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Started without FLAG_ACTIVITY_NEW_TASK, so context has to be an Activity.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}

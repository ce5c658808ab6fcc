/*
 * Firebase Instance ID callback that fetches the refreshed registration token and writes it to the
 * debug log. Helper methods store a userInfo or token as JSON under fixed keys through a
 * SharedPreferences editor and keep the object in a field.
 */
package com.obravia.pin_generator.services;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obravia.pin_generator.model.token;
import com.obravia.pin_generator.model.userInfo;

public class firebaseInstanceIDService  extends FirebaseInstanceIdService {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    public userInfo User;
    private token Token;
    private static final String PREF_NAME = "GOTOBETRESULTADOSRef";
    public static int PRIVATE_MODE;
    private static final String USER = "GOTOBETRESULTADOSUser";
    private static final String TOKEN = "GOTOBETRESULTADOSToken";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("LOG-TOKEN", "Refreshed token: " + refreshedToken);
    }

    private void setUser(userInfo log){
        // commit writes to storage synchronously on the calling thread, unlike apply.
        editor.putString(USER, log.getJsonString());
        editor.commit();
        User = log;
    }

    protected void setToken(token log){
        editor.putString(TOKEN, log.getJsonString());
        editor.commit();
        Token = log;
    }
}

/*
 * A launcher step that immediately starts the Login activity and finishes itself, so Back never
 * returns here.
 */
package com.obravia.pin_generator;

import android.content.Intent;
import android.os.Bundle;

import com.obravia.pin_generator.custom.CustomActivity;

public class SplashActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, Login.class));
        finish();
    }

}

/*
 * Shows a splash layout, then opens SignInActivity in a fresh task 1.5 s after each resume and
 * finishes itself. onPause cancels the pending timer, so leaving early stops the jump, and
 * returning starts the full delay again.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridgelux.lighting.android.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to display a splash screen after launch the application
 */
public class SplashScreenActivity extends Activity {

    Timer splashTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the field to null lets onResume build a new Timer, since a cancelled one cannot
        // schedule again.
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the Timer's background thread and starts the activity from there. The clear-task
        // and new-task flags drop the splash from the back stack.
        TimerTask splashTimerTask = new TimerTask() {
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        };

        if (splashTimer == null) {
            splashTimer = new Timer();
        }

        splashTimer.schedule(splashTimerTask, 1500);
    }
}

/*
 * First intro screen. Its button goes straight to the code-entry screen when camera, audio and
 * fine-location permissions are all granted, and to the permission screen otherwise; back must be
 * pressed twice within three seconds to leave.
 */
package com.obroro.cloudphone.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obroro.cloudphone.R;

public class JNewIntro01Activity extends AppCompatActivity {
    private static final int TIME_INTERVAL = 3000; // # milliseconds, desired time passed between two back presses.
    private long backPressedTime;

    @Override
    public void onBackPressed() {
        Log.i("DEVTAG", "onBackPressed");
        // backPressedTime starts at 0, so the first press always shows the toast. Example: presses
        // at 10000 and 12000 ms give 10000 + 3000 > 12000, so the second press exits; the
        // timestamp is updated on every press.
        if (backPressedTime + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Toque no botão voltar novamente para sair", Toast.LENGTH_SHORT).show();
        }
        backPressedTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_intro_01);

    }

    public void actionIntro01(View view) {
        if( checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getApplicationContext(), JNewIntro03Activity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), JNewIntro02Activity.class);
            startActivity(intent);
        }
        // Finishing in both branches keeps this screen off the back stack.
        finish();
    }
}

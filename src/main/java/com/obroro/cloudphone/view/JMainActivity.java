/*
 * Main screen. It swaps the home and about fragments through the bottom navigation bar and sends
 * the user to the intro flow when no service URL is stored or a required permission is missing.
 * While the activity is resumed, it listens to the proximity sensor and holds a screen-off wake
 * lock while something is near. onCreate sets up the wake lock and the sensor before onResume
 * registers the listener, which relies on both being ready.
 */
package com.obroro.cloudphone.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obroro.cloudphone.R;
import com.obroro.cloudphone.business.JURLBusiness;
import com.obroro.cloudphone.view.activity.JAboutActivity;
import com.obroro.cloudphone.view.activity.JNewIntro01Activity;
import com.obroro.cloudphone.view.fragment.JAboutFragment;
import com.obroro.cloudphone.view.fragment.JHomeFragment;

public class JMainActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int TIME_INTERVAL = 3000;

    private long backPressedTime;

    private Sensor proximity;
    private SensorManager sensorManager;
    /**
     * Proximity readings from -4 to 4 count as near.
     */
    private static final int SENSOR_SENSITIVITY = 4;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private int wakeLockFlag = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms followed by one at 12500 ms exits, since 13000 > 12500; a
        // second press at 13500 ms shows the toast again and restarts the window.
        if (backPressedTime + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        }
        else {
            Toast.makeText(getBaseContext(), "Toque no botão voltar novamente para sair", Toast.LENGTH_SHORT).show();
            backPressedTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initUi();
        initWakeLock();
        initSensor();
        initPermissions();

        // This still runs when initPermissions has already started the intro and called finish.
        setFragment(JHomeFragment.getInstance());

    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // Releasing here keeps the screen-off lock from staying held while the activity is not
        // visible.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void initUi() {
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    private void initSensor() {
        sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    private void initWakeLock() {
        try {
            // Keeps the PowerManager constant as the default; any failure of this reflective
            // lookup is ignored, and the default stays.
            wakeLockFlag = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        }
        catch (Throwable ignored){}

        powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        wakeLock = powerManager.newWakeLock(wakeLockFlag, getLocalClassName());
    }

    private void initPermissions() {

        boolean haveAllPermissions = false;

        // All three of camera, audio recording and fine location must be granted, or the intro is
        // shown.
        if( checkSelfPermission(Manifest.permission.CAMERA)                 ==  PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.RECORD_AUDIO)       ==  PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED   ){
            haveAllPermissions = true;
        }

        // Calling getServiceUrl here also clears a stored URL that has expired, so an expired code
        // sends the user back to the intro.
        if( JURLBusiness.getInstance(getApplicationContext()).getServiceUrl() == null ||
            ! haveAllPermissions){
            startActivity( new Intent(getApplicationContext(), JNewIntro01Activity.class));
            finish();
        }
    }

    public void setFragment(Fragment fragment) {
        // A null fragment is ignored, and whatever is in the container stays.
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, fragment)
                .commit();
    }

    /**
     * These handlers take a View so they can be bound as click handlers; they only show a hint.
     */
    public void serviceTime(View view) {
        Toast.makeText(getApplicationContext(), "Duração do seu QR Code", Toast.LENGTH_LONG).show();
    }

    public void serviceLoaded(View view) {
        Toast.makeText(getApplicationContext(), "QR Code habilitado no momento", Toast.LENGTH_LONG).show();
    }

    public void clickAbout(View view) {
        Intent it = new Intent(getApplicationContext(), JAboutActivity.class);
        startActivity(it);
        // Finishing means the about screen replaces this activity instead of stacking on it.
        finish();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            Log.i("NAVDEBUG", "Item: "+ item.getItemId());

            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                setFragment(JHomeFragment.getInstance());
                // Returning true marks the item as selected in the bar, while false leaves the
                // selection unchanged.
                return true;
            }
            else if (itemId == R.id.navigation_about) {
                setFragment(JAboutFragment.getInstance());
                return true;
            }
            return false;
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {

        float distance = event.values[0];
        if( distance >= (-SENSOR_SENSITIVITY) &&
                distance <= SENSOR_SENSITIVITY) {

            // Wake locks are reference-counted by default, so the isHeld checks keep acquire and
            // release balanced when many near or far readings arrive in a row.
            if ( ! wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
        else{
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

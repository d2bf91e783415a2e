/*
 * Shows one panel per required permission (camera, audio, fine location). A panel is red with a
 * lock icon while its permission is missing and green with an unlocked icon once it is granted.
 * checkPermissions repaints all three panels and sets continueAllowed; it runs in onCreate and
 * again after every permission result. As soon as all three permissions are granted, it moves on
 * to the code-entry screen by itself. The per-permission buttons each request one missing
 * permission, while the main button either continues or requests every missing one in a single
 * dialog.
 */
package com.obroro.cloudphone.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obroro.cloudphone.R;

import java.util.ArrayList;
import java.util.List;

public class JNewIntro02Activity extends AppCompatActivity {
    private static final int TIME_INTERVAL = 3000; // # milliseconds, desired time passed between two back presses.
    private long backPressedTime;

    /**
     * True only when the last checkPermissions run found all three permissions granted; read by
     * actionIntro02.
     */
    boolean continueAllowed = false;

    private Button buttonIntro2 = null;

    private RelativeLayout rlGroup01 = null;
    private ImageView ivGroup1Unlocked = null;
    private ImageView ivGroup1Locked = null;

    private RelativeLayout rlGroup02 = null;
    private ImageView ivGroup2Unlocked = null;
    private ImageView ivGroup2Locked = null;

    private RelativeLayout rlGroup03 = null;
    private ImageView ivGroup3Unlocked = null;
    private ImageView ivGroup3Locked = null;

    @Override
    public void onBackPressed() {
        // Same double-press rule as the first intro screen, but the exit path returns before
        // updating the timestamp.
        if (backPressedTime + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), "Toque no botão voltar novamente para sair", Toast.LENGTH_SHORT).show();
        }
        backPressedTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_intro_02);

        initUi();

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // The request code and results are not read; the state is taken fresh from the system, so
        // single and bulk requests refresh the panels the same way.
        checkPermissions();

    }

    private void initUi() {

        buttonIntro2 = findViewById(R.id.buttonIntro2);

        rlGroup01 = findViewById(R.id.rlGroup01);
        ivGroup1Locked = findViewById(R.id.ivGroup1Locked);
        ivGroup1Unlocked = findViewById(R.id.ivGroup1Unlocked);

        rlGroup02 = findViewById(R.id.rlGroup02);
        ivGroup2Locked = findViewById(R.id.ivGroup2Locked);
        ivGroup2Unlocked = findViewById(R.id.ivGroup2Unlocked);

        rlGroup03 = findViewById(R.id.rlGroup03);
        ivGroup3Locked = findViewById(R.id.ivGroup3Locked);
        ivGroup3Unlocked = findViewById(R.id.ivGroup3Unlocked);

    }

    private void checkPermissions() {

        // Starts true and any missing permission clears it, making it the AND of the three checks;
        // without this reset an earlier false would stick after everything is granted.
        continueAllowed = true;

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            rlGroup01.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_rect_shape_red));
            ivGroup1Unlocked.setVisibility(View.INVISIBLE);
            ivGroup1Locked.setVisibility(View.VISIBLE);

            continueAllowed = false;


        } else {

            rlGroup01.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_rect_shape_green));
            ivGroup1Unlocked.setVisibility(View.VISIBLE);
            ivGroup1Locked.setVisibility(View.INVISIBLE);


        }

        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            rlGroup02.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_rect_shape_red));
            ivGroup2Unlocked.setVisibility(View.INVISIBLE);
            ivGroup2Locked.setVisibility(View.VISIBLE);

            continueAllowed = false;


        } else {

            rlGroup02.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_rect_shape_green));
            ivGroup2Unlocked.setVisibility(View.VISIBLE);
            ivGroup2Locked.setVisibility(View.INVISIBLE);


        }

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            rlGroup03.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_rect_shape_red));
            ivGroup3Unlocked.setVisibility(View.INVISIBLE);
            ivGroup3Locked.setVisibility(View.VISIBLE);

            continueAllowed = false;


        } else {

            rlGroup03.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_rect_shape_green));
            ivGroup3Unlocked.setVisibility(View.VISIBLE);
            ivGroup3Locked.setVisibility(View.INVISIBLE);


        }

        // Example: camera and audio granted but location denied leaves continueAllowed false, so
        // group 3 stays red and only the button text changes instead of navigating.
        if (continueAllowed) {

            Intent intent = new Intent(getApplicationContext(), JNewIntro03Activity.class);
            startActivity(intent);
            finish();

        } else {

            // The main button now leads to the bulk request in actionIntro02 rather than
            // continuing.
            buttonIntro2.setText("PERMITIR");

        }

    }

    public void actionAllowCamera(View view) {

        // Asks only while the permission is still missing, so tapping a green panel does nothing.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST);

            // Repaints at once; the panels are repainted again when onRequestPermissionsResult
            // arrives with the user's answer.
            checkPermissions();

        }

    }

    public void actionAllowRecordAudio(View view) {

        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST);

            checkPermissions();

        }

    }

    public void actionAllowAccessFineLocation(View view) {

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST);

            checkPermissions();

        }

    }

    /**
     * Request code for the bulk request and the single-permission buttons; the result handler does
     * not compare it.
     */
    private final int MY_PERMISSIONS_REQUEST = 1;

    /**
     * Permissions the bulk request checks, in the same order as the three panels.
     */
    String[] permissions= new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION};

    public void actionIntro02(View view) {

        if (continueAllowed) {

            Intent intent = new Intent(getApplicationContext(), JNewIntro03Activity.class);
            startActivity(intent);
            finish();

        } else {

            // Collects only the permissions not yet granted, so the system dialog asks just for
            // those; with none missing, no request is made.
            List<String> listPermissionsNeeded = new ArrayList<>();
            for(String p:permissions){
                int result = ContextCompat.checkSelfPermission(this,p);
                if(result != PackageManager.PERMISSION_GRANTED){
                    listPermissionsNeeded.add(p);
                }
            }
            if(!listPermissionsNeeded.isEmpty()){
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MY_PERMISSIONS_REQUEST);
            }

        }

    }
}

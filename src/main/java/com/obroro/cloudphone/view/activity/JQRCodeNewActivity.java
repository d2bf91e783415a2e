/*
 * Scanner screen reached from the code-entry screen, with the same scan flow as JQRCodeActivity.
 * Scanned text accepted by isServiceUrlValid goes through checkDualUrl, is saved as the service
 * URL, and the main screen opens. The torch is switched on and off by two separate tap handlers
 * that swap two icons. The typed-input dialog also accepts a short code: input that is not a valid
 * URL but has at least five characters becomes a short-link URL. Back returns to the code-entry
 * screen instead of leaving the app.
 */
package com.obroro.cloudphone.view.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.snackbar.Snackbar;
import com.obroro.cloudphone.R;
import com.obroro.cloudphone.business.JURLBusiness;
import com.obroro.cloudphone.view.JMainActivity;
import com.obroro.cloudphone.view.JPointsOverlayView;
import com.obroro.cloudphone.view.fragment.JUrlDialogFragment;

public class JQRCodeNewActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener, JUrlDialogFragment.UrlDialogListener {

    private QRCodeReaderView qrCodeReaderView;

    private JPointsOverlayView pointsOverlayView;

    private ImageView ivLanternaOff;
    private ImageView ivLanternaOn;

    /**
     * Last rejected text from either the scanner or the dialog; it makes the Snackbar appear once
     * per distinct rejected input.
     */
    private String code = null;

    @Override
    public void onBackPressed() {
        // Finishing keeps the scanner off the back stack, so back from the code-entry screen does
        // not return here.
        Intent intent = new Intent(getApplicationContext(), JNewIntro03Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_new);

        initUi();
    }

    private void initUi() {

        ivLanternaOff = findViewById(R.id.ivLanternaOff);
        ivLanternaOn = findViewById(R.id.ivLanternaOn);

        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setAutofocusInterval(1000L);
        // The torch starts on; after that, lanternaOn and lanternaOff keep the torch and the two
        // icons in step.
        qrCodeReaderView.setTorchEnabled(true);
        qrCodeReaderView.setFrontCamera();
        qrCodeReaderView.setBackCamera();

        pointsOverlayView = findViewById(R.id.pointsOverlayView);

    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        pointsOverlayView.setPoints(points);
        if (JURLBusiness.getInstance(getApplicationContext()).isServiceUrlValid(text)) {
            code = null;
            JURLBusiness.getInstance(getApplicationContext()).setServiceUrl(JURLBusiness.getInstance(getApplicationContext()).checkDualUrl(text));

            Intent intent = new Intent(getApplicationContext(), JMainActivity.class);
            startActivity(intent);

            finish();
        }else{
            // Repeated frames of the same rejected code are ignored, so the indefinite Snackbar is
            // not shown again for each frame.
            if(code != null && code.equals(text)){

            }else{
                code = text;
                // The empty listener only adds the OK action, and tapping it dismisses the bar.
                Snackbar.make(qrCodeReaderView, "O QR Code apresentado não pertence ao serviço do Click to Call. Use o QR Code fornecido.", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener(){
                    @Override
                    public void onClick(View v) { }
                }).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the screen is resumed and is stopped in onPause.
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    public void openUrlDialog(View view) {

        DialogFragment dialog = new JUrlDialogFragment();
        dialog.show(getSupportFragmentManager(), "Digitar a URL");
    }

    public void lanternaOn(View view) {

        qrCodeReaderView.setTorchEnabled(true);
        // After each call exactly one of the two icons is visible, marking the current torch
        // state.
        ivLanternaOn.setVisibility(View.VISIBLE);
        ivLanternaOff.setVisibility(View.INVISIBLE);

    }

    public void lanternaOff(View view) {

        qrCodeReaderView.setTorchEnabled(false);
        ivLanternaOn.setVisibility(View.INVISIBLE);
        ivLanternaOff.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDialogOkClick(String str) {

        if (JURLBusiness.getInstance(getApplicationContext()).isServiceUrlValid(str)) {

            code = null;
            JURLBusiness.getInstance(getApplicationContext()).setServiceUrl(JURLBusiness.getInstance(getApplicationContext()).checkCorrectUrl(str));

            Intent intent = new Intent(getApplicationContext(), JMainActivity.class);
            startActivity(intent);

            finish();

        } else if (str != null && str.length() >= 5) {

            // Example: abcde is not a valid service URL but has five characters, so the prefix
            // plus abcde is stored; abc falls through to the Snackbar. Unlike the first branch,
            // this path leaves code unchanged.
            String url = "http://bit.ly/" + str;

            JURLBusiness.getInstance(getApplicationContext()).setServiceUrl(JURLBusiness.getInstance(getApplicationContext()).checkCorrectUrl(url));

            Intent intent = new Intent(getApplicationContext(), JMainActivity.class);
            startActivity(intent);

            finish();

        } else {

            // Typing the same rejected text twice, or the text the scanner just rejected, shows no
            // new Snackbar.
            if(code != null && code.equals(str)){

            }else{
                code = str;
                Snackbar.make(qrCodeReaderView, "O endereço digitado não pertence ao serviço do Click to Call. Use o endereço fornecido.", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener(){
                    @Override
                    public void onClick(View v) { }
                }).show();
            }

        }

    }

    @Override
    public void onDialogCancelClick() {



    }
}

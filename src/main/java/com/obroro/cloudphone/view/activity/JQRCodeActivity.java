/*
 * Scans a QR code with the camera, or takes a typed address through JUrlDialogFragment. When
 * JURLBusiness accepts the input, it is stored as the service URL and the main screen opens. The
 * camera runs only between onResume and onPause. Scanned text goes through checkDualUrl and typed
 * text through checkCorrectUrl. Rejected input shows an indefinite Snackbar, and the code field
 * keeps the same rejected text from showing it again on every frame.
 */
package com.obroro.cloudphone.view.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.snackbar.Snackbar;
import com.obroro.cloudphone.R;
import com.obroro.cloudphone.business.JURLBusiness;
import com.obroro.cloudphone.view.JMainActivity;
import com.obroro.cloudphone.view.JPointsOverlayView;
import com.obroro.cloudphone.view.fragment.JUrlDialogFragment;

public class JQRCodeActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener, JUrlDialogFragment.UrlDialogListener {

    private JPointsOverlayView pointsOverlayView;
    private QRCodeReaderView qrCodeReaderView;

    private CheckBox cbFlash = null;

    /**
     * Last rejected text, shared by the scanner and the dialog; new input equal to it skips the
     * Snackbar, and any accepted input resets it to null.
     */
    private String code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        initUi();
    }

    private void initUi() {

        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setAutofocusInterval(1000L);
        // The torch starts on; the checkbox listener later switches the torch and its own label
        // together.
        qrCodeReaderView.setTorchEnabled(true);
        qrCodeReaderView.setFrontCamera();
        qrCodeReaderView.setBackCamera();

        pointsOverlayView = findViewById(R.id.pointsOverlayView);

        cbFlash = findViewById(R.id.cbFlash);
        cbFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                qrCodeReaderView.setTorchEnabled(isChecked);
                if(isChecked) {
                    cbFlash.setText("Clique aqui para desligar o Flash");
                } else {
                    cbFlash.setText("Clique aqui para ligar o Flash");
                }
            }
        });

    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Corner points are drawn for every decoded frame, whether the text is accepted or not.
        pointsOverlayView.setPoints(points);
        if (JURLBusiness.getInstance(getApplicationContext()).isServiceUrlValid(text)) {
            code = null;
            JURLBusiness.getInstance(getApplicationContext()).setServiceUrl(JURLBusiness.getInstance(getApplicationContext()).checkDualUrl(text));

            Intent intent = new Intent(getApplicationContext(), JMainActivity.class);
            startActivity(intent);

            finish();
        }else{
            // The reader reports the same code on many consecutive frames; without this check each
            // frame would show the Snackbar again.
            if(code != null && code.equals(text)){

            }else{
                code = text;
                // The empty listener still adds an OK action, and tapping a Snackbar action
                // dismisses the bar, which otherwise stays up because of LENGTH_INDEFINITE.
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

    @Override
    public void onDialogOkClick(String str) {

        if (JURLBusiness.getInstance(getApplicationContext()).isServiceUrlValid(str)) {

            code = null;
            // Typed addresses go through checkCorrectUrl, unlike scans, which use checkDualUrl.
            JURLBusiness.getInstance(getApplicationContext()).setServiceUrl(JURLBusiness.getInstance(getApplicationContext()).checkCorrectUrl(str));

            Intent intent = new Intent(getApplicationContext(), JMainActivity.class);
            startActivity(intent);

            finish();

        } else {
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

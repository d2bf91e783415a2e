/*
 * Code-entry screen with two ways to configure the service: scanning a QR code in
 * JQRCodeNewActivity, or typing a short code into a JCodeDialogFragment whose OK result arrives in
 * onDialogOkClick. A code of at least five characters becomes a short-link URL, which is stored as
 * the service URL before the main screen opens. Back needs a double press within three seconds.
 */
package com.obroro.cloudphone.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.obroro.cloudphone.R;
import com.obroro.cloudphone.business.JURLBusiness;
import com.obroro.cloudphone.view.JMainActivity;
import com.obroro.cloudphone.view.fragment.JCodeDialogFragment;

public class JNewIntro03Activity extends AppCompatActivity implements JCodeDialogFragment.CodeDialogListener {

    private static final int TIME_INTERVAL = 3000; // # milliseconds, desired time passed between two back presses.
    private long backPressedTime;

    @Override
    public void onBackPressed() {
        if (backPressedTime + TIME_INTERVAL > System.currentTimeMillis()){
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

        setContentView(R.layout.activity_new_intro_03);
    }

    public void actionIntro03(View view) {

        Intent intent = new Intent(getApplicationContext(), JQRCodeNewActivity.class);
        startActivity(intent);
        finish();

    }

    public void actionIntro04(View view) {

        DialogFragment dialog = new JCodeDialogFragment();
        dialog.show(getSupportFragmentManager(), "Digitar o código");

    }

    @Override
    public void onDialogOkClick(String str) {

        //Valida o código digitado...

        String url = "";

        // Example: abcde (5 characters) is accepted and appended to the fixed short-link prefix;
        // abcd or null shows the error toast, and the screen stays open.
        if (str != null && str.length() >= 5) {

            url = "http://bit.ly/" + str;

            // The built URL passes through checkCorrectUrl before saving, so the value stored is
            // whatever that method returns.
            JURLBusiness.getInstance(getApplicationContext()).setServiceUrl(JURLBusiness.getInstance(getApplicationContext()).checkCorrectUrl(url));

            Intent intent = new Intent(getApplicationContext(), JMainActivity.class);
            startActivity(intent);

            finish();

        } else {

            Toast.makeText(getApplicationContext(), "O código informado não é válido!", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onDialogCancelClick() {



    }
}

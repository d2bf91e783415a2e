/*
 * Shows the current service, the app version and a remaining-duration value that is refreshed
 * about once per second while the screen is started. onStart posts a delayed runnable on a private
 * HandlerThread. The runnable launches a RefreshViewTask, whose onPostExecute writes the duration
 * and posts the runnable again. The loop therefore keeps itself going until onStop removes the
 * pending post or the lifecycle check stops rescheduling. onDestroy quits the thread, and the
 * screen is left either for the main screen or for a fresh service setup.
 */
package com.obroro.cloudphone.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.obroro.cloudphone.R;
import com.obroro.cloudphone.business.JURLBusiness;
import com.obroro.cloudphone.view.JMainActivity;

public class JAboutActivity extends AppCompatActivity {

    private SharedPreferences preferences;

    /**
     * Delay in milliseconds before each queued run; the next run is posted only after a task
     * finishes, so updates come slightly less often than once per second.
     */
    private long timeDelay = 1000;
    private HandlerThread taskThread = null;
    private Handler handler = null;
    private MyRunnable runnable = null;

    private TextView tvIndicatorFour = null;
    private TextView tvIndicatorTwo = null;
    private TextView tvVersion = null;

    /**
     * Runs on the HandlerThread's looper and only starts a task, so the view is touched in the
     * task's onPostExecute, not here.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            new RefreshViewTask().execute(null, null, null);
        }
    }

    //AsyncTask para reload em Background do tvIndecatorFour
    private class RefreshViewTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            // Removes any still-pending post of the runnable so two runs are never queued at once;
            // the next post happens only when this task finishes.
            stopTask();

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            return null;

        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            if (!JURLBusiness.getInstance(getApplicationContext()).serviceNotExpires())
                tvIndicatorFour.setText(JURLBusiness.getInstance(getApplicationContext()).getDuration());
            else
                tvIndicatorFour.setText("Nunca irá expirar");
            // After onStop the state drops to CREATED, so a task already in flight when stopTask
            // ran does not restart the loop on a hidden screen.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                refreshTask();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        initUi();
        initTask();
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshTask();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the looper created in initTask; the lifecycle check in onPostExecute has already
        // stopped new posts once onStop ran.
        taskThread.quit();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), JMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initUi() {

        tvIndicatorFour = findViewById(R.id.tvIndicatorFour);

        tvIndicatorTwo = findViewById(R.id.tvIndicatorTwo);
        tvIndicatorTwo.setText(JURLBusiness.getInstance(getApplicationContext()).getService());

        tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Versão " + getAppVersion());

    }

    /**
     * Must run before onStart, since refreshTask and stopTask both use the handler built here.
     */
    private void initTask()  {
        taskThread = new HandlerThread("taskThreadMain");
        taskThread.start();

        handler = new Handler(taskThread.getLooper());
        runnable = new MyRunnable();
    }

    /**
     * Sets the cleanCache preference to 1 and clears the stored service URL before sending the
     * user to the code-entry screen, so the old service is not reused; finish removes this screen
     * from the back stack.
     */
    public void newService(View view) {
        preferences.edit().putInt("cleanCache", 1).apply();
        JURLBusiness.getInstance(getApplicationContext()).setServiceUrl(null);
        Intent intent = new Intent(getApplicationContext(), JNewIntro03Activity.class);
        startActivity(intent);
        finish();
    }

    private void refreshTask() {
        handler.postDelayed(runnable, timeDelay);
    }

    private void stopTask() {
        handler.removeCallbacks(runnable);
    }

    private String getAppVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }
}

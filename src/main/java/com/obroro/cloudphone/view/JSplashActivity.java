/*
 * Splash step that opens the main activity after a one-second delay. It never sets a layout.
 */
package com.obroro.cloudphone.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.appcompat.app.AppCompatActivity;

public class JSplashActivity extends AppCompatActivity {

    /**
     * Runs on taskThread, not the main thread. It starts the main activity, closes the splash and
     * then quits the thread that was created only for this single delayed task.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {

            Intent it = new Intent(getApplicationContext(), JMainActivity.class);
            startActivity(it);
            finish();
            taskThread.quit();
        }
    }

    /**
     * Delay in milliseconds before the main activity opens.
     */
    private long timeDelay = 1000;
    private HandlerThread taskThread = null;
    private Handler handler = null;
    private MyRunnable runnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        taskThread = new HandlerThread("taskThreadSplash");
        taskThread.start();

        // Binding the handler to the thread's looper requires the thread to be started first,
        // which the line above does.
        handler = new Handler(taskThread.getLooper());

        runnable = new MyRunnable();

        handler.postDelayed(runnable,timeDelay);
    }
}

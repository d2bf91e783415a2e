package com.obroro.cloudphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the phone would, with Robolectric standing for the phone: the manifest's
 * launcher activity first, then each activity that the screen before it starts, printing every
 * screen reached. Not part of the default test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Screen: " + screen.getSimpleName());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException e) {
                    if (!shadowOf(looper).hasQuit()) throw e; // a thread that quit after its last task
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}

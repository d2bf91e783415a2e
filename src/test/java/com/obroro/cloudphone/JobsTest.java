/*
 * Drives the app's screens under Robolectric with real layouts and fakes for permissions, the
 * clock, sensors and the camera, checking each user-facing job end to end. setUp clears the
 * JURLBusiness singleton and makes AsyncTasks run inline, so no instance carries over between
 * tests. Helpers store a service and grant permissions before JMainActivity starts, click views by
 * their visible text, fill the one-line input dialog, advance looper time, and feed the scanner a
 * rendered QR code as a camera frame. Navigation is checked through the intents each activity
 * started, not by running the next screen.
 */
package com.obroro.cloudphone;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obroro.cloudphone.business.JURLBusiness;
import com.obroro.cloudphone.view.JMainActivity;
import com.obroro.cloudphone.view.JSplashActivity;
import com.obroro.cloudphone.view.activity.JAboutActivity;
import com.obroro.cloudphone.view.activity.JNewIntro01Activity;
import com.obroro.cloudphone.view.activity.JNewIntro02Activity;
import com.obroro.cloudphone.view.activity.JNewIntro03Activity;
import com.obroro.cloudphone.view.activity.JQRCodeActivity;
import com.obroro.cloudphone.view.activity.JQRCodeNewActivity;
import com.obroro.cloudphone.view.fragment.JAboutFragment;
import com.obroro.cloudphone.view.fragment.JHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** One test for each job of the app, started where the job starts. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The exact toast the first back press must show; assertLeavesOnSecondBack compares against
     * it.
     */
    private static final String BACK_TOAST = "Toque no botão voltar novamente para sair";

    /**
     * The Robolectric application for the current test, used as the context for preferences,
     * permissions and JURLBusiness.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // JURLBusiness keeps its singleton in a static field named instance. Setting it to null
        // makes the next getInstance build a new one for this test instead of reusing the last
        // test's.
        ReflectionHelpers.setStaticField(JURLBusiness.class, "instance", null);
        // AsyncTask work then runs on the calling thread at once, so its results are in place
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void grantAll() {
        // These are the three permissions the start screen checks; with any one missing,
        // JMainActivity routes to the intro.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION);
    }

    /**
     * Puts JMainActivity in the only state in which it stays open: all permissions granted and a
     * stored service. setup() then takes it through create, start and resume.
     */
    private ActivityController<JMainActivity> startMain(String url) {
        grantAll();
        JURLBusiness.getInstance(app).setServiceUrl(url);
        return Robolectric.buildActivity(JMainActivity.class).setup();
    }

    /** The next of this app's screens that the activity started, passing over the system's permission dialogs. */
    private static Class<?> nextScreen(Activity activity) throws ClassNotFoundException {
        // Each call pops the next intent from the shadow's queue of started activities, in the
        // order they were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent with no component names no class of the app, so the loop drops it and keeps
        // going until it finds a named intent or the queue runs out.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // A null result means the activity started no screen of the app.
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Advances fake time on the main looper by millis, runs whatever other loopers have due, then
     * drains the main looper again for work they posted back to it. For example, runClock(900)
     * followed by runClock(100) crosses a one-second delay only on the second call. It is
     * package-private so StartApp can use it too.
     */
    static void runClock(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            try {
                // Runs the tasks that are due on that looper at the time just reached.
                shadowOf(looper).idle();
            } catch (IllegalStateException e) {
                if (!shadowOf(looper).hasQuit()) throw e; // a thread that quit after its last task
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the visible view that shows this text or content description, as a finger would. */
    private static void click(Activity activity, String text) {
        // shown asserts exactly one match first, so a missing or ambiguous text fails the test
        // instead of clicking the wrong view.
        shown(activity, text).performClick();
        // Runs work the click posted, such as fragment transactions and toasts, before the test
        // looks at the result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the input dialog with its button, types text into the field with id android.R.id.edit,
     * and presses OK.
     */
    private static void answerDialog(Activity activity, String button, String text) {
        click(activity, button);
        // This reads the most recently shown dialog, which is the one the click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the listener's reaction, such as a toast, a snackbar, a stored URL or a started
        // activity, run before the assertions.
        ShadowLooper.idleMainLooper();
    }

    /** The one visible view, such as a snackbar's text, that shows this text or content description. */
    private static View shown(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Searching from the decor view also reaches snackbar views. A view matches when its text
        // or content description contains the search text, ignoring case, so a leading part of a
        // long message is enough.
        activity.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required; the scanner test relies on this to prove that a repeated
        // refusal reuses a single snackbar.
        assertEquals(1, views.size());
        return views.get(0);
    }

    /**
     * Reads through the singleton, as the app does, so a cleared service reads as null.
     */
    private static String storedUrl() {
        return JURLBusiness.getInstance(RuntimeEnvironment.getApplication()).getServiceUrl();
    }

    @Test
    public void launchOpensMainAfterOneSecond() throws Exception {
        JSplashActivity splash = Robolectric.setupActivity(JSplashActivity.class);
        // The splash delay is checked from both sides: nothing has started at 900 ms, and the main
        // screen has started at 1000 ms.
        runClock(900);
        assertNull(nextScreen(splash));
        runClock(100);
        assertEquals(JMainActivity.class, nextScreen(splash));
    }

    @Test
    public void startRoutesToIntroUnlessServiceAndPermissionsAreThere() throws Exception {
        grantAll();
        // With permissions granted but no stored service, the main screen starts the first intro
        // and finishes itself.
        JMainActivity noService = Robolectric.setupActivity(JMainActivity.class);
        assertEquals(JNewIntro01Activity.class, nextScreen(noService));
        assertTrue(noService.isFinishing());

        // A stored service with location denied still routes to the intro, so each of the three
        // permissions is required.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        JURLBusiness.getInstance(app).setServiceUrl("http://bit.ly/ABCDE");
        assertEquals(JNewIntro01Activity.class, nextScreen(Robolectric.setupActivity(JMainActivity.class)));

        // With both a service and every permission, nothing is started and flContent holds the
        // Home fragment.
        JMainActivity main = startMain("http://bit.ly/ABCDE").get();
        assertNull(nextScreen(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof JHomeFragment);
    }

    @Test
    public void homeOpensTheServiceGrantsThePageAndCleansTheCacheOnce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Sets the one-time cache-clear flag before the first Home view is created.
        preferences.edit().putInt("cleanCache", 1).apply();
        WebView webView = startMain("http://bit.ly/ABCDE").get().findViewById(R.id.webView);

        assertEquals("http://bit.ly/ABCDE", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        // The default of -1 tells a value reset to 0 apart from a missing key.
        assertEquals(0, preferences.getInt("cleanCache", -1));

        // One-element arrays let the anonymous callbacks hand values back, since captured locals
        // must be effectively final.
        final String[][] granted = new String[1][];
        // Calls the page-permission handler directly with a fake request for video and audio; the
        // same resources must come back as granted.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public android.net.Uri getOrigin() { return null; }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { }
        });
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}, granted[0]);
        final boolean[] located = new boolean[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://bit.ly",
                new GeolocationPermissions.Callback() {
                    @Override public void invoke(String origin, boolean allow, boolean retain) { located[0] = allow; }
                });
        // The geolocation prompt must be answered with allow set to true.
        assertTrue(located[0]);

        // A second main screen sees the flag already reset and does not clear the cache again.
        WebView next = startMain("http://bit.ly/ABCDE").get().findViewById(R.id.webView);
        assertFalse(shadowOf(next).wasClearCacheCalled());
    }

    @Test
    public void bottomNavigationSwapsHomeAndAbout() {
        JMainActivity main = startMain("http://bit.ly/ABCDE").get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_about);
        // The fragment swap is posted, so the main looper is drained before flContent is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof JAboutFragment);
        navigation.setSelectedItemId(R.id.navigation_home);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof JHomeFragment);
    }

    @Test
    public void indicatorsToastAndAboutOpensTheAboutScreen() throws Exception {
        JMainActivity main = startMain("http://bit.ly/ABCDE").get();
        // Each indicator is clicked by its label and must answer with its own explanatory toast.
        click(main, "Duração");
        assertEquals("Duração do seu QR Code", ShadowToast.getTextOfLatestToast());
        click(main, "Habilitado");
        assertEquals("QR Code habilitado no momento", ShadowToast.getTextOfLatestToast());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_about);
        ShadowLooper.idleMainLooper();
        click(main, "Sobre o serviço");
        assertEquals(JAboutActivity.class, nextScreen(main));
    }

    @Test
    public void proximityHoldsTheWakeLockOnlyNearTheEar() {
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        // The proximity sensor is registered before the activity starts, so it is already there
        // when the main screen looks for one.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        ActivityController<JMainActivity> main = startMain("http://bit.ly/ABCDE");

        // With these readings, -4 makes the screen hold the wake lock and 5 makes it release it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {-4f}).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {-4f}).build());
        // The lock is taken again just before pause, so the next check shows that pausing is what
        // releases it.
        main.pause();
        assertFalse("leaving the screen releases the lock", ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwice() {
        grantAll();
        JURLBusiness.getInstance(app).setServiceUrl("http://bit.ly/ABCDE");
        // The main screen and two intro screens each need a second back press to close; the
        // permission screen is checked apart, with camera denied.
        for (Class<? extends Activity> screen : java.util.List.of(JMainActivity.class, JNewIntro01Activity.class, JNewIntro03Activity.class)) {
            assertLeavesOnSecondBack(Robolectric.setupActivity(screen));
        }
        shadowOf(app).denyPermissions(CAMERA);
        assertLeavesOnSecondBack(Robolectric.setupActivity(JNewIntro02Activity.class));
    }

    private static void assertLeavesOnSecondBack(Activity activity) {
        // The toast history is cleared so the latest toast is the one from this press. One press
        // may only warn, and the second must finish the activity.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsServiceVersionAndTimeLeftAndStartsANewService() throws Exception {
        JURLBusiness.getInstance(app).setServiceUrl("http://bit.ly/ABCDE");
        JAboutActivity about = Robolectric.setupActivity(JAboutActivity.class);
        // The service label shows the code after the last slash of the stored link.
        assertEquals("ABCDE", ((TextView) about.findViewById(R.id.tvIndicatorTwo)).getText().toString());
        assertEquals("Versão 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        TextView timeLeft = about.findViewById(R.id.tvIndicatorFour);
        // After one second of fake time, the countdown reads between 23 and 24 hours in HH:MM:SS.
        runClock(1000);
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().matches("2[34]:\\d\\d:\\d\\d"));
        // Switching the stored service to a code starting with 0 changes the label to the
        // never-expires text within the next second, so the screen rereads the service as it
        // ticks.
        JURLBusiness.getInstance(app).setServiceUrl("http://bit.ly/0BCDE");
        runClock(1000);
        assertEquals("Nunca irá expirar", timeLeft.getText().toString());

        about.onBackPressed();
        assertEquals(JMainActivity.class, nextScreen(about));
        // New service sets cleanCache to 1, clears the stored URL and opens code entry.
        click(about, "Novo serviço");
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("cleanCache", 0));
        assertNull(storedUrl());
        assertEquals(JNewIntro03Activity.class, nextScreen(about));
    }

    @Test
    public void introStartSkipsThePermissionScreenWhenAllAreGranted() throws Exception {
        JNewIntro01Activity intro = Robolectric.setupActivity(JNewIntro01Activity.class);
        // Without permissions, Start opens the permission screen; once all are granted, the same
        // button skips straight to code entry.
        click(intro, "Começar");
        assertEquals(JNewIntro02Activity.class, nextScreen(intro));
        grantAll();
        click(intro, "Começar");
        assertEquals(JNewIntro03Activity.class, nextScreen(intro));
    }

    @Test
    public void permissionTilesShowAndAskForEachPermission() throws Exception {
        JNewIntro02Activity intro = Robolectric.setupActivity(JNewIntro02Activity.class);
        // A tile's state is read from its background resource and from which lock icon is visible;
        // before any grant it is red and locked.
        assertTile(intro, R.id.rlGroup01, R.id.ivGroup1Locked, R.drawable.round_rect_shape_red);
        assertEquals("PERMITIR", ((TextView) intro.findViewById(R.id.buttonIntro2)).getText().toString());

        // Tapping the camera tile requests only CAMERA. The result is delivered by hand, since no
        // system dialog runs here.
        intro.findViewById(R.id.rlGroup01).performClick();
        assertArrayEquals(new String[] {CAMERA}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(CAMERA);
        intro.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTile(intro, R.id.rlGroup01, R.id.ivGroup1Unlocked, R.drawable.round_rect_shape_green);
        assertTile(intro, R.id.rlGroup02, R.id.ivGroup2Locked, R.drawable.round_rect_shape_red);

        // The main button then asks for the two permissions still missing, in this order, and
        // starts nothing until they are granted.
        intro.findViewById(R.id.buttonIntro2).performClick();
        assertArrayEquals(new String[] {RECORD_AUDIO, ACCESS_FINE_LOCATION}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        assertNull(nextScreen(intro));
        grantAll();
        // Request code 1 is used, and each result of 0 equals PERMISSION_GRANTED.
        intro.onRequestPermissionsResult(1, new String[] {RECORD_AUDIO, ACCESS_FINE_LOCATION}, new int[] {0, 0});
        assertEquals(JNewIntro03Activity.class, nextScreen(intro));
    }

    private static void assertTile(Activity activity, int tile, int visibleIcon, int background) {
        // getCreatedFromResId gives the drawable resource the background was loaded from.
        assertEquals(background, shadowOf(activity.findViewById(tile).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(visibleIcon).getVisibility());
    }

    @Test
    public void introChoosesTheScannerOrACodeOfFiveCharacters() throws Exception {
        JNewIntro03Activity intro = Robolectric.setupActivity(JNewIntro03Activity.class);
        click(intro, "Ler o QR Code");
        assertEquals(JQRCodeNewActivity.class, nextScreen(intro));

        // A two-character code is refused with a toast and starts nothing; a five-character code
        // is stored as the short-link URL and opens the main screen.
        answerDialog(intro, "Digitar o código", "AB");
        assertEquals("O código informado não é válido!", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(intro));
        answerDialog(intro, "Digitar o código", "A1B2C");
        assertEquals("http://bit.ly/A1B2C", storedUrl());
        assertEquals(JMainActivity.class, nextScreen(intro));
    }

    /** Opens a scanner with a back camera, and has the host create and size its surface. */
    private <T extends FragmentActivity> T startScanner(Class<T> scanner) {
        // Reports a camera feature and registers camera 0 so the reader has a camera to open.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        T activity = Robolectric.setupActivity(scanner);
        QRCodeReaderView reader = activity.findViewById(R.id.qrdecoderview);
        final ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(reader).getFakeSurfaceHolder();
        final Surface surface = new Surface(new android.graphics.SurfaceTexture(false));
        // The proxy answers getSurface with a real Surface built on a SurfaceTexture and forwards
        // every other call to the fake holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        // Each callback the reader registered gets surfaceCreated and then surfaceChanged at 480
        // by 640, the order in which a real surface reports.
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        return activity;
    }

    private static Camera camera(Activity scanner) {
        // Reaches the open Camera through the reader's private fields mCameraManager and
        // openCamera by reflection.
        Object manager = ReflectionHelpers.getField(scanner.findViewById(R.id.qrdecoderview), "mCameraManager");
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(manager, "openCamera"), "getCamera");
    }

    /** Shows the camera a QR code holding text, as one NV21 preview frame. */
    private static void showQrCode(Activity scanner, String text) throws Exception {
        // The frame is sized from the camera's own preview size, so the decoder reads it at the
        // dimensions it expects.
        Camera.Size size = camera(scanner).getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes; at
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Only luminance is filled: a dark module becomes 0 and a light one 255, and the
            // chroma bytes stay 0. i % width gives the column and i / width the row.
            frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        // Delivers the frame as a single preview callback, then drains the main looper so the
        // decoded result reaches the screen.
        shadowOf(camera(scanner)).invokePreviewCallback(frame);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scannerTakesAServiceCodeTorchAndTypedUrlOrCode() throws Exception {
        JQRCodeNewActivity scanner = startScanner(JQRCodeNewActivity.class);
        // A leading part of the refusal message is enough, because shown matches by containment.
        String refused = "O QR Code apresentado não pertence";
        showQrCode(scanner, "http://example.com");
        View snackbar = shown(scanner, refused);
        // The same foreign code shown again must leave one snackbar, the same view, and start
        // nothing.
        showQrCode(scanner, "http://example.com");
        assertSame(snackbar, shown(scanner, refused));
        assertNull(nextScreen(scanner));
        showQrCode(scanner, "http://bit.ly/ABCDE");
        assertEquals("http://bit.ly/ABCDE", storedUrl());
        assertEquals(JMainActivity.class, nextScreen(scanner));

        // The first torch click is on the off control, which then shows the off icon; the next two
        // clicks set the camera's flash mode on and then off.
        click(scanner, "Desligar o Flash");
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ivLanternaOff).getVisibility());
        assertEquals(View.INVISIBLE, scanner.findViewById(R.id.ivLanternaOn).getVisibility());
        click(scanner, "Ligar o Flash");
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(scanner).getParameters().getFlashMode());
        assertEquals(View.INVISIBLE, scanner.findViewById(R.id.ivLanternaOff).getVisibility());
        click(scanner, "Desligar o Flash");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scanner).getParameters().getFlashMode());

        answerDialog(scanner, "Digitar a URL", "abc");
        shown(scanner, "O endereço digitado não pertence");
        answerDialog(scanner, "Digitar a URL", "clicktocall.example.com/a");
        assertEquals("http://clicktocall.example.com/a", storedUrl());
        assertEquals(JMainActivity.class, nextScreen(scanner));
        answerDialog(scanner, "Digitar a URL", "A1B2C");
        assertEquals("http://bit.ly/A1B2C", storedUrl());
        assertEquals(JMainActivity.class, nextScreen(scanner));

        // Back from the scanner returns to code entry.
        scanner.onBackPressed();
        assertEquals(JNewIntro03Activity.class, nextScreen(scanner));
    }

    @Test
    public void olderScannerSwitchesTheTorchWithItsCheckboxAndTakesUrlsOnly() throws Exception {
        JQRCodeActivity scanner = startScanner(JQRCodeActivity.class);
        // A text holding a store link and the service link on separate lines stores only the
        // service link.
        showQrCode(scanner, "https://play.google.com/store/apps/details?id=x\nhttp://bit.ly/ABCDE");
        assertEquals("http://bit.ly/ABCDE", storedUrl());
        assertEquals(JMainActivity.class, nextScreen(scanner));

        CheckBox flash = scanner.findViewById(R.id.cbFlash);
        // The first click leaves the label offering to switch the flash on; the next two clicks
        // set the camera's flash mode on and then off.
        flash.performClick();
        assertEquals("Clique aqui para ligar o Flash", flash.getText().toString());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(scanner).getParameters().getFlashMode());
        assertEquals("Clique aqui para desligar o Flash", flash.getText().toString());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scanner).getParameters().getFlashMode());

        // Unlike JQRCodeNewActivity, this scanner refuses a bare five-character code and starts
        // nothing.
        answerDialog(scanner, "Digitar a URL", "A1B2C");
        shown(scanner, "O endereço digitado não pertence");
        assertNull(nextScreen(scanner));
    }

    @Test
    public void aServiceExpiresAfterOneDaySoTheStartGoesBackToTheIntro() throws Exception {
        // Writes the stored service and its read time straight into preferences, 25 hours back, so
        // the one-day limit has already passed when the singleton is first built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("serviceUrl", "http://bit.ly/ABCDE")
                .putLong("dateTimeUrlRead", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).apply();
        grantAll();
        assertEquals(JNewIntro01Activity.class, nextScreen(Robolectric.setupActivity(JMainActivity.class)));
    }
}

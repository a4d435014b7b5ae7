package lt.minovex.minovex;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the host's part of running MainActivity under Robolectric as a device has it.
 * The stub server is up, Google Play services installed, the location permissions granted as at
 * install, a device id and a GPS fix set; then the launcher activity is set up, its first loads
 * run, and a screenshot of the screen is written to target/screenshot.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static final String DEVICE_ID = "device-1";
    public static final double LATITUDE = 55.7068, LONGITUDE = 21.1391; // Klaipėda

    /** The stub server on 127.0.0.1:80 and :443, with the seed data of stubs/data. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(Paths.get(System.getProperty("stub.data")));
        server.start(80, 443);
        return server;
    }

    /** The device: Google Play services installed, permissions granted, a device id and a GPS fix. */
    public static void prepareDevice(boolean playServices) {
        Application app = RuntimeEnvironment.getApplication();
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(gms);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix(LATITUDE, LONGITUDE));
        // Background work (AsyncTask) runs at once, its result coming back on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A GPS fix at that point, taken now. */
    public static Location gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** The launcher's start of MainActivity: created, started, resumed and shown. */
    public static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("lt.minovex.minovex", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Lets the main thread run for that long, as the clock goes on. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void screenshot(MainActivity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        StubServer server = startServer();
        try {
            prepareDevice(true);
            MainActivity activity = launch().get();
            runFor(2000);
            screenshot(activity, "target/screenshot.png");
            System.out.println("MainActivity started; screenshot in target/screenshot.png");
        } finally {
            server.stop();
        }
    }
}

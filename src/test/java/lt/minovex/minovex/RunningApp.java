/*
 * Shared base of the Robolectric tests. Before each test it clears any signed-in profile and
 * token, starts the server and prepares the device through StartApp; after each it stops the
 * server. Subclasses call launch to build MainActivity, then use the helpers to find views, tap or
 * touch them, seed markers and read the latest toast or a view's image resource. launch sets
 * controller and activity, and a test that rebuilds the activity can replace them.
 */
package lt.minovex.minovex;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** The app as StartApp starts it: stub server up, device prepared; each test launches it. */
abstract class RunningApp {
    StubServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void prepare() throws Exception {
        // The profile and token are static, so clearing them keeps one test's sign-in from leaking
        // into the next.
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
        server = StartApp.startServer();
        StartApp.prepareDevice(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches MainActivity and lets it connect and run its first loads. */
    MainActivity launch() {
        controller = StartApp.launch();
        activity = controller.get();
        // 1500 ms of looper time for the connect and first loads; tests that need a later reload
        // advance the clock further.
        StartApp.runFor(1500);
        return activity;
    }

    /** A marker another user (or this device) put on the server, with a comment. */
    void marker(String creator, int type, double latitude, double longitude, String fbId) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("marker_creator", creator);
        form.put("marker_type", String.valueOf(type));
        form.put("marker_latitude", String.valueOf(latitude));
        form.put("marker_longitude", String.valueOf(longitude));
        form.put("marker_comment", "Wind from the west");
        if (fbId != null) {
            form.put("marker_fb_id", fbId);
            form.put("marker_fb_name", "Petras");
            form.put("marker_fb_lastname", "Petraitis");
        }
        // The server's reply must confirm the add, so a failed seed stops the test at once.
        assertEquals("Marker added", server.addMarker(form).getString("message"));
    }

    GoogleMap map() {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** A finger put down on that view. */
    void touch(int id) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at 10,10 in the view's coordinates and with no matching up, so
        // only handlers that react to the down event see it.
        view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    void tap(int id) {
        view(id).performClick();
        // 100 ms after the click lets posted work and any task result run before the test checks.
        StartApp.runFor(100);
    }

    String lastToast() {
        // String.valueOf turns a missing toast into the text "null" rather than a null reference.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    int imageOf(int id) {
        // The drawable resource id the image was created from, so tests compare R.drawable ids
        // rather than bitmaps.
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }
}

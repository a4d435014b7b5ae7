package lt.minovex.minovex;

import android.view.View;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The app as StartApp starts it: stub server up, device prepared; each test launches it. */
abstract class RunningApp {
    StubServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void prepare() throws Exception {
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
        StartApp.runFor(1500);
        return activity;
    }

    GoogleMap map() {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void tap(int id) {
        view(id).performClick();
        StartApp.runFor(100);
    }

    String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    int imageOf(int id) {
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }
}

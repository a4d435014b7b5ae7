/*
 * Robolectric tests of MainActivity's screen: the starting camera and control visibility, the
 * settings overlay, the collapsed sections in a small landscape configuration, the filter buttons
 * whose state outlives a relaunch, and the order in which Back closes open panels. Each test
 * launches through RunningApp and drives views by id with tap and touch.
 */
package lt.minovex.minovex;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends RunningApp {

    @Test
    public void startsOnTheMapWithItsControlsAndTheCameraOnTheFix() {
        launch();
        CameraPosition camera = map().getCameraPosition();
        // The camera must sit on the GPS fix StartApp puts on the device, within 1e-6 degrees, at
        // a zoom of exactly 10.
        assertEquals(StartApp.LATITUDE, camera.target.latitude, 1e-6);
        assertEquals(StartApp.LONGITUDE, camera.target.longitude, 1e-6);
        assertEquals(10f, camera.zoom, 0f);
        for (int id : new int[] {R.id.settingsButton, R.id.mapTypeButton, R.id.taikinukas, R.id.zoomIn, R.id.zoomOut, R.id.fab}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(View.GONE, view(R.id.settingsLayout).getVisibility());
    }

    @Test
    public void settingsOpenAndCloseOnATouchOfTheOverlay() {
        launch();
        tap(R.id.settingsButton);
        assertEquals(View.VISIBLE, view(R.id.settingsLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.topLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.displayMarkersLayout).getVisibility());
        // touch sends only ACTION_DOWN, so the overlay has to close on the down event itself, not
        // on a click.
        touch(R.id.topLayout);
        assertEquals(View.GONE, view(R.id.settingsLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.topLayout).getVisibility());
    }

    @Test
    @Config(qualifiers = "normal-land")
    public void smallLandscapeCollapsesTheSettingsAndTheHeadersSwitchSections() {
        launch();
        tap(R.id.settingsButton);
        int[] sections = {R.id.fbLoginButtonLayout, R.id.displayMarkersLayout, R.id.markersScrollView, R.id.noMarkersTextView};
        for (int id : sections) assertEquals(View.GONE, view(id).getVisibility());
        // Each header opens its own section and closes the one opened before it.
        tap(R.id.fbLayout);
        assertEquals(View.VISIBLE, view(R.id.fbLoginButtonLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.displayMarkersLayout).getVisibility());
        tap(R.id.settingsDisplayMarkersALLLayout);
        assertEquals(View.GONE, view(R.id.fbLoginButtonLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.displayMarkersLayout).getVisibility());
        // With no markers from this device on the server, opening this section shows the empty
        // text and keeps the scroll view hidden.
        tap(R.id.myMarkersLayout);
        assertEquals(View.GONE, view(R.id.displayMarkersLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.markersScrollView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.noMarkersTextView).getVisibility());
    }

    @Test
    public void aFilterTapSwapsItsImageAndIsKeptAfterARestart() {
        launch();
        assertEquals(R.drawable.apvali_windsurf, imageOf(R.id.displayMarkerImageButton1));
        // Button 1 starts enabled and button 6 disabled, judged by the drawable resource each
        // image was created from.
        assertEquals(R.drawable.w10d_disabled, imageOf(R.id.displayMarkerImageButton6));
        tap(R.id.displayMarkerImageButton1);
        tap(R.id.displayMarkerImageButton6);
        assertEquals(R.drawable.apvali_disabled_windsurf, imageOf(R.id.displayMarkerImageButton1));
        assertEquals(R.drawable.w10d, imageOf(R.id.displayMarkerImageButton6));
        // A full teardown before a new launch, so the filter state seen afterwards must outlive
        // the activity instance.
        controller.pause().stop().destroy();
        launch();
        assertEquals(R.drawable.apvali_disabled_windsurf, imageOf(R.id.displayMarkerImageButton1));
        // Button 2 was never tapped and keeps its starting image, so only the tapped filters
        // changed.
        assertEquals(R.drawable.apvali_kitesurf, imageOf(R.id.displayMarkerImageButton2));
        assertEquals(R.drawable.w10d, imageOf(R.id.displayMarkerImageButton6));
    }

    @Test
    public void backClosesTheFabMenuThenTheSettingsThenTheAddPanel() {
        launch();
        tap(R.id.fab);
        // Whether a menu item is clickable is how the test tells that the FAB menu is open.
        assertTrue(view(R.id.fab_1).isClickable());
        activity.onBackPressed();
        assertFalse(view(R.id.fab_1).isClickable());
        tap(R.id.settingsButton);
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.settingsLayout).getVisibility());
        tap(R.id.fab);
        // fab_4 opens the add panel and hides the main FAB until Back closes the panel.
        tap(R.id.fab_4);
        assertEquals(View.VISIBLE, view(R.id.addMarkerLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.fab).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.addMarkerLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
    }
}

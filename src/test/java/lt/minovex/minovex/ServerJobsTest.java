/*
 * Robolectric tests of the work done against the server: marker loads on a one-minute cycle with
 * the filters applied and this device's own markers listed, network loss, the FAB's checks of
 * server info, the sponsor image, adding, cancelling and removing markers, spots, weather markers
 * by visible region and zoom, and user markers with creator pictures. Server state is seeded
 * through RunningApp.marker or changed through the server's banned, info and markers fields, and
 * looper time is advanced so the activity's timed reloads run.
 */
package lt.minovex.minovex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends RunningApp {

    private LinearLayout ownMarkerRows() {
        // The scroll view's single child holds one row per own marker.
        return (LinearLayout) ((ScrollView) view(R.id.markersScrollView)).getChildAt(0);
    }

    private void loseTheNetwork() {
        // A null active network makes the activity see no connection at its next load.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void markersLoadWithTheirTitlesHiddenPerTheFiltersAndTheUsersOwnListed() throws Exception {
        marker("someone-else", 1, 55.6, 21.1, null);
        // One marker under this device's id and one under another id, so the own list ends up with
        // exactly one row.
        marker(StartApp.DEVICE_ID, 2, 55.7, 21.2, null);
        launch();
        // Button 1 is the windsurf filter; turning it off before the reload should hide the type-1
        // marker.
        tap(R.id.displayMarkerImageButton1);
        // A full minute lets the periodic reload run, after which the windsurf marker is hidden
        // and the kitesurf one stays visible.
        StartApp.runFor(60000);
        assertEquals(2, activity.markers.size());
        Marker windsurf = activity.markers.get(0), kitesurf = activity.markers.get(1);
        assertEquals(activity.getString(R.string.withWindsurf), windsurf.getTitle());
        assertEquals(activity.getString(R.string.withKitesurf), kitesurf.getTitle());
        assertEquals(R.drawable.marker_kitesurf, kitesurf.getIcon().resourceId);
        assertFalse("windsurf is hidden after the reload", windsurf.isVisible());
        assertTrue(kitesurf.isVisible());
        assertEquals(1, ownMarkerRows().getChildCount());
        assertEquals(View.GONE, view(R.id.noMarkersTextView).getVisibility());
    }

    @Test
    public void withoutOwnMarkersTheEmptyTextShowsAndWithoutNetworkTheLossIsToasted() throws Exception {
        marker("someone-else", 3, 55.6, 21.1, null);
        launch();
        assertEquals(1, activity.markers.size());
        assertEquals(0, ownMarkerRows().getChildCount());
        assertEquals(View.VISIBLE, view(R.id.noMarkersTextView).getVisibility());
        loseTheNetwork();
        // After the network is lost, 60 s of looper time reaches the next scheduled load, which
        // has to toast the loss.
        StartApp.runFor(60000);
        assertEquals(activity.getString(R.string.internetConnectionLost), lastToast());
    }

    @Test
    public void leavingAndComingBackKeepsOneLoadEveryMinuteAndNoneWhileAway() {
        launch();
        loseTheNetwork();
        // With no network every load toasts, so toasts count loads. In each round, two minutes
        // stopped must show none; after resuming, 61.5 s must show exactly two, one at resume and
        // one a minute later. Three rounds check that coming back never adds a second timer.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            controller.pause().stop();
            StartApp.runFor(120000);
            assertEquals("loads while away", 0, ShadowToast.shownToastCount());
            controller.restart().resume();
            StartApp.runFor(60000 + 1500);
            assertEquals("loads after coming back", 2, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void theFabWaitsForTheServerAndRefusesBannedUsersAndOldVersions() throws Exception {
        controller = StartApp.launch();
        activity = controller.get();
        // Tapped before any looper time has run, server info has not arrived yet, so the loading
        // toast shows.
        tap(R.id.fab);
        assertEquals(activity.getString(R.string.loadingInformation), lastToast());
        // The ban is in place before the first second of looper time, so the info read in that
        // time already lists this device.
        server.banned.add(StartApp.DEVICE_ID);
        StartApp.runFor(1000);
        tap(R.id.fab);
        assertEquals(activity.getString(R.string.youHaveBeenBlocked), lastToast());

        server.banned.clear();
        // With version 9 in the server info, the FAB must ask for an update after a fresh launch
        // reads it.
        server.info.put("version", 9);
        controller.pause().stop().destroy();
        launch();
        tap(R.id.fab);
        assertEquals(activity.getString(R.string.pleaseUpdateYourApplication), lastToast());
    }

    @Test
    public void theSponsorImageShowsAndItsTapOpensTheLink() throws Exception {
        launch();
        ImageView ad = view(R.id.adImageView);
        // The cast holds only if the sponsor image view got a BitmapDrawable.
        assertNotNull(((BitmapDrawable) ad.getDrawable()).getBitmap());
        ad.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(server.info.getString("ad_link")), opened.getData());
    }

    @Test
    public void addingAMarkerPostsItWithTheSignedInUserAndReloads() throws Exception {
        Profile.setCurrentProfile(new Profile("2001", "Ieva", "Ievaitė"));
        AccessToken.setCurrentAccessToken(new AccessToken("2001"));
        launch();
        tap(R.id.fab);
        tap(R.id.fab_3);
        assertEquals(View.VISIBLE, view(R.id.addMarkerLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.adImageView).getVisibility());
        // The temporary marker starts at the device's fix.
        assertEquals(StartApp.LATITUDE, activity.tempMarker.getPosition().latitude, 1e-9);
        // A map click and then a drag: the position after the drag is the one stored, as checked
        // below.
        map().performMapClick(new LatLng(55.8, 21.3));
        map().performMarkerDrag(activity.tempMarker, new LatLng(55.9, 21.4));
        ((EditText) view(R.id.commentEditText)).setText("Gusts <25> knots");
        // The comment with angle brackets must reach the server unchanged, which the form encoding
        // has to preserve.
        tap(R.id.confirmButton);
        assertEquals("Marker added", lastToast());
        assertNull(activity.tempMarker);
        assertEquals(1, server.markers.size());
        JSONObject stored = server.markers.get(0);
        assertEquals(55.9, stored.getDouble("latitude"), 1e-9);
        assertEquals(21.4, stored.getDouble("longitude"), 1e-9);
        assertEquals("Gusts <25> knots", stored.getString("comment"));
        // The type comes from the menu item tapped: fab_3 stores type 2.
        assertEquals(2, stored.getInt("type"));
        assertEquals(StartApp.DEVICE_ID, stored.getString("creator"));
        // The signed-in profile's id and names go out with the post.
        assertEquals("2001", stored.getString("fb_id"));
        assertEquals("Ievaitė", stored.getString("fb_lastname"));
        assertEquals(1, activity.markers.size());
        assertEquals(1, ownMarkerRows().getChildCount());
    }

    @Test
    public void cancelRemovesTheTempMarkerAndAFailedPostIsToasted() throws Exception {
        launch();
        tap(R.id.fab);
        tap(R.id.fab_1);
        assertNotNull(activity.tempMarker);
        tap(R.id.cancelButton);
        assertNull(activity.tempMarker);
        assertEquals(View.GONE, view(R.id.addMarkerLayout).getVisibility());

        tap(R.id.fab);
        tap(R.id.fab_1);
        // Stopping the server before confirming makes the post fail, which has to end in the
        // failed-to-add toast.
        server.stop();
        tap(R.id.confirmButton);
        assertEquals(activity.getString(R.string.failedToAdd), lastToast());
    }

    @Test
    public void removingAnOwnMarkerAsksAndDeletesItOnTheServer() throws Exception {
        marker(StartApp.DEVICE_ID, 4, 55.6, 21.1, null);
        launch();
        tap(R.id.settingsButton);
        ViewGroup row = (ViewGroup) ownMarkerRows().getChildAt(0);
        // The row's third child is the remove control; it opens a confirm dialog, and the delete
        // follows its positive button.
        row.getChildAt(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.runFor(100);
        assertEquals("Marker removed", lastToast());
        assertTrue(server.markers.isEmpty());
        assertTrue(activity.markers.isEmpty());
        assertEquals(View.VISIBLE, view(R.id.noMarkersTextView).getVisibility());
    }

    @Test
    public void spotsShowWhenAskedAndGoWhenHidden() {
        launch();
        tap(R.id.displayMarkerImageButton5);
        // Button 5 shows the four spots in the server's data, and a second tap removes them all.
        assertEquals(4, activity.spots.size());
        Marker spot = activity.spots.get(0);
        assertEquals(activity.getString(R.string.spot), spot.getTitle());
        assertEquals(R.drawable.marker_spot, spot.getIcon().resourceId);
        map().performMarkerClick(spot);
        assertEquals(spot.getSnippet(), ((TextView) view(R.id.markerSnippet)).getText().toString());
        tap(R.id.displayMarkerImageButton5);
        assertTrue(activity.spots.isEmpty());
    }

    @Test
    public void weatherMarkersCoverTheVisibleRegionAndGoBelowZoomFour() {
        launch();
        // Button 6 loads weather for the visible region, which around the start fix holds one
        // city.
        tap(R.id.displayMarkerImageButton6);
        assertEquals(1, activity.weatherMarkers.size());
        Marker klaipeda = activity.weatherMarkers.iterator().next();
        assertEquals("Klaipėda", klaipeda.getTitle());
        assertEquals(R.drawable.w09d, klaipeda.getIcon().resourceId);
        map().performMarkerClick(klaipeda);
        assertEquals(View.GONE, view(R.id.mapsIntentImageButton).getVisibility());
        String condition = ((TextView) view(R.id.markerSnippet)).getText().toString();
        assertTrue(condition, condition.contains(activity.getString(R.string.showerRain)) && condition.contains("4.5 °C"));
        assertTrue(((TextView) view(R.id.markerWindSnippet)).getText().toString().contains("9.3m/s"));
        // The wind direction is shown as the arrow's rotation, here exactly 270 degrees.
        assertEquals(270f, view(R.id.markerWindDirectionArrow).getRotation(), 0f);
        // Seven zoom-outs from 10 reach 3, below four, where the weather markers are cleared.
        for (int i = 0; i < 7; i++) tap(R.id.zoomOut);
        assertTrue(activity.weatherMarkers.isEmpty());
    }

    @Test
    public void aUserMarkerShowsItsCreatorsRoundPictureTitleAndText() throws Exception {
        marker("someone-else", 1, 55.6, 21.1, "3001");
        launch();
        map().performMarkerClick(activity.markers.get(0));
        assertEquals(View.VISIBLE, view(R.id.markerImageView).getVisibility());
        assertEquals(activity.getString(R.string.withWindsurf), ((TextView) view(R.id.markerTitle)).getText().toString());
        String text = ((TextView) view(R.id.markerSnippet)).getText().toString();
        // The snippet starts with the creator's first and last name, then a newline and the
        // comment.
        assertTrue(text, text.startsWith("Petras Petraitis\nWind from the west"));
        assertEquals(View.GONE, view(R.id.markerWindSnippet).getVisibility());
    }

    @Test
    public void aPictureThatFailedToLoadIsLeftOutAndFetchedAgainOnTheNextLoad() throws Exception {
        marker("someone-else", 1, 55.6, 21.1, "3001");
        server.stop();
        // With the picture source unreachable, the marker shows no picture; once both ports are
        // back, the next minute's load fetches it again.
        server.start(80, 0); // graph.facebook.com:443 can't be reached
        launch();
        map().performMarkerClick(activity.markers.get(0));
        assertEquals(View.GONE, view(R.id.markerImageView).getVisibility());
        server.stop();
        server.start(80, 443);
        StartApp.runFor(60000);
        map().performMarkerClick(activity.markers.get(0));
        assertEquals(View.VISIBLE, view(R.id.markerImageView).getVisibility());
    }
}

/*
 * Robolectric tests of map behaviour: the camera following GPS fixes until a touch stops it and
 * taikinukas resumes it, the runtime location permission request, the zoom and map-type buttons,
 * directions from a marker, the fallback when Play services are absent, and a fix kept across
 * recreation. Fixes are pushed through the shadow LocationManager, and the main looper runs for
 * three seconds after each one so the update is delivered.
 */
package lt.minovex.minovex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends RunningApp {

    private ShadowLocationManager gps() {
        // The shadow of the application's own LocationManager, the same one StartApp seeded with
        // the starting fix.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private void fix(double latitude, double longitude) {
        gps().simulateLocation(StartApp.gpsFix(latitude, longitude));
        StartApp.runFor(3000);
    }

    private void assertCameraAt(double latitude, double longitude) {
        assertEquals(latitude, map().getCameraPosition().target.latitude, 1e-6);
        assertEquals(longitude, map().getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void theCameraFollowsFixesUntilTheMapIsTouchedAndTaikinukasResumes() {
        launch();
        fix(55.0, 21.0);
        // The first fix right after launch leaves the camera on StartApp's fix; only after ten
        // more seconds does a new fix move it.
        assertCameraAt(StartApp.LATITUDE, StartApp.LONGITUDE);
        StartApp.runFor(10000);
        fix(55.1, 21.1);
        assertCameraAt(55.1, 21.1);
        // A touch on the layout over the map stops the following, so the next fix leaves the
        // camera at 55.1, 21.1.
        touch(R.id.topMapLayout);
        fix(55.2, 21.2);
        assertCameraAt(55.1, 21.1);
        // taikinukas moves to the latest fix, 55.2, 21.2, and turns following back on, as the fix
        // after it shows.
        tap(R.id.taikinukas);
        assertCameraAt(55.2, 21.2);
        fix(55.3, 21.3);
        assertCameraAt(55.3, 21.3);
    }

    @Test
    public void withoutTheLocationPermissionItAsksAndFollowsFixesOnceGranted() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both permissions are denied before launch, so the activity has to request them; the
        // request is read after 15 s of looper time.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        launch();
        StartApp.runFor(15000);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must list fine before coarse location, since the lists are compared in
        // order.
        assertEquals(Arrays.asList(location), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // No permission result is delivered here, so the grant has to be picked up when the
        // activity pauses and resumes.
        controller.pause().resume();
        fix(55.1, 21.1);
        assertCameraAt(55.1, 21.1);
    }

    @Test
    public void taikinukasWithoutAFixToastsLocationNotFound() {
        // With no last known fix, taikinukas has nowhere to move the camera.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        launch();
        tap(R.id.taikinukas);
        assertEquals(activity.getString(R.string.locationNotFound), lastToast());
    }

    @Test
    public void zoomButtonsMoveTheCamera() {
        launch();
        tap(R.id.zoomIn);
        // Each zoom button moves one level from 10: in gives 11, then two outs give 9.
        assertEquals(11f, map().getCameraPosition().zoom, 0f);
        tap(R.id.zoomOut);
        tap(R.id.zoomOut);
        assertEquals(9f, map().getCameraPosition().zoom, 0f);
    }

    @Test
    public void mapTypeSwitchesBetweenNormalAndHybridWithItsImage() {
        launch();
        tap(R.id.mapTypeButton);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
        // The button's image changes along with the map type on each tap.
        assertEquals(R.drawable.reljefas_road, imageOf(R.id.mapTypeButton));
        tap(R.id.mapTypeButton);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
        assertEquals(R.drawable.reljefas_sat, imageOf(R.id.mapTypeButton));
    }

    @Test
    public void aMarkerTapOffersDirectionsInGoogleMapsOrElseABrowser() throws Exception {
        // Put on the server before launch so the first load brings it in as markers.get(0).
        marker("someone-else", 2, 55.5, 21.5, null);
        launch();
        Marker marker = activity.markers.get(0);
        map().performMarkerClick(marker);
        assertEquals(View.VISIBLE, view(R.id.mapsIntentImageButton).getVisibility());
        tap(R.id.mapsIntentImageButton);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://maps.google.com/maps?daddr=55.5,21.5"), browser.getData());
        // With no app registered for the maps package, the intent goes out with no package set,
        // for any app that can open the URL.
        assertNull(browser.getPackage());

        ResolveInfo googleMaps = new ResolveInfo();
        googleMaps.activityInfo = new ActivityInfo();
        googleMaps.activityInfo.packageName = "com.google.android.apps.maps";
        googleMaps.activityInfo.name = "MapsActivity";
        // Once an activity resolves the same URI with that package set, the tap sends the intent
        // to that package instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, browser.getData()).setPackage("com.google.android.apps.maps"), googleMaps);
        tap(R.id.mapsIntentImageButton);
        assertEquals("com.google.android.apps.maps", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void withoutAMapOrGoogleMapsTheButtonsHideAndTheStoreIsOffered() throws Exception {
        // Removing the Play services package before launch means no map: the map controls hide, a
        // dialog offers the store page, and confirming it opens that page and finishes the
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        launch();
        for (int id : new int[] {R.id.settingsButton, R.id.taikinukas, R.id.zoomIn, R.id.zoomOut, R.id.fab}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.runFor(100);
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.maps"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedActivityKeepsTheSavedFix() {
        // Without Play services nothing connects to overwrite the fix; Google Maps keeps the FAB shown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        // With Google Maps installed the FAB stays visible, so the tap below can be made.
        PackageInfo googleMaps = new PackageInfo();
        googleMaps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(googleMaps);
        launch();
        Bundle saved = new Bundle();
        // The state is saved before teardown and handed to the new instance, while the last known
        // fix is cleared, so any fix the new activity has must come from the bundle.
        controller.saveInstanceState(saved).pause().stop().destroy();
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        tap(R.id.fab);
        assertEquals(activity.getString(R.string.loadingInformation), lastToast());
    }
}

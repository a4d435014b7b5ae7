/*
 * Shows a Google map centred on the device's location and draws several kinds of markers on it.
 * User markers come in four sport types, spot markers and weather markers are optional, and the
 * user can add or remove their own markers. All network work runs in AsyncTask subclasses, and
 * their onPostExecute methods rebuild the shared marker lists on the main thread. After
 * GoogleApiClient connects, onConnected starts a handler loop that reloads markers, spots,
 * weather, ban status and app information every 60 seconds. Adding a marker goes FAB, then
 * createTempMarker, then the comment panel, then confirmButton, then addMarker, then a reload.
 * Facebook login supplies the name, picture and id attached to markers.
 */
package lt.minovex.minovex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own GoogleApiClient connection callback and its own fused LocationListener.
 * The inner AsyncTasks use its fields directly, so the marker lists and flags are shared state.
 * They are written only from view or map listeners and from onPostExecute, which all run on the
 * main thread.
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
    protected static final String LOCATION_ADDRESS_KEY = "location-address";
    /**
     * These three keys are the ones onSaveInstanceState writes and updateValuesFromBundle reads
     * back after recreation.
     */
    protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";
    protected static final String LOCATION_KEY = "location-key";
    protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    /**
     * Fused location rates: updates are wanted every 3000 ms and accepted no faster than every
     * 1500 ms. createLocationRequest applies both.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1500;
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
    /**
     * Sent with every getMarkers request and compared with the server's version in
     * getApplicationInformation. Any mismatch sets correctVersion to 0, which blocks adding
     * markers.
     */
    int CURRENT_VERSION = 8; //CHANGE EVERY VERSION UPDATE !!!!
    /**
     * Set to true by periodicTask ten seconds after connecting. onResume and onConnected restart
     * updates only when it is true, and it is carried across recreation through the Bundle.
     */
    protected Boolean mRequestingLocationUpdates = false;
    protected Location mCurrentLocation;
    protected String mLastUpdateTime = "";

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    /**
     * Used only for the single getLastKnownLocation call in onCreate; continuous updates come from
     * the fused API instead.
     */
    String provider = LocationManager.GPS_PROVIDER; // Name of the provider
    /**
     * Becomes true once the map's my-location layer is enabled, so onLocationChanged enables it at
     * most once.
     */
    Boolean LocationSet = false;
    private GoogleMap map; // Map variable
    LatLng LOCATION_esama_vieta;
    /**
     * While true, every location update re-centres the camera at zoom 10. A touch on topMapLayout
     * clears it and taikinukas sets it again.
     */
    boolean CameraUpdateIjungtas = true;
    /**
     * Type, 1 to 4, of the marker being placed. It follows the icon arrays' order: windsurf,
     * kitesurf, sup, surf. It indexes those arrays as mType-1 and is sent by addMarker.
     */
    int mType;
    RelativeLayout topMapLayout, topLayout, addMarkerLayout;
    ScrollView markersScrollView;
    LinearLayout addButtonsLayout;
    FloatingActionButton fab;
    ImageButton taikinukas, fab1, fab2, fab3, fab4, zoomIn, zoomOut, settingsButton, mapsIntentImageButton, mapTypeButton, displayWindsurf, displayKiteSurf, displaySup, displaySurf, displaySpots, displayWeather;
    RelativeLayout fbLayout, settingsLayout, settingsDisplayMarkersALLLayout, myMarkersLayout;
    LinearLayout fbLoginButtonLayout, displayMarkersLayout;
    /**
     * One handler carries both the delayed periodicTask and the minute-long reload loop. onStop
     * and onConnected clear all of its callbacks at once.
     */
    final Handler mHandler = new Handler();
    Runnable periodicTask;
    LocationManager locationManager;
    /**
     * True while the four mini FABs are expanded. expandFAB and hideFAB shift margins by fixed
     * amounts, so their calls must alternate, and every caller flips this flag together with them.
     */
    private boolean FAB_Status = false;
    Animation show_fab_1, show_fab_2, show_fab_3, show_fab_4;
    Animation hide_fab_1, hide_fab_2, hide_fab_3, hide_fab_4;
    Animation settings_slide_down, settings_slide_up, add_layout_slide_down, add_layout_slide_up;
    Button confirmButton, cancelButton;
    EditText commentEditText;
    String tempComment;
    Double tmpLat, tmpLon;
    /**
     * markers and markerTypes are parallel lists: index i of each describes the same user marker,
     * and the display toggles depend on that pairing. getMarkers clears and refills both in the
     * same pass.
     */
    List<Marker> markers = new ArrayList<>();
    List<Integer> markerTypes = new ArrayList<Integer>();
    /**
     * markerBitmaps and markerFBIds are parallel as well. DownloadImageTask appends a picture and
     * its Facebook id together, and getInfoContents finds a picture by the id's index. Neither
     * list is ever cleared, so an id is fetched again only while no picture is stored for it.
     */
    List<Bitmap> markerBitmaps = new ArrayList<Bitmap>();
    List<String> markerFBIds = new ArrayList<>();
    /**
     * Spot markers currently on the map. getSpots replaces the whole list, and switching the spot
     * toggle off empties it.
     */
    List<Marker> spots = new ArrayList<>();
    TextView noMarkersTextView;
    /**
     * Both start at -1, meaning no answer yet, and the FAB refuses to open while either is -1.
     * isBanned takes the server's user_banned integer, where 1 blocks adding. correctVersion
     * becomes 1 or 0 from the version check.
     */
    int isBanned = -1;
    int correctVersion = -1;
    /**
     * Filled by getApplicationInformation. While either image string is empty, the minute loop
     * requests the information again.
     */
    String splash_image = "", ad_image = "", sponsorLink = "";
    ImageView adImageView;
    private ImageView profileImgView;
    /**
     * Non-null while the user is placing a new marker. While it exists, map taps, marker clicks
     * and info windows behave differently, and the periodic marker reloads pause.
     */
    Marker tempMarker = null;
    /**
     * Compared with weather marker titles after each weather refresh, so an open weather window
     * reopens on the replacement marker.
     */
    String activeMarkerCity; //city for marker which was clicked at last time
    /**
     * Display toggles restored from and saved to SharedPreferences. The four sport types default
     * to shown; spots and weather default to hidden.
     */
    boolean displayWindSurfStatus = true, displayKiteStatus = true, displaySupStatus = true, displaySurfStatus = true, displaySpotsStatus = false, displayWeatherStatus = false;
    private TextView fbNameTextView;
    /**
     * One-at-a-time guard shared by addMarker and removeMarker. It is cleared when one of them
     * starts and set again in its onPostExecute. A second request in the meantime only shows a
     * wait toast.
     */
    boolean actionDone = true;
    UiSettings mapSettings;
    /**
     * Remembers which map type mapTypeButton last set: true for hybrid, false for normal.
     */
    boolean reljefasSatellite = false;
    /**
     * Set by getMarkers when any marker carries creator flag 1. It decides whether the settings
     * list or the empty-list text is shown.
     */
    boolean userMarkerExist = false;
    private CallbackManager mCallbackManager;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Camera target and zoom at the last weather refresh. A camera change triggers a new refresh
     * only when it moves more than 0.1 degree or 0.5 zoom away from these values.
     */
    double lastWeatherUpdateLatitude = 0.0, lastWeatherUpdateLongitude = 0.0, lastWeatherUpdateZoom = 0.0;
    /**
     * Weather markers currently on the map. A set keeps the contains checks in the click and
     * info-window code cheap and lets RemoveWeatherMarkers empty it.
     */
    HashSet<Marker> weatherMarkers = new HashSet<>();

    /**
     * Builds the whole screen: Facebook login UI, location client, view lookups, saved display
     * toggles, FAB menu, settings panel and every map listener. The map settings and listeners are
     * attached only when getMap returned a map. Location permission is requested here when neither
     * fine nor coarse access is granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Collects the login results that onActivityResult forwards; it must exist before
        // registerCallback below.
        mCallbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_main);
        final Resources res = getResources();

        //Get profile picture imageview defined and hidden
        profileImgView = (ImageView) findViewById(R.id.profileImageView);
        fbNameTextView = (TextView) findViewById(R.id.fbNameTextView);

        //Get facebook login button defined
        final LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // Only the public profile is requested; the Graph call below reads just the id and name
        // from it.
        loginButton.setReadPermissions("public_profile");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            // After a successful login, a Graph "me" request fetches the user's id and name. Its
            // callback then shows the name, moves the login button beside it and downloads a
            // 400x400 profile picture, which downloadFBProfilePic crops to a circle.
            @Override
            public void onSuccess(LoginResult loginResult) {
                // aplikacija sėkmingai prisijungė
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                try {
                                    // The login button is moved before the fields are read. If
                                    // getString throws for a missing field, the button has already
                                    // moved while the name and picture stay hidden.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.gravity = Gravity.CENTER_VERTICAL;
                                    loginButton.setLayoutParams(params);
                                    String id = object.getString("id");
                                    String name = object.getString("name");

                                    fbNameTextView.setVisibility(View.VISIBLE);
                                    fbNameTextView.setText(name);

                                    profileImgView.setVisibility(View.VISIBLE);
                                    downloadFBProfilePic task = new downloadFBProfilePic();
                                    String url = "https://graph.facebook.com/" + id + "/picture?width=400&height=400";
                                    task.execute(url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                });
                // Limits the Graph response to the two fields read in onCompleted.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name");
                request.setParameters(parameters);
                request.executeAsync();

            }

            // Cancel and error only show a toast; the login layout stays as it was.
            @Override
            public void onCancel() {
                Toast.makeText(MainActivity.this,res.getString(R.string.canceled),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(MainActivity.this,res.getString(R.string.error),Toast.LENGTH_LONG).show();
                System.out.println("Some thing bad happened!");
                exception.printStackTrace();

            }

        });
        // Only logout, signalled by a null new token, is handled here: it recentres the login
        // button and hides the name and picture. A new login is handled by onSuccess instead.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    //User logged out
                    Log.d("FB", "User Logged Out.");
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    loginButton.setLayoutParams(params);
                    fbNameTextView.setVisibility(View.GONE);
                    profileImgView.setVisibility(View.GONE);
                }
            }
        };

        //If user still logged in - show information
        if(isLoggedIn()) {
            // At startup, a cached token and profile restore the same logged-in layout without a
            // new Graph request. With a token but no profile yet, nothing is shown.
            Profile profile = Profile.getCurrentProfile();
            if (profile != null){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                loginButton.setLayoutParams(params);
                fbNameTextView.setVisibility(View.VISIBLE);
                fbNameTextView.setText(profile.getName());
                profileImgView.setVisibility(View.VISIBLE);
                downloadFBProfilePic task = new downloadFBProfilePic();
                String url = "https://graph.facebook.com/" + profile.getId() + "/picture?width=400&height=400";
                task.execute(url);
            }
        }

        // Set screen to be always on - will not turn off, even if user didn't touch screen for long time.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initializes Google Play services. Uses this activity as the context of GoogleApiClient.
        MapsInitializer.initialize(this);
        // Restores location state before buildGoogleApiClient, so onConnected sees the restored
        // mRequestingLocationUpdates.
        updateValuesFromBundle(savedInstanceState);
        buildGoogleApiClient();

        // Open google maps button - defined
        mapsIntentImageButton = (ImageButton) findViewById(R.id.mapsIntentImageButton);

        // Custom main map layout - defined
        topMapLayout = (RelativeLayout) findViewById(R.id.topMapLayout);
        // Any touch on this overlay turns off camera following and hides the overlay. Returning
        // false lets the touch carry on to the map below.
        topMapLayout.setOnTouchListener(new RelativeLayout.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CameraUpdateIjungtas = false;
                topMapLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Text view when no user added markers exist - defined
        noMarkersTextView = (TextView) findViewById(R.id.noMarkersTextView);

        // Layout shown together with the settings panel
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);

        // Floating AddMarker button
        addMarkerLayout = (RelativeLayout) findViewById(R.id.addMarkerLayout);
        addButtonsLayout = (LinearLayout) findViewById(R.id.addButtonsLayout);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab1 = (ImageButton) findViewById(R.id.fab_1);
        fab2 = (ImageButton) findViewById(R.id.fab_2);
        fab3 = (ImageButton) findViewById(R.id.fab_3);
        fab4 = (ImageButton) findViewById(R.id.fab_4);

        // Animations for FAB
        show_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_show);
        hide_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_hide);
        show_fab_2 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_show);
        hide_fab_2 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_hide);
        show_fab_3 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_show);
        hide_fab_3 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_hide);
        show_fab_4 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab4_show);
        hide_fab_4 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab4_hide);
        // Settings
        settings_slide_down = AnimationUtils.loadAnimation(getApplication(), R.anim.settings_slide_down);
        settings_slide_up = AnimationUtils.loadAnimation(getApplication(), R.anim.settings_slide_up);
        add_layout_slide_down = AnimationUtils.loadAnimation(getApplication(), R.anim.add_layout_slide_down);
        add_layout_slide_up = AnimationUtils.loadAnimation(getApplication(), R.anim.add_layout_slide_up);

        // LEFT SIDE BUTTONS TO DISPLAY MARKERS, WEATHER AND SPOTS
        // Get buttons defined
        displayWindsurf = (ImageButton) findViewById(R.id.displayMarkerImageButton1);
        displayKiteSurf = (ImageButton) findViewById(R.id.displayMarkerImageButton2);
        displaySup = (ImageButton) findViewById(R.id.displayMarkerImageButton3);
        displaySurf = (ImageButton) findViewById(R.id.displayMarkerImageButton4);
        displaySpots = (ImageButton) findViewById(R.id.displayMarkerImageButton5);
        displayWeather = (ImageButton) findViewById(R.id.displayMarkerImageButton6);
        // Restore display settings
        SharedPreferences prefs = getSharedPreferences("varomPlauktiPreferencas", MODE_PRIVATE);
        // The preference file name and keys must match the ones the toggle listeners below write.
        // A missing key falls back to the default given here.
        displayWindSurfStatus = prefs.getBoolean("displayMarkerWindSurf", true);
        displayKiteStatus = prefs.getBoolean("displayMarkerKiteSurf", true);
        displaySupStatus = prefs.getBoolean("displayMarkerSup", true);
        displaySurfStatus = prefs.getBoolean("displayMarkerSurf", true);
        displaySpotsStatus = prefs.getBoolean("displaySpots", false);
        displayWeatherStatus = prefs.getBoolean("displayWeather", false);
        // Set buttons to match display settings
        if(!displayWindSurfStatus) {
            // The buttons start with the enabled icon from the layout, so only disabled toggles
            // need a different drawable.
            displayWindsurf.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_windsurf));
        }
        if(!displayKiteStatus) {
            displayKiteSurf.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_kitesurf));
        }
        if(!displaySupStatus) {
            displaySup.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_sup));
        }
        if(!displaySurfStatus) {
            displaySurf.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_surf));
        }
        if(!displaySpotsStatus) {
            displaySpots.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_spot));
        }
        if(!displayWeatherStatus) {
            displayWeather.setImageDrawable(res.getDrawable(R.drawable.w10d_disabled));
        }

        // Display windsurf markers setting
        displayWindsurf.setOnClickListener(new View.OnClickListener() {
            // Each sport toggle flips its flag, swaps the icon, shows or hides every marker whose
            // markerTypes entry matches its type (1 here), then saves the flag. getMarkers reads
            // the same flag for each marker it creates, so the setting survives reloads.
            public void onClick(View v) {
                if(displayWindSurfStatus) {
                    displayWindSurfStatus = false;
                    displayWindsurf.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_windsurf));
                    for (int i = 0; i < markers.size(); i++) {
                        if(markerTypes.get(i) == 1) {
                            markers.get(i).setVisible(false);
                        }
                    }
                } else {
                    displayWindSurfStatus = true;
                    displayWindsurf.setImageDrawable(res.getDrawable(R.drawable.apvali_windsurf));
                    for (int i = 0; i < markers.size(); i++) {
                        if(markerTypes.get(i) == 1) {
                            markers.get(i).setVisible(true);
                        }
                    }
                }
                prefs.edit().putBoolean("displayMarkerWindSurf", displayWindSurfStatus).apply();
            }
        });

        // Display KiteSurf markers setting
        displayKiteSurf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(displayKiteStatus) {
                    displayKiteStatus = false;
                    displayKiteSurf.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_kitesurf));
                    for (int i = 0; i < markers.size(); i++) {
                        if(markerTypes.get(i) == 2) {
                            markers.get(i).setVisible(false);
                        }
                    }
                } else {
                    displayKiteStatus = true;
                    displayKiteSurf.setImageDrawable(res.getDrawable(R.drawable.apvali_kitesurf));
                    for (int i = 0; i < markers.size(); i++) {
                        if(markerTypes.get(i) == 2) {
                            markers.get(i).setVisible(true);
                        }
                    }
                }
                prefs.edit().putBoolean("displayMarkerKiteSurf", displayKiteStatus).apply();
            }
        });

        // Display Sup markers setting
        displaySup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(displaySupStatus) {
                    displaySupStatus = false;
                    displaySup.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_sup));
                    for (int i = 0; i < markers.size(); i++) {
                        if(markerTypes.get(i) == 3) {
                            markers.get(i).setVisible(false);
                        }
                    }
                } else {
                    displaySupStatus = true;
                    displaySup.setImageDrawable(res.getDrawable(R.drawable.apvali_sup));
                    for (int i = 0; i < markers.size(); i++) {
                        if(markerTypes.get(i) == 3) {
                            markers.get(i).setVisible(true);
                        }
                    }
                }
                prefs.edit().putBoolean("displayMarkerSup", displaySupStatus).apply();
            }
        });

        // Display Surf markers setting
        displaySurf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(displaySurfStatus) {
                    displaySurfStatus = false;
                    displaySurf.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_surf));
                    for (int i = 0; i < markers.size(); i++) {
                        if(markerTypes.get(i) == 4) {
                            markers.get(i).setVisible(false);
                        }
                    }
                } else {
                    displaySurfStatus = true;
                    displaySurf.setImageDrawable(res.getDrawable(R.drawable.apvali_surf));
                    for (int i = 0; i < markers.size(); i++) {
                        if(markerTypes.get(i) == 4) {
                            markers.get(i).setVisible(true);
                        }
                    }
                }
                prefs.edit().putBoolean("displayMarkerSurf", displaySurfStatus).apply();
            }
        });

        // Display Spot markers setting
        displaySpots.setOnClickListener(new View.OnClickListener() {
            // Spots are removed and fetched again rather than hidden. Switching off deletes every
            // spot marker; switching on starts getSpots at once instead of waiting for the minute
            // loop.
            public void onClick(View v) {
                if(displaySpotsStatus) {
                    displaySpotsStatus = false;
                    displaySpots.setImageDrawable(res.getDrawable(R.drawable.apvali_disabled_spot));
                    for (int i = 0; i < spots.size(); i++) {
                        spots.get(i).remove();
                    }
                    spots.clear();
                } else {
                    displaySpotsStatus = true;
                    displaySpots.setImageDrawable(res.getDrawable(R.drawable.apvali_spot));
                    new getSpots().execute();
                }
                prefs.edit().putBoolean("displaySpots", displaySpotsStatus).apply();
            }
        });

        // Display Weather markers setting
        displayWeather.setOnClickListener(new View.OnClickListener() {
            // Switching weather off removes its markers. Switching it on fetches them at once, but
            // only at zoom 4 or more, the same threshold the camera listener and minute loop use.
            public void onClick(View v) {
                if(displayWeatherStatus) {
                    displayWeatherStatus = false;
                    displayWeather.setImageDrawable(res.getDrawable(R.drawable.w10d_disabled));
                    RemoveWeatherMarkers();
                } else {
                    displayWeatherStatus = true;
                    displayWeather.setImageDrawable(res.getDrawable(R.drawable.w10d));
                    if (map.getCameraPosition().zoom >= 4 && displayWeatherStatus) {
                        new getWeatherMarkers(map.getCameraPosition().zoom, map.getProjection().getVisibleRegion().latLngBounds).execute();
                    }
                }
                prefs.edit().putBoolean("displayWeather", displayWeatherStatus).apply();
            }
        });

        // Settings panel layout - defined
        // Display markers panel - settings
        fbLayout = (RelativeLayout) findViewById(R.id.fbLayout);
        settingsDisplayMarkersALLLayout = (RelativeLayout) findViewById(R.id.settingsDisplayMarkersALLLayout);
        myMarkersLayout = (RelativeLayout) findViewById(R.id.myMarkersLayout);
        fbLoginButtonLayout = (LinearLayout) findViewById(R.id.fbLoginButtonLayout);
        displayMarkersLayout = (LinearLayout) findViewById(R.id.displayMarkersLayout);
        markersScrollView = (ScrollView) findViewById(R.id.markersScrollView);
        // Settings panel layout
        settingsLayout = (RelativeLayout) findViewById(R.id.settingsLayout);
        settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The size bits of screenLayout are masked out. In landscape, anything below the
                // large size collapses the panel sections so that only the tab headers show until
                // one is chosen.
                if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE && (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    // Small screen in landscape - collapse all settings tabs
                    fbLoginButtonLayout.setVisibility(View.GONE);
                    displayMarkersLayout.setVisibility(View.GONE);
                    markersScrollView.setVisibility(View.GONE);
                    noMarkersTextView.setVisibility(View.GONE);
                }
                settingsLayout.startAnimation(settings_slide_down);
                settingsLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                // Opening settings also closes an expanded FAB menu, keeping FAB_Status and the
                // mini-button margins in step.
                if(FAB_Status) {
                    //Hide FAB
                    hideFAB();
                    FAB_Status = false;
                }
            }
        });
        // On small landscape screens the three panel headers act as tabs: each click shows one
        // section and hides the others. On other screens all sections show and no tab listeners
        // are attached.
        if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE && (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){
            // Small screen in landscape - collapse all settings tabs
            fbLoginButtonLayout.setVisibility(View.GONE);
            displayMarkersLayout.setVisibility(View.GONE);
            markersScrollView.setVisibility(View.GONE);
            noMarkersTextView.setVisibility(View.GONE);

            // Switch Between settings tabs
            fbLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fbLoginButtonLayout.setVisibility(View.VISIBLE);
                    displayMarkersLayout.setVisibility(View.GONE);
                    markersScrollView.setVisibility(View.GONE);
                    noMarkersTextView.setVisibility(View.GONE);
                }
            });
            settingsDisplayMarkersALLLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fbLoginButtonLayout.setVisibility(View.GONE);
                    displayMarkersLayout.setVisibility(View.VISIBLE);
                    markersScrollView.setVisibility(View.GONE);
                    noMarkersTextView.setVisibility(View.GONE);
                }
            });
            myMarkersLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fbLoginButtonLayout.setVisibility(View.GONE);
                    displayMarkersLayout.setVisibility(View.GONE);
                    // The markers tab shows the list only when getMarkers found one of the user's
                    // own markers; otherwise it shows the empty-list text.
                    if (userMarkerExist) {
                        markersScrollView.setVisibility(View.VISIBLE);
                        noMarkersTextView.setVisibility(View.GONE);
                    } else {
                        markersScrollView.setVisibility(View.GONE);
                        noMarkersTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // mapType button - to switch between normal and satellite/hybrid map type
        mapTypeButton = (ImageButton) findViewById(R.id.mapTypeButton);
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a map exists. Each click alternates between hybrid and normal
                // and shows the icon for the other choice.
                if(map != null) {
                    if(!reljefasSatellite) {
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        mapTypeButton.setImageResource(R.drawable.reljefas_road);
                        reljefasSatellite = true;
                    } else {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mapTypeButton.setImageResource(R.drawable.reljefas_sat);
                        reljefasSatellite = false;
                    }
                }
            }
        });

        // OnTouchListener for top layout, to close settings panel on touch event outside settings panel
        topLayout.setOnTouchListener(new RelativeLayout.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // topLayout covers the map while settings are open, so any touch outside the panel
                // closes it. Returning false lets the touch continue to the map.
                settingsLayout.startAnimation(settings_slide_up);
                settingsLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // FAB1 menu items OnClickListeners
        fab1.setOnClickListener(new View.OnClickListener() {
            // Each mini FAB passes its marker type and then opens the comment panel through
            // hideallFABs. createTempMarker does nothing without a map or a location, but the
            // panel opens anyway; confirm then sends nothing because tempMarker is null.
            public void onClick(View v) {
                createTempMarker(4); // Surf
                hideallFABs();
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createTempMarker(3); // Sup
                hideallFABs();
            }
        });
        fab3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createTempMarker(2); // KiteSurf
                hideallFABs();
            }
        });
        fab4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createTempMarker(1); // WindSurf
                hideallFABs();
            }
        });
        // FAB OnClickListener
        fab.setOnClickListener(new View.OnClickListener() {
            // The checks run in order: a location must be known, the ban and version answers must
            // have arrived, the device must not be banned and the version must match. Only after
            // all of them does the click close an open settings panel or toggle the mini menu.
            public void onClick(View v) {
                activeMarkerCity = ""; // Make variable empty
                mapsIntentImageButton.setVisibility(View.GONE); // Make opening google maps button hidden
                if(mCurrentLocation == null) { // If Location hasn't been found - toast message that Location wasn't found
                    Toast.makeText(getApplicationContext(), res.getString(R.string.locationNotFound),Toast.LENGTH_LONG).show();
                } else {
                    if (isBanned == -1 || correctVersion == -1) { // Wait for information whether user is banned or from old version
                        Toast.makeText(getApplicationContext(), res.getString(R.string.loadingInformation),Toast.LENGTH_LONG).show();
                    } else {
                        if (isBanned == 1) { // if marked as banned
                            Toast.makeText(getApplicationContext(), res.getString(R.string.youHaveBeenBlocked),Toast.LENGTH_LONG).show();
                        } else {
                            if (correctVersion == 0) { // if marked for old version
                                Toast.makeText(getApplicationContext(), res.getString(R.string.pleaseUpdateYourApplication),Toast.LENGTH_LONG).show();
                            } else {
                                // When the settings panel is open, a click only closes it and
                                // leaves the mini menu as it is.
                                if(settingsLayout.getVisibility() == View.VISIBLE) {
                                    settingsLayout.startAnimation(settings_slide_up);
                                    settingsLayout.setVisibility(View.GONE);
                                    topLayout.setVisibility(View.GONE);
                                } else {
                                    if(!FAB_Status) {
                                        //Expand FAB
                                        expandFAB();
                                        FAB_Status = true;
                                    } else {
                                        //Hide FAB
                                        hideFAB();
                                        FAB_Status = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Initialize the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Get map
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();

        // Either fine or coarse permission is enough for the my-location layer and for the
        // last-known location read below.
        boolean locationPermitted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Jei map nera nulinis - tuomet nustatomi mapSettings parametrai
        if (map != null) {
            MapsInitializer.initialize(this);
            mapSettings = map.getUiSettings();
            mapSettings.setZoomControlsEnabled(false);
            mapSettings.setMapToolbarEnabled(false);
            mapSettings.setCompassEnabled(false);
            mapSettings.setMyLocationButtonEnabled(false);
            if (!locationPermitted) {
                // Both permissions are requested with request code 0. Until one is granted,
                // LocationSet stays false and the last-known location is not read.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                // Permission is already granted, so the my-location layer is shown now and marked
                // done, and onLocationChanged skips this step.
                map.setMyLocationEnabled(true);
                LocationSet = true;
            }
        }
        // Use last known location
        Location location = null;
        if (locationPermitted) {
            // A last GPS location, if any, goes through onLocationChanged so the camera can centre
            // before the fused client connects.
            location = locationManager.getLastKnownLocation(provider);
        }
        if (location != null) {
            MapsInitializer.initialize(this);
            onLocationChanged(location);
        }

        // Allow network operations on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Get sponsor image view
        adImageView = (ImageView) findViewById(R.id.adImageView);

        // Get confirmButton and cancelButton
        confirmButton = (Button) findViewById(R.id.confirmButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        // Confirm hides the keyboard and panel, then copies the comment and the temp marker's
        // position into the fields addMarker reads. addMarker starts only if no add or remove is
        // running. The temp marker stays on the map until addMarker's onPostExecute removes it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                addMarkerLayout.startAnimation(add_layout_slide_down);
                addMarkerLayout.setVisibility(View.GONE);
                adImageView.startAnimation(settings_slide_up);
                adImageView.setVisibility(View.GONE);
                tempComment = commentEditText.getText().toString();
                if(tempMarker != null) {
                    tmpLat = tempMarker.getPosition().latitude;
                    tmpLon = tempMarker.getPosition().longitude;
                }
                if(actionDone && tempMarker != null) {
                    actionDone = false;
                    new addMarker().execute();
                } else {
                    // While a request is running, the temp marker is kept and the user is asked to
                    // wait. Without a temp marker, nothing is sent and no toast appears.
                    if(tempMarker != null )
                        Toast.makeText(getApplicationContext(), res.getString(R.string.pleaseWait), Toast.LENGTH_LONG).show();
                }
                fab.setVisibility(View.VISIBLE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                addMarkerLayout.startAnimation(add_layout_slide_down);
                addMarkerLayout.setVisibility(View.GONE);
                adImageView.startAnimation(settings_slide_up);
                adImageView.setVisibility(View.GONE);
                // Cancel discards the temp marker, which restores normal map taps, marker clicks
                // and periodic reloads.
                if(tempMarker != null) {
                    tempMarker.remove();
                    tempMarker = null;
                }
                fab.setVisibility(View.VISIBLE);
            }
        });

        // Get LEFT bot. corner buttons - defined
        taikinukas = (ImageButton) findViewById(R.id.taikinukas);
        zoomIn = (ImageButton) findViewById(R.id.zoomIn);
        zoomOut = (ImageButton) findViewById(R.id.zoomOut);
        taikinukas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mCurrentLocation == null) { // If we don't have a location - toast message
                    Toast.makeText(getApplicationContext(), res.getString(R.string.locationNotFound),Toast.LENGTH_LONG).show();
                } else { // Else - update Camera
                    // Turns camera following back on and shows the touch overlay again, so the
                    // next touch can turn following off. It then flies to the current location at
                    // zoom 10.
                    CameraUpdateIjungtas = true;
                    topMapLayout.setVisibility(View.VISIBLE);
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())) .zoom(10).build();
                    if(map != null)
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
        zoomIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(map != null)
                    map.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(map != null)
                    map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        // If map is missing and Google Maps is not installed - show a dialog offering to download it (see getGoogleMapsListener)
        setUpMapIfNeeded();

        // Map OnClickListeners
        if (map != null) {
            // Icons in type order: a marker of type t uses types[t-1], so t must be between 1 and
            // 4.
            final BitmapDescriptor[] types = {BitmapDescriptorFactory.fromResource(R.drawable.marker_windsurf),
                    BitmapDescriptorFactory.fromResource(R.drawable.marker_kitesurf),
                    BitmapDescriptorFactory.fromResource(R.drawable.marker_sup),
                    BitmapDescriptorFactory.fromResource(R.drawable.marker_surf)};

            // When map is clicked - make sure that current marker will remain where user clicked on a map
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    // While a marker is being placed, a map tap moves it: the old temp marker is
                    // removed and a new draggable one is added with the icon of mType. Without a
                    // temp marker, a tap clears the selected city and hides the directions button.
                    if(tempMarker != null) {
                        tempMarker.remove();
                        tempMarker = map.addMarker(new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).draggable(true));
                        tempMarker.setIcon(types[mType-1]);
                    } else {
                        activeMarkerCity = "";
                        mapsIntentImageButton.setVisibility(View.GONE); // Make opening google maps button hidden
                    }
                }
            });
            // When marker is clicked - set it active. If is one of marker - display intent to open google maps button
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the click, so the default info window and camera
                    // move are skipped; this happens whenever a temp marker is being placed.
                    // Otherwise the marker's title is remembered, and every marker except weather
                    // markers gets a directions button.
                    boolean infoWindow = false;
                    if(tempMarker != null) {
                        infoWindow = true;
                    } else {
                        activeMarkerCity = marker.getTitle();
                        if(weatherMarkers.contains(marker)) {
                            mapsIntentImageButton.setVisibility(View.GONE);
                        } else {
                            mapsIntentImageButton.setVisibility(View.VISIBLE);
                            mapsIntentImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Directions open in the Google Maps app when it can handle
                                    // the intent; otherwise any app that opens the same maps URL
                                    // is used.
                                    Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    if (isIntentAvailable(getApplicationContext(), mapIntent)) {
                                        startActivity(mapIntent);
                                    } else {
                                        startActivity(new Intent(Intent.ACTION_VIEW, gmmIntentUri));
                                    }
                                }
                            });
                        }
                    }
                    return infoWindow;
                }
            });
            // Drag temp. marker set, to drop where user intended
            map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    if(marker == tempMarker) {
                        tempMarker.setPosition(marker.getPosition());
                    }
                }
            });
            // Custom Marker view
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                // Returning null keeps the default window frame and asks getInfoContents for the
                // inner view.
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v;
                    // Null contents while placing a temp marker fall back to the default
                    // title-and-snippet view. Otherwise three kinds are told apart by list
                    // membership: user markers, weather markers, and anything else, such as spots.
                    if(tempMarker != null) {
                        v = null;
                    } else {
                        v = getLayoutInflater().inflate(R.layout.layout_custom_snippet, null);
                        TextView markerTitle = (TextView) v.findViewById(R.id.markerTitle);
                        TextView markerSnippet = (TextView) v.findViewById(R.id.markerSnippet);
                        if(markers.contains(marker)) {
                            // A user marker's snippet has two parts joined by the separator
                            // string. Part 0 is a Facebook id or the value compared below, and
                            // part 1 is the HTML text. A picture appears only if DownloadImageTask
                            // has already stored one for that id.
                            final String[] onlySnippet = marker.getSnippet().split("slaptasisskyriklis");
                            // Get profile image view
                            ImageView markerProfilePicture = (ImageView) v.findViewById(R.id.markerImageView);
                            markerProfilePicture.setVisibility(View.GONE);
                            TextView markerWindSnippet = (TextView) v.findViewById(R.id.markerWindSnippet);
                            markerWindSnippet.setVisibility(View.GONE);
                            TextView markerWindDirectionArrow = (TextView) v.findViewById(R.id.markerWindDirectionArrow);
                            markerWindDirectionArrow.setVisibility(View.GONE);
                            if(!onlySnippet[0].equals("NETINKA")) { //Jei FB ID arba trumpai jo nebuvo įvestas - tuomet nerodome profilio paveiksliuko
                                for (int i = 0; i < markerFBIds.size(); i++) {
                                    if (markerFBIds.get(i).equals(onlySnippet[0])) {
                                        // The stored picture is cropped to a square and then to a
                                        // circle each time the window is drawn.
                                        markerProfilePicture.setImageBitmap(cropCircle(cropSquare(markerBitmaps.get(i))));
                                        markerProfilePicture.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                            markerTitle.setText(marker.getTitle());
                            markerSnippet.setText(Html.fromHtml(onlySnippet[1]));
                        } else if(weatherMarkers.contains(marker)) {
                            // A weather snippet has three separator-joined parts built in
                            // getWeatherMarkers: condition and temperature HTML, wind HTML, and
                            // the wind bearing in degrees, which rotates the arrow. For example, a
                            // bearing of 270.0 turns the arrow 270 degrees clockwise.
                            final String[] onlySnippet = marker.getSnippet().split("slaptasisskyriklis");
                            // Get profile image view
                            ImageView markerProfilePicture = (ImageView) v.findViewById(R.id.markerImageView);
                            markerProfilePicture.setVisibility(View.GONE);
                            markerTitle.setText(marker.getTitle());
                            markerSnippet.setText(Html.fromHtml(onlySnippet[0]));
                            TextView markerWindSnippet = (TextView) v.findViewById(R.id.markerWindSnippet);
                            markerWindSnippet.setVisibility(View.VISIBLE);
                            markerWindSnippet.setText(Html.fromHtml(onlySnippet[1]));
                            TextView markerWindDirectionArrow = (TextView) v.findViewById(R.id.markerWindDirectionArrow);
                            markerWindDirectionArrow.setVisibility(View.VISIBLE);
                            markerWindDirectionArrow.setRotation(Float.parseFloat(onlySnippet[2]));
                        } else {
                            ImageView markerProfilePicture = (ImageView) v.findViewById(R.id.markerImageView);
                            markerProfilePicture.setVisibility(View.GONE);
                            TextView markerWindSnippet = (TextView) v.findViewById(R.id.markerWindSnippet);
                            markerWindSnippet.setVisibility(View.GONE);
                            TextView markerWindDirectionArrow = (TextView) v.findViewById(R.id.markerWindDirectionArrow);
                            markerWindDirectionArrow.setVisibility(View.GONE);
                            markerTitle.setText(marker.getTitle());
                            // Spot snippets come straight from the server comment and are rendered
                            // as HTML.
                            markerSnippet.setText(Html.fromHtml(marker.getSnippet()));
                        }
                    }

                    return v;
                }

            });
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cp) {
                    // Weather reloads only after a real move: more than 0.1 degree in latitude or
                    // longitude, or more than 0.5 zoom levels, from the last refresh. Example:
                    // with the last refresh at 54.70, 25.28, zoom 10, a camera at 54.75 and zoom
                    // 10.3 does nothing, while one at 54.85 reloads. When offline, below zoom 4 or
                    // with weather off, the markers are removed instead.
                    if (Math.abs(cp.target.latitude - lastWeatherUpdateLatitude) > 0.1d || Math.abs(cp.target.longitude - lastWeatherUpdateLongitude) > 0.1d || Math.abs(cp.zoom - lastWeatherUpdateZoom) > 0.5d) {
                        lastWeatherUpdateLatitude = cp.target.latitude;
                        lastWeatherUpdateLongitude = cp.target.longitude;
                        lastWeatherUpdateZoom = cp.zoom;
                        if (isNetworkAvailable() && map != null && cp.zoom >= 4 && displayWeatherStatus) {
                            new getWeatherMarkers(cp.zoom, map.getProjection().getVisibleRegion().latLngBounds).execute();
                        } else {
                            RemoveWeatherMarkers();
                        }
                    }
                }
            });
        }
    }

    /**
     * Drops a draggable temp marker of the given type at the current location and records the type
     * in mType. Without a map or a location nothing is created and tempMarker stays null. type
     * must be between 1 and 4 to index the icon array.
     */
    public void createTempMarker(int type) {
        if(map != null) {
            if(mCurrentLocation != null) {
                mType = type;
                final BitmapDescriptor[] types = {BitmapDescriptorFactory.fromResource(R.drawable.marker_windsurf),
                        BitmapDescriptorFactory.fromResource(R.drawable.marker_kitesurf),
                        BitmapDescriptorFactory.fromResource(R.drawable.marker_sup),
                        BitmapDescriptorFactory.fromResource(R.drawable.marker_surf)};
                tempMarker = map.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())).icon(types[type - 1]).draggable(true));
            }
        }
    }

    /**
     * Switches from the mini menu to the comment panel. It slides in the panel and the sponsor
     * image, clears the previous comment, closes the menu and hides the main FAB until confirm,
     * cancel or back brings it back.
     */
    private void hideallFABs() {
        addMarkerLayout.startAnimation(add_layout_slide_up);
        addMarkerLayout.setVisibility(View.VISIBLE);
        adImageView.startAnimation(settings_slide_down);
        adImageView.setVisibility(View.VISIBLE);
        commentEditText.setText(""); // Clear comment text field
        hideFAB();
        FAB_Status = false;
        fab.setVisibility(View.GONE);
    }

    /**
     * Counts the activities that can handle the intent in the default category; zero means
     * starting it would find no handler.
     */
    private boolean isIntentAvailable(Context ctx, Intent mapIntent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Hides the keyboard using the focused view's window token; with no focused view, the keyboard
     * is left as it is.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Rotates the main FAB 135 degrees and lifts each mini FAB by a multiple of its own height:
     * 1.5, 2.7, 3.9 and 5.1, which are steps of 1.2 heights. Example: with 56-pixel buttons the
     * bottom margins grow by 84, 151, 218 and 285 pixels.
     */
    private void expandFAB() {

        OvershootInterpolator interpolator = new OvershootInterpolator();

        ViewCompat.animate(fab)
                .rotation(135f)
                .withLayer()
                .setDuration(300)
                .setInterpolator(interpolator)
                .start();

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab1.getLayoutParams();
        layoutParams.bottomMargin += (int) (fab1.getHeight() * 1.5);
        fab1.setLayoutParams(layoutParams);
        // The mini FABs are clickable only while the menu is expanded.
        fab1.startAnimation(show_fab_1);
        fab1.setClickable(true);

        layoutParams = (CoordinatorLayout.LayoutParams) fab2.getLayoutParams();
        layoutParams.bottomMargin += (int) (fab2.getHeight() * 2.7);
        fab2.setLayoutParams(layoutParams);
        fab2.startAnimation(show_fab_2);
        fab2.setClickable(true);

        layoutParams = (CoordinatorLayout.LayoutParams) fab3.getLayoutParams();
        layoutParams.bottomMargin += (int) (fab3.getHeight() * 3.9);
        fab3.setLayoutParams(layoutParams);
        fab3.startAnimation(show_fab_3);
        fab3.setClickable(true);

        layoutParams = (CoordinatorLayout.LayoutParams) fab4.getLayoutParams();
        layoutParams.bottomMargin += (int) (fab4.getHeight() * 5.1);
        fab4.setLayoutParams(layoutParams);
        fab4.startAnimation(show_fab_4);
        fab4.setClickable(true);

    }

    /**
     * Exact inverse of expandFAB: the rotation goes back to 0 and the same margin amounts are
     * subtracted. The button heights must therefore not change between the two calls.
     */
    private void hideFAB() {

        OvershootInterpolator interpolator = new OvershootInterpolator();

        ViewCompat.animate(fab)
                .rotation(0f)
                .withLayer()
                .setDuration(300)
                .setInterpolator(interpolator)
                .start();

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab1.getLayoutParams();
        layoutParams.bottomMargin -= (int) (fab1.getHeight() * 1.5);
        fab1.setLayoutParams(layoutParams);
        fab1.startAnimation(hide_fab_1);
        fab1.setClickable(false);

        layoutParams = (CoordinatorLayout.LayoutParams) fab2.getLayoutParams();
        layoutParams.bottomMargin -= (int) (fab2.getHeight() * 2.7);
        fab2.setLayoutParams(layoutParams);
        fab2.startAnimation(hide_fab_2);
        fab2.setClickable(false);

        layoutParams = (CoordinatorLayout.LayoutParams) fab3.getLayoutParams();
        layoutParams.bottomMargin -= (int) (fab3.getHeight() * 3.9);
        fab3.setLayoutParams(layoutParams);
        fab3.startAnimation(hide_fab_3);
        fab3.setClickable(false);

        layoutParams = (CoordinatorLayout.LayoutParams) fab4.getLayoutParams();
        layoutParams.bottomMargin -= (int) (fab4.getHeight() * 5.1);
        fab4.setLayoutParams(layoutParams);
        fab4.startAnimation(hide_fab_4);
        fab4.setClickable(false);

    }

    /**
     * Used by the dialog shown when Google Maps is missing: it opens the app's store page and
     * finishes this activity.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
                finish();
            }
        };
    }

    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Nothing is restored on a fresh start. On recreation, each value is read only if its key
        // was saved; otherwise the field keeps its default.
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                // Update the value of mRequestingLocationUpdates from the Bundle.
                if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                    mRequestingLocationUpdates = savedInstanceState.getBoolean(REQUESTING_LOCATION_UPDATES_KEY);
                }
                // Update the value of mCurrentLocation from the Bundle.
                if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                    mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
                }
                // Update the value of mLastUpdateTime from the Bundle.
                if (savedInstanceState.keySet().contains(LAST_UPDATED_TIME_STRING_KEY)) {
                    mLastUpdateTime = savedInstanceState.getString(LAST_UPDATED_TIME_STRING_KEY);
                }
            }
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // The activity is its own connection callback, so connect in onStart leads to onConnected.
        // The location request is prepared now for later startLocationUpdates calls.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addApi(LocationServices.API).build();
        createLocationRequest();
    }

    /**
     * Sets up the location request.
     */
    protected void createLocationRequest() {
        // Only prepared here; nothing is requested until startLocationUpdates runs.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS); // Sets the desired interval for active location updates.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS); // Sets the fastest rate for active location updates.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // Requests the most accurate locations available.
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Does nothing while the client is disconnected or when neither location permission is
        // granted. Results arrive in onLocationChanged.
        if(mGoogleApiClient.isConnected()) {
            // The final argument to {@code requestLocationUpdates()} is a LocationListener.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Connects the GoogleApiClient when the activity starts.
     */
    @Override
    protected void onStart() {
        // Every start reconnects and onStop disconnects, so onConnected runs again on each return
        // to the foreground.
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Within {@code onPause()}, we remove location updates. Here, we resume receiving location updates if the user has requested them.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            MapsInitializer.initialize(this);
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    /**
     * Disconnects the GoogleApiClient when the activity stops.
     */
    @Override
    protected void onStop() {
        // Disconnecting ends the fused updates, and clearing the handler stops the periodic
        // reloads while the activity is hidden.
        super.onStop();
        mGoogleApiClient.disconnect();
        mHandler.removeCallbacksAndMessages(null); // onConnected posts them again
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the logout tracker created in onCreate.
        accessTokenTracker.stopTracking();
    }

    /**
     * Runs after each connect. It reads the last fused location, recentres the map and schedules
     * continuous updates to start ten seconds later. It also starts the reload loop, which runs
     * after one second and then every 60 seconds.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onConnected(Bundle connectionHint) {
        // Gets the best and most recent location currently available, which may be null in rare cases when a location is not available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location until the permission asked for in onCreate is granted
        } else {
            // This may return null when no location is known; the camera step below checks for
            // that.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        // If location updates were requested, start them.
        if (mRequestingLocationUpdates) {
            MapsInitializer.initialize(this);
            startLocationUpdates();
        }
        // The map is fetched again so that a map which became available after onCreate is picked
        // up.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();
        if (mCurrentLocation != null && map != null) {
            LOCATION_esama_vieta = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            MapsInitializer.initialize(this);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(LOCATION_esama_vieta, 10);
            map.animateCamera(cameraUpdate);
        }
        // Turns continuous updates on once, ten seconds after connecting. Later connects find the
        // flag already set and start updates directly above.
        periodicTask = new Runnable() {
            public void run() {
                if (!mRequestingLocationUpdates) {
                    mRequestingLocationUpdates = true;
                    startLocationUpdates();
                }
            }
        };
        mHandler.removeCallbacksAndMessages(null); // Drops the tasks and loads posted by an earlier connect
        // 10*1000 ms is ten seconds after the connection.
        mHandler.postDelayed(periodicTask, 10*1000);
        // Periodically load markers, ban status and application information
        final Resources res = getResources();
        final Runnable runnable = new Runnable() {
            // Each run reloads only when online. Markers, spots and weather are skipped while a
            // temp marker exists, so placing a marker is not disturbed. The loop posts itself
            // again at the end either way.
            public void run() {
                if(isNetworkAvailable()) {
                    if(tempMarker == null) {
                        new getMarkers().execute();
                        if(displaySpotsStatus) new getSpots().execute();
                        if (map.getCameraPosition().zoom >= 4 && displayWeatherStatus) { //Tik kai zoom yra didesnis nei 4 tuomet užkraunam orų žymeklius
                            new getWeatherMarkers(map.getCameraPosition().zoom, map.getProjection().getVisibleRegion().latLngBounds).execute();
                        } else {
                            RemoveWeatherMarkers();
                        }
                    }
                    // isBanned stays -1 until a reply parses, so this request repeats every minute
                    // until then. The app information likewise repeats until both images are
                    // known.
                    if(isBanned == -1) new getUserBanned().execute();
                    if(splash_image.isEmpty() || ad_image.isEmpty()) new getApplicationInformation().execute();
                } else {
                    Toast.makeText(getApplicationContext(), res.getString(R.string.internetConnectionLost),Toast.LENGTH_LONG).show();
                }
                mHandler.postDelayed(this, 60*1000);
            }
        };
        // The first run is delayed by one second; after that the loop reposts itself every 60
        // seconds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        }, 1000);

        // Shows a warning only when a location exists but the platform has no geocoder.
        if (mCurrentLocation != null) {
            if (!Geocoder.isPresent()) {
                Toast.makeText(this, res.getString(R.string.locationNotFound),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores each location update, enables the my-location layer the first time an update arrives
     * while a map exists, and recentres at zoom 10 while following is on.
     */
    @Override
    public void onLocationChanged(Location location) {
        MapsInitializer.initialize(this);
        mCurrentLocation = location;

        if (LocationSet == false && map != null && mCurrentLocation != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            map.setMyLocationEnabled(true);
            LocationSet = true;
        }

        // The time of this update in the device's default time format, saved across recreation.
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if (CameraUpdateIjungtas) {
            MapsInitializer.initialize(this);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(10).build();
            if (map != null) {
                MapsInitializer.initialize(this);
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Asks for a new connection straight away; onConnected runs again when it succeeds.
        mGoogleApiClient.connect();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Saves the three location values that updateValuesFromBundle reads back.
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, mCurrentLocation);
        savedInstanceState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }
    // Check if we have been able to connect to internet
    private boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Acts only when onCreate got no map, and tries getMap again. If the Google Maps app is
     * absent, it hides the map controls and the FAB and shows a non-cancelable dialog whose only
     * button leads to the store.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            // Try to obtain the map from the MapFragment.
            map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();
            if(isGoogleMapsInstalled()) {
                // Check if we were successful in obtaining the map.
                if (map != null) {
                    map.setLocationSource((LocationSource) this);
                }
            } else {
                settingsButton.setVisibility(View.GONE);
                taikinukas.setVisibility(View.GONE);
                zoomIn.setVisibility(View.GONE);
                zoomOut.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);

                final Resources res = getResources();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(res.getString(R.string.downloadGoogleMaps))
                        .setCancelable(false)
                        .setPositiveButton(res.getString(R.string.downloadGoogleMaps), getGoogleMapsListener());
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
    // Check if google maps is installed on phone or not
    public boolean isGoogleMapsInstalled()
    {
        boolean installed;
        try
        {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // and that decides the result.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            installed = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        return installed;
    }
    // Crop from square bitmap - circle
    public Bitmap cropCircle(Bitmap bitmap) {
        // Draws an anti-aliased circle of radius width/2 at the centre, then draws the bitmap with
        // SRC_IN, so only pixels inside the circle remain and the rest stays transparent. It
        // expects a square input, which cropSquare provides.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242); // Grey background
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
    // Crop to square bitmap from original bitmap
    private Bitmap cropSquare(Bitmap bmp) {
        // Wide or square images keep a centred square with side equal to the height; tall images
        // keep the top square with side equal to the width. Example: 400x300 gives a 300x300
        // square starting at x 50, and 300x400 gives the top 300x300.
        Bitmap dstBmp;
        if (bmp.getWidth() >= bmp.getHeight()){
            dstBmp = Bitmap.createBitmap(bmp, bmp.getWidth()/2 - bmp.getHeight()/2, 0, bmp.getHeight(), bmp.getHeight());
        }else{
            dstBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getWidth());
        }
        return dstBmp;
    }
    /**
     * Class Name: downloadFBProfilePic
     * Descr.: used for downloading profile picture of currently logged in user
     */
    private class downloadFBProfilePic extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            // With several URLs only the last result is kept; the callers pass one.
            for (String url : urls) {
                bitmap = downloadImage(url);
            }
            return bitmap;
        }
        // Sets the Bitmap returned by doInBackground
        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                profileImgView.setImageBitmap(cropCircle(cropSquare(result)));
            }
        }
        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // inSampleSize 1 decodes at full resolution. An IOException is logged and leaves the
            // result null.
            bmOptions.inSampleSize = 1;
            try {
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }
        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            // Returns the body stream only for HTTP 200; other codes and errors are logged and
            // give null. The connection stays open so the caller can read the stream.
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }
    }
    /**
     * Class Name: getUserBanned
     * Descr.: used for getting information is current android device banned for adding new markers
     */
    public class getUserBanned extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL("http://markers-api.example/app_files/get_user_banned.php"+"?uid=" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined without separators; the reply is expected to be a single JSON
                // object.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch( Exception e) {
                e.printStackTrace();
            }
            finally {
                urlConnection.disconnect();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObject = new JSONObject(result);
                isBanned = jObject.getInt("user_banned");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Class Name: downloadSponsor
     * Descr.: used for downloading sponsor image and setting its link
     */
    private class downloadSponsor extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            for (String url : urls) {
                bitmap = downloadImage(url);
            }
            return bitmap;
        }
        // Sets the Bitmap returned by doInBackground
        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download passes a null bitmap, which clears the view.
            adImageView.setImageBitmap(result);
            if(!sponsorLink.equals("")) {
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(sponsorLink));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.noWebBrowserFound), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        }
        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }
        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }
    }
    /**
     * Class Name: getApplicationInformation
     * Descr.: used for checking if this version is still not outdated
     */
    public class getApplicationInformation extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL("http://markers-api.example/app_files/get_info.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch( Exception e) {
                e.printStackTrace();
            }
            finally {
                urlConnection.disconnect();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObject = new JSONObject(result);
                int version = jObject.getInt("version");
                splash_image = jObject.getString("splash_image");
                ad_image = jObject.getString("ad_image");
                sponsorLink = jObject.getString("ad_link");

                if(isNetworkAvailable()) {
                    new downloadSponsor().execute(ad_image);
                } else {
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            if(isNetworkAvailable()) {
                                new downloadSponsor().execute(ad_image);
                            } else {
                                handler.postDelayed(this, 5000); //milisekundes kartojasi uzklausa
                            }
                        }
                    };
                    // Runs once at once; while offline it reposts itself every 5000 ms, and once
                    // online it starts downloadSponsor a single time.
                    runnable.run();
                }

                // Only an exact match counts. Any other number, higher or lower, sets
                // correctVersion to 0 and blocks adding markers.
                if(version == CURRENT_VERSION) {
                    correctVersion = 1;
                } else {
                    correctVersion = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Class Name: getSpots
     * Descr.: used for getting all spots from database
     */
    public class getSpots extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL("http://markers-api.example/app_files/get_spots.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch( Exception e) {
                e.printStackTrace();
            }
            finally {
                urlConnection.disconnect();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObject = new JSONObject(result);
                int totalSpots = jObject.getInt("totalSpots");
                // Old spots are removed only after totalSpots has parsed, so a reply without it
                // keeps the old spots on the map.
                for (int i = 0; i < spots.size(); i++) {
                    spots.get(i).remove();
                }

                spots.clear();
                for (int i = 0; i < totalSpots; i++) {
                    // Spot i reads keys ending in i+1, so the first spot uses marker_latitude1,
                    // marker_longitude1 and marker_comment1.
                    String mlat = jObject.getString("marker_latitude" + (i + 1));
                    String mlng = jObject.getString("marker_longitude" + (i + 1));
                    String mcomm = jObject.getString("marker_comment" + (i + 1));
                    // Spots get a fixed title from resources and the server comment as snippet.
                    // They are in neither markers nor weatherMarkers, so getInfoContents shows
                    // them with the plain layout.
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(mlat), Double.parseDouble(mlng)))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_spot))
                            .title(getResources().getString(R.string.spot))
                            .snippet(mcomm));
                    spots.add(marker);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Class Name: getWeatherMarkers
     * Descr.: used for getting all weather from OpenWeatherMap servers
     */
    public class getWeatherMarkers extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        LatLngBounds currentBounds;
        float currentZoom;

        /**
         * Zoom and bounds are captured on the main thread when the task is created, because the
         * GoogleMap object must only be used from the main thread, not from doInBackground.
         */
        public getWeatherMarkers(float passedZoom, LatLngBounds passedBounds) {
            super();
            this.currentZoom = passedZoom;
            this.currentBounds = passedBounds;
        }
        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                LatLng NE = currentBounds.northeast;
                LatLng SW = currentBounds.southwest;

                // The box is sent as SW longitude, NE latitude, NE longitude, SW latitude,
                // followed by the zoom term currentZoom*2.3 - 7.2. Example: zoom 10 gives 15.8 and
                // zoom 4 gives 2.0.
                URL url = new URL("http://api.openweathermap.org/data/2.5/box/city?bbox=" + SW.longitude + "," + NE.latitude + "," + NE.longitude + "," + SW.latitude + "," + (currentZoom*2.3 - 7.2) +"&cluster=yes&format=json&APPID=YOUR_OPENWEATHERMAP_APPID");
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch( Exception e) {
                e.printStackTrace();
            }
            finally {
                urlConnection.disconnect();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObj = new JSONObject(result);

                JSONArray arr = jsonObj.getJSONArray("list");
                String name, temperature, windSpeed;
                String condition, conditionString;
                int weatherIconID;
                double lat, lon;
                float windDirectionDegrees;

                // Old weather markers are removed only after the list has parsed, so a failed
                // reply keeps them.
                RemoveWeatherMarkers();
                Resources res = getResources();
                for (int i = 0; i < arr.length(); i++) {
                    // Get the current city data
                    JSONObject weather = arr.getJSONObject(i);
                    // The name gets its Lithuanian letters back before becoming the title, so it
                    // also matches an activeMarkerCity taken from an earlier title.
                    name = ReplaceLithuanian(weather.get("name").toString());
                    lat = Double.parseDouble(weather.getJSONObject("coord").get("lat").toString());
                    lon = Double.parseDouble(weather.getJSONObject("coord").get("lon").toString());
                    temperature = weather.getJSONObject("main").get("temp").toString();
                    windSpeed = weather.getJSONObject("wind").get("speed").toString();
                    // A missing bearing counts as 0, and rounding gives whole degrees: 247.6
                    // becomes 248.0.
                    windDirectionDegrees = Math.round(weather.getJSONObject("wind").optDouble("deg", 0));
                    condition = weather.getJSONArray("weather").getJSONObject(0).get("icon").toString();
                    conditionString = "";

                    // The first two characters of the icon code choose the text, so the last
                    // character is ignored; 10d and 10n both give the rain text. Any code not
                    // listed leaves the text empty.
                    switch(condition.substring(0, 2)) {
                        case "01":
                            conditionString = res.getString(R.string.clearSky);
                            break;
                        case "02":
                            conditionString = res.getString(R.string.fewClouds);
                            break;
                        case "03":
                            conditionString = res.getString(R.string.scatteredClouds);
                            break;
                        case "04":
                            conditionString = res.getString(R.string.brokenClouds);
                            break;
                        case "09":
                            conditionString = res.getString(R.string.showerRain);
                            break;
                        case "10":
                            conditionString = res.getString(R.string.rain);
                            break;
                        case "11":
                            conditionString = res.getString(R.string.thunderstorm);
                            break;
                        case "13":
                            conditionString = res.getString(R.string.snow);
                            break;
                        case "50":
                            conditionString = res.getString(R.string.mist);
                            break;
                        default:
                            break;
                    }

                    // The drawable is looked up by name as "w" plus the full icon code, for
                    // example w10n.
                    weatherIconID = res.getIdentifier("w" + condition, "drawable", getPackageName());
                    // The snippet parts are joined with the separator string in the order
                    // getInfoContents splits them: condition and temperature, wind speed, bearing.
                    Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory.fromResource(weatherIconID)).title(name).
                    snippet("<b>" +res.getString(R.string.rightNow) + ": " + "</b>"+ conditionString + "<br/>" + "<b>" + res.getString(R.string.temperature) + "</b>" + ": " + temperature + " " + "°C" + "slaptasisskyriklis" + "<b>" +res.getString(R.string.wind) + "</b>" + ": " + windSpeed + "m/s" + " " + "slaptasisskyriklis" +  windDirectionDegrees  ));
                    // Tracked in the set so that the next refresh or the weather toggle removes
                    // it.
                    weatherMarkers.add(marker);
                    // Reopens the window of the city the user had selected, so a refresh does not
                    // close it.
                    if(name.equals(activeMarkerCity)) {
                        marker.showInfoWindow();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    // Remove all weather markers
    public void RemoveWeatherMarkers() {
        // Removing through the iterator lets the set shrink while it is walked; each marker is
        // also taken off the map.
        Iterator<Marker> iterator = weatherMarkers.iterator();
        while (iterator.hasNext()) {
            Marker marker = iterator.next();
            marker.remove();
            iterator.remove();
        }
    }
    /**
     * Class Name: getMarkers
     * Descr.: used for getting all markers from database
     */
    public class getMarkers extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();
            String fid = "";
            Profile profile = Profile.getCurrentProfile();
            if(profile != null){
                fid = profile.getId();
            }
            try {
                URL url = new URL("http://markers-api.example/app_files/get_markers.php"+"?uid=" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&fbid=" + fid + "&version=" + CURRENT_VERSION);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                urlConnection.disconnect();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObject = new JSONObject(result);
                int totalMarkers = jObject.getInt("totalMarkers");
                final Resources res = getResources();
                String [] titles = new String[4];
                titles[0] = res.getString(R.string.withWindsurf);
                titles[1] = res.getString(R.string.withKitesurf);
                titles[2] = res.getString(R.string.withSup);
                titles[3] = res.getString(R.string.withSurf);
                final BitmapDescriptor[] types = {BitmapDescriptorFactory.fromResource(R.drawable.marker_windsurf),
                        BitmapDescriptorFactory.fromResource(R.drawable.marker_kitesurf),
                        BitmapDescriptorFactory.fromResource(R.drawable.marker_sup),
                        BitmapDescriptorFactory.fromResource(R.drawable.marker_surf)};
                int [] userTypes = {R.drawable.marker_windsurf, R.drawable.marker_kitesurf, R.drawable.marker_sup, R.drawable.marker_surf};
                // A reload may remove the marker whose directions button is showing, so the button
                // is hidden first.
                mapsIntentImageButton.setVisibility(View.GONE);
                // Old user markers are taken off the map before the lists are cleared, so none is
                // left behind.
                for (int i = 0; i < markers.size(); i++) {
                    markers.get(i).remove();
                }

                markers.clear();
                markerTypes.clear();

                //Empty linear layout and add all markers
                markersScrollView.removeAllViews();

                // The scroll view is rebuilt from scratch on each reload, with one vertical
                // container holding the rows.
                LinearLayout allMarkersLayout = new LinearLayout(getApplicationContext());
                allMarkersLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                allMarkersLayout.setOrientation(LinearLayout.VERTICAL);
                markersScrollView.addView(allMarkersLayout);
                userMarkerExist = false;
                for (int i = 0; i < totalMarkers; i++) {
                    String mlat = jObject.getString("marker_latitude" + (i + 1));
                    String mlng = jObject.getString("marker_longitude" + (i + 1));
                    // The snippet key is a string resource value plus the index, so the key
                    // follows that resource.
                    String msnippet = jObject.getString(res.getString(R.string.markerSnippet) + (i + 1));
                    int mtype = jObject.getInt("marker_type" + (i + 1));
                    String mdate = jObject.getString("marker_date" + (i + 1));
                    final int marker_id = jObject.getInt("marker_id" + (i + 1));
                    String m_fb_id = jObject.getString("m_fb_id" + (i + 1));
                    // Creator flag 1 adds a row for this marker to the user's list in the settings
                    // panel.
                    if (jObject.getInt("marker_creator" + (i + 1)) == 1) {
                        userMarkerExist = true;
                        LinearLayout oneMarkerLayout = new LinearLayout(getApplicationContext());
                        LinearLayout.LayoutParams vgParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        );
                        vgParams.setMargins(0,10,0,10);
                        oneMarkerLayout.setLayoutParams(vgParams);
                        oneMarkerLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // Row weights are image 2, text column 4 and remove button 2, which add up
                        // to the 8 set here.
                        oneMarkerLayout.setWeightSum(8);
                        allMarkersLayout.addView(oneMarkerLayout);

                            LinearLayout oneMarkerTextViewsLayout = new LinearLayout(getApplicationContext());
                            oneMarkerTextViewsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f));
                            oneMarkerTextViewsLayout.setOrientation(LinearLayout.VERTICAL);
                            // The type text and date text share the column with weight 1 each.
                            oneMarkerTextViewsLayout.setWeightSum(2);

                                LinearLayout.LayoutParams paramsWeight1 = new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                paramsWeight1.weight = 1.0f;
                                    LinearLayout.LayoutParams paramsWeight2 = new LinearLayout.LayoutParams(
                                            0, LinearLayout.LayoutParams.MATCH_PARENT);
                                    paramsWeight2.weight = 2.0f;
                                    LinearLayout.LayoutParams paramsWeight1vertical = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    paramsWeight1vertical.weight = 1.0f;
                            ImageView userMarkerImageView = new ImageView(getApplicationContext());
                            // mtype must be between 1 and 4 to index userTypes, titles and types.
                            userMarkerImageView.setImageDrawable(ResourcesCompat.getDrawable(res, userTypes[mtype-1], null));
                            userMarkerImageView.setLayoutParams(paramsWeight2);
                            TextView userMarkerTypeTextView = new TextView(getApplicationContext());
                            userMarkerTypeTextView.setText(titles[mtype - 1]);
                            userMarkerTypeTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                            userMarkerTypeTextView.setTextColor(Color.BLACK);
                            userMarkerTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                            userMarkerTypeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                            userMarkerTypeTextView.setLayoutParams(paramsWeight1vertical);
                            TextView userMarkerTimeTextView = new TextView(getApplicationContext());
                            userMarkerTimeTextView.setText(mdate);
                            userMarkerTimeTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                            userMarkerTimeTextView.setTextColor(Color.BLACK);
                            userMarkerTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                            userMarkerTimeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                            userMarkerTimeTextView.setLayoutParams(paramsWeight1vertical);
                        ImageButton removeMarkerImageButton = new ImageButton(getApplicationContext());
                        removeMarkerImageButton.setBackgroundResource(0);
                        removeMarkerImageButton.setImageResource(R.drawable.remove);
                        removeMarkerImageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        removeMarkerImageButton.setAdjustViewBounds(true);
                        removeMarkerImageButton.setLayoutParams(paramsWeight2);
                        removeMarkerImageButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Removal first asks for confirmation, then follows the same
                                // one-at-a-time rule as adding, through actionDone.
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(res.getString(R.string.alert))
                                        .setMessage(res.getString(R.string.areYouSureYouWantToRemoveThisMarker))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(res.getString(R.string.remove), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                if(actionDone) {
                                                    new removeMarker(marker_id).execute();
                                                    actionDone = false;
                                                } else {
                                                    Toast.makeText(getApplicationContext(), res.getString(R.string.pleaseWait), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        })
                                        .setNegativeButton(res.getString(R.string.cancelNotCaps), null).show();
                            }
                        });

                        oneMarkerTextViewsLayout.addView(userMarkerTypeTextView);
                        oneMarkerTextViewsLayout.addView(userMarkerTimeTextView);
                        oneMarkerLayout.addView(userMarkerImageView);
                        oneMarkerLayout.addView(oneMarkerTextViewsLayout);
                        oneMarkerLayout.addView(removeMarkerImageButton);
                    }

                    // Server markers are never draggable, and the display toggles are applied as
                    // each marker is created.
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(mlat), Double.parseDouble(mlng)))
                            .icon(types[mtype-1])
                            .draggable(false)
                            .title(titles[mtype-1])
                            .snippet(msnippet));

                    switch (mtype) {
                        case 1:
                            if(!displayWindSurfStatus)
                                marker.setVisible(false);
                            break;
                        case 2:
                            if(!displayKiteStatus)
                                marker.setVisible(false);
                            break;
                        case 3:
                            if(!displaySupStatus)
                                marker.setVisible(false);
                            break;
                        case 4:
                            if(!displaySurfStatus)
                                marker.setVisible(false);
                            break;
                        default:
                            break;
                    }
                    //Add every marker type to list
                    markerTypes.add(mtype);
                    // Adding the type and the marker together keeps the two lists aligned by
                    // index.
                    markers.add(marker);
                    // A picture is requested only for a non-empty id that has none stored yet.
                    // Until it arrives, the info window shows no picture.
                    if(!m_fb_id.equals("") && !markerFBIds.contains(m_fb_id)) {
                        DownloadImageTask task = new DownloadImageTask(m_fb_id);
                        final String url = "https://graph.facebook.com/"+ m_fb_id +"/picture?width=400&height=400";
                        task.execute(url);
                    }
                }
                // The empty-list text follows the same flag the markers tab uses.
                if(userMarkerExist) { noMarkersTextView.setVisibility(View.GONE); } else { noMarkersTextView.setVisibility(View.VISIBLE); }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Class Name: removeMarker
     * Descr.: used for removing marker from database
     */
    public class removeMarker extends AsyncTask<String, String, String> {
        JSONParser jsonParser = new JSONParser();
        int mid = 0;
        public removeMarker(int marker_id) {
            this.mid = marker_id;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                HashMap <String, String> params = new HashMap<String, String>();
                params.put("marker_id", "" + this.mid); //toString
                params.put("marker_creator", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                Profile profile = Profile.getCurrentProfile();
                if(profile != null) {
                    params.put("fbid", profile.getId());
                }

                JSONObject json = jsonParser.makeHttpRequest("http://markers-api.example/app_files/delete_marker.php", "POST", params);
                if (json != null) {
                    // The key of the message field is read from a string resource.
                    return json.getString(getResources().getString(R.string.messageJSON));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getResources().getString(R.string.removeFailed);
        }
        @Override
        protected void onPostExecute(String result) {
            // Reload all markers after the change.
            new getMarkers().execute();
            if(displaySpotsStatus) new getSpots().execute();
            if (map.getCameraPosition().zoom >= 4  && displayWeatherStatus) { //Tik kai zoom yra didesnis nei 4 tuomet užkraunam orų žymeklius
                new getWeatherMarkers(map.getCameraPosition().zoom, map.getProjection().getVisibleRegion().latLngBounds).execute();
            } else {
                RemoveWeatherMarkers();
            }
            actionDone = true;
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Class Name: addMarker
     * Descr.: used for adding new marker to database
     */
    public class addMarker extends AsyncTask<String, String, String> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected String doInBackground(String... args) {

            try {
                HashMap <String, String> params = new HashMap<String, String>();
                // tmpLat and tmpLon were copied in confirmButton before this task started, so
                // later map taps cannot change what is sent.
                params.put("marker_latitude", tmpLat.toString());
                params.put("marker_longitude", tmpLon.toString());
                params.put("marker_comment", tempComment);
                params.put("marker_type", String.valueOf(mType));
                params.put("marker_creator", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                Profile profile = Profile.getCurrentProfile();
                if(profile != null){
                    params.put("marker_fb_id", profile.getId());
                    params.put("marker_fb_name", profile.getFirstName());
                    params.put("marker_fb_lastname", profile.getLastName());
                }
                JSONObject json = jsonParser.makeHttpRequest("http://markers-api.example/app_files/add_marker.php", "POST", params);
                if (json != null) {
                    return json.getString(getResources().getString(R.string.messageJSON));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getResources().getString(R.string.failedToAdd);
        }
        @Override
        protected void onPostExecute(String result) {
            // Reload all markers after the change.
            new getMarkers().execute();
            if(displaySpotsStatus) new getSpots().execute();
            if (map.getCameraPosition().zoom >= 4 && displayWeatherStatus) { //Tik kai zoom yra didesnis nei 4 tuomet užkraunam orų žymeklius
                new getWeatherMarkers(map.getCameraPosition().zoom, map.getProjection().getVisibleRegion().latLngBounds).execute();
            } else {
                RemoveWeatherMarkers();
            }
            if(tempMarker != null) {
                tempMarker.remove();
                tempMarker = null;
            }
            mType = 0; // Resets mType
            tempComment = ""; // Resets tempMarker Comment
            tmpLat = 0.0;
            tmpLon = 0.0;

            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            // Released last, after the reload tasks have been started.
            actionDone = true;

        }
    }
    /**
     * Class Name: DownloadImageTask
     * Descr.: used for retrieving Profile pictures from facebook
     */
    public class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {
        String passedid;
        public DownloadImageTask(String pid) {
            this.passedid = pid;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // Store the decoded bitmap; one that failed is fetched again on the next load
            if (result != null) {
                markerBitmaps.add(result);
                markerFBIds.add(passedid);
            }
        }
    }
    /**
     * Passes the result to the Facebook callback manager, which calls the login callback
     * registered in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManager.onActivityResult(requestCode, resultCode, data)) {

        }
    }
    public boolean isLoggedIn() {
        // Logged in here means the SDK holds a current access token, even if the profile has not
        // loaded yet.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }
    /**
     * No items are added to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    // Restores Lithuanian letters in city names
    public String ReplaceLithuanian(String city) {
        // Maps an exact ASCII city name to its spelling with Lithuanian letters, for example
        // Klaipeda to Klaipėda. Names that are not listed, or are spelled differently, are
        // returned unchanged.
        String translation = city;
        // A switch on a String compares with equals, so case and spaces must match exactly.
        switch (city) {
            case "Akmene":
                translation = "Akmenė";
                break;
            case "Anyksciai":
                translation = "Anykščiai";
                break;
            case "Baltoji Voke":
                translation = "Baltoji Vokė";
                break;
            case "Birstonas":
                translation = "Birštonas";
                break;
            case "Birzai":
                translation = "Biržai";
                break;
            case "Dukstas":
                translation = "Dūkštas";
                break;
            case "Eisiskes":
                translation = "Eišiškės";
                break;
            case "Elektrenai":
                translation = "Elektrėnai";
                break;
            case "Ezerelis":
                translation = "Ežerėlis";
                break;
            case "Gargzdai":
                translation = "Gargždai";
                break;
            case "Gelgaudiskis":
                translation = "Gelgaudiškis";
                break;
            case "Grigiskes":
                translation = "Grigiškės";
                break;
            case "Joniskelis":
                translation = "Joniškėlis";
                break;
            case "Joniskis":
                translation = "Joniškis";
                break;
            case "Kaisiadorys":
                translation = "Kaišiadorys";
                break;
            case "Kazlu Ruda":
                translation = "Kazlų Rūda";
                break;
            case "Kedainiai":
                translation = "Kėdainiai";
                break;
            case "Kelme":
                translation = "Kelmė";
                break;
            case "Klaipeda":
                translation = "Klaipėda";
                break;
            case "Kupiskis":
                translation = "Kupiškis";
                break;
            case "Kursenai":
                translation = "Kuršėnai";
                break;
            case "Marijampole":
                translation = "Marijampolė";
                break;
            case "Mazeikiai":
                translation = "Mažeikiai";
                break;
            case "Moletai":
                translation = "Molėtai";
                break;
            case "Naujoji Akmene":
                translation = "Naujoji Akmenė";
                break;
            case "Nemencine":
                translation = "Nemenčinė";
                break;
            case "Pabrade":
                translation = "Pabradė";
                break;
            case "Pagegiai":
                translation = "Pagėgiai";
                break;
            case "Pandelys":
                translation = "Pandėlys";
                break;
            case "Panemune":
                translation = "Panemunė";
                break;
            case "Panevezys":
                translation = "Panevėžys";
                break;
            case "Plunge":
                translation = "Plungė";
                break;
            case "Priekule":
                translation = "Priekulė";
                break;
            case "Radviliskis":
                translation = "Radviliškis";
                break;
            case "Rokiskis":
                translation = "Rokiškis";
                break;
            case "Rudiskes":
                translation = "Rūdiškės";
                break;
            case "Skaudvile":
                translation = "Skaudvilė";
                break;
            case "Subacius":
                translation = "Subačius";
                break;
            case "Sakiai":
                translation = "Šakiai";
                break;
            case "Salcininkai":
                translation = "Šalčininkai";
                break;
            case "Seduva":
                translation = "Šeduva";
                break;
            case "Siauliai":
                translation = "Šiauliai";
                break;
            case "Silale":
                translation = "Šilalė";
                break;
            case "Silute":
                translation = "Šilutė";
                break;
            case "Sirvintos":
                translation = "Širvintos";
                break;
            case "Svencioneliai":
                translation = "Švenčionėliai";
                break;
            case "Svencionys":
                translation = "Švenčionys";
                break;
            case "Taurage":
                translation = "Tauragė";
                break;
            case "Telsiai":
                translation = "Telšiai";
                break;
            case "Tytuvenai":
                translation = "Tytuvėnai";
                break;
            case "Troskunai":
                translation = "Troškūnai";
                break;
            case "Ukmerge":
                translation = "Ukmergė";
                break;
            case "Uzventis":
                translation = "Užventis";
                break;
            case "Varena":
                translation = "Varėna";
                break;
            case "Vieksniai":
                translation = "Viekšniai";
                break;
            case "Vilkaviskis":
                translation = "Vilkaviškis";
                break;
            case "Zagare":
                translation = "Žagarė";
                break;
            case "Ziezmariai":
                translation = "Žiežmariai";
                break;
            default: break;
        }
        return translation;
    }

    /**
     * Back closes the top-most open layer in this order: mini FAB menu, settings panel, comment
     * panel. With nothing open, the task moves to the background rather than finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if(FAB_Status) {
            //HIDE FAB menu items
            FAB_Status = false;
            hideFAB();
        } else if (settingsLayout.getVisibility() == View.VISIBLE) {
            settingsLayout.startAnimation(settings_slide_up);
            settingsLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else if (addMarkerLayout.getVisibility() == View.VISIBLE) {
            // Closing the comment panel with back keeps any temp marker on the map, unlike the
            // cancel button.
            addMarkerLayout.startAnimation(add_layout_slide_down);
            addMarkerLayout.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            adImageView.startAnimation(settings_slide_up);
            adImageView.setVisibility(View.GONE);
        } else {
            moveTaskToBack(true);
        }
    }
}

/*
 * Robolectric tests of the sign-in flow behind the login button. signIn taps the button, checks
 * that the tap asked for a login activity, feeds back a chosen result code and intent, and runs
 * the main looper so the callbacks land. assertShown checks the name text and the fetched picture.
 * Each test starts with no profile or token, cleared by RunningApp's prepare, and launches the app
 * itself.
 */
package lt.minovex.minovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.widget.LoginButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends RunningApp {

    /** Taps the login button and answers the sign-in screen it asked for. */
    private void signIn(int resultCode, Intent answer) {
        tap(R.id.login_button);
        // If the tap started no activity, asked is null and the next line fails with
        // NullPointerException.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginButton.ACTION_LOGIN, asked.getAction());
        // A cancel passes a null intent; an OK with an empty intent carries no id, which the error
        // test expects to end in the error toast.
        shadowOf(activity).receiveResult(asked, resultCode, answer);
        // 100 ms of looper time so work posted by the result runs before the caller's checks.
        StartApp.runFor(100);
    }

    private void assertShown(String name) {
        TextView nameView = view(R.id.fbNameTextView);
        assertEquals(View.VISIBLE, nameView.getVisibility());
        assertEquals(name, nameView.getText().toString());
        ImageView picture = view(R.id.profileImageView);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The cast holds only if the picture view got a BitmapDrawable; any other drawable fails
        // the test with ClassCastException.
        assertNotNull("the round picture fetched from the picture URL", ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void aSignInShowsTheNameAndPictureAndASignOutHidesThem() {
        launch();
        signIn(Activity.RESULT_OK, new Intent().putExtra(LoginButton.EXTRA_ID, "1001")
                .putExtra(LoginButton.EXTRA_FIRST_NAME, "Jonas").putExtra(LoginButton.EXTRA_LAST_NAME, "Jonaitis"));
        assertShown("Jonas Jonaitis");
        tap(R.id.login_button);
        assertEquals(View.GONE, view(R.id.fbNameTextView).getVisibility());
        assertEquals(View.GONE, view(R.id.profileImageView).getVisibility());
    }

    @Test
    public void aCancelAndAnErrorAreToasted() {
        launch();
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.canceled), lastToast());
        signIn(Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.error), lastToast());
        assertEquals(View.GONE, view(R.id.fbNameTextView).getVisibility());
    }

    @Test
    public void aUserStillSignedInIsShownAtStart() {
        // A profile and token set before launch act as a session from an earlier run, so the name
        // and picture must show without any tap.
        Profile.setCurrentProfile(new Profile("1002", "Ona", "Onaitė"));
        AccessToken.setCurrentAccessToken(new AccessToken("1002"));
        launch();
        assertShown("Ona Onaitė");
    }
}

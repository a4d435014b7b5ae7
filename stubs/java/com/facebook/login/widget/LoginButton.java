/*
 * Stand-in for the Facebook SDK's LoginButton (a sign-in service that isn't rebuilt here).
 * A tap while signed out asks for sign-in with startActivityForResult; the answer comes back
 * through the activity's onActivityResult into the CallbackManager: RESULT_OK with the user's id,
 * first and last name (EXTRA_ID, EXTRA_FIRST_NAME, EXTRA_LAST_NAME) signs in, RESULT_OK without
 * them is an error, RESULT_CANCELED a cancel. A tap while signed in signs out.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final int REQUEST_CODE = 64206;

    private String[] permissions = {};

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() == null) {
                    activity().startActivityForResult(
                            new Intent(ACTION_LOGIN).putExtra("permissions", permissions), REQUEST_CODE);
                } else {
                    // Signs out at once, while the SDK's button first asks the user to confirm in
                    // a dialog.
                    Profile.setCurrentProfile(null);
                    AccessToken.setCurrentAccessToken(null);
                    showState();
                }
            }
        });
    }

    private Activity activity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private void showState() {
        setText(AccessToken.getCurrentAccessToken() == null ? "Log in with Facebook" : "Log out");
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerResultHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return true;
                }
                if (resultCode != Activity.RESULT_OK) {
                    return false;
                }
                String id = data == null ? null : data.getStringExtra(EXTRA_ID);
                if (id == null) {
                    callback.onError(new FacebookException("Sign-in gave no user"));
                    return true;
                }
                Profile.setCurrentProfile(new Profile(id, data.getStringExtra(EXTRA_FIRST_NAME),
                        data.getStringExtra(EXTRA_LAST_NAME)));
                AccessToken token = new AccessToken(id);
                AccessToken.setCurrentAccessToken(token);
                showState();
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }
}

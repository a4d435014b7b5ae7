/*
 * Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, kept for the app's run.
 * Setting it tells every AccessTokenTracker.
 */
package com.facebook;

import java.util.ArrayList;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.TRACKERS)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }
}

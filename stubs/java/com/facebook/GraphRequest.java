/*
 * Stand-in for the Facebook SDK's GraphRequest (the Graph API can't be reached here): a "me"
 * request answers on the main thread with the fields asked for, taken from the current Profile.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * The access token is ignored here; the SDK's request sends it to the Graph API.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the SDK's, which returns the running task; the fields come from the
     * current Profile rather than the network.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                Profile profile = Profile.getCurrentProfile();
                String fields = parameters.getString("fields", "id,name");
                try {
                    for (String field : fields.split(",")) {
                        switch (field.trim()) {
                            case "id": me.put("id", profile.getId()); break;
                            case "name": me.put("name", profile.getName()); break;
                            case "first_name": me.put("first_name", profile.getFirstName()); break;
                            case "last_name": me.put("last_name", profile.getLastName()); break;
                            default: break;
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}

/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph API request.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: 200, graphObject: " + json + "}";
    }
}

// Stand-in for OneSignal's opened notification: it carries the additional data sent with the push.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationOpenResult {

    private final JSONObject additionalData;

    public OSNotificationOpenResult(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject payload = new JSONObject().putOpt("additionalData", additionalData);
            return new JSONObject().put("notification", new JSONObject().put("payload", payload));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

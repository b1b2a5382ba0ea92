/*
 * Builds the extra JSON header for API calls: a "via" object with the bridge platform ("Unity",
 * otherwise "c++") and the SDK version. If anything fails, it returns an empty object.
 */
package galnofen.android.impl;

import galnofen.android.impl.api.ExtraApiHeader;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.LogUtil;

import org.json.JSONObject;

public class DefaultExtraApiHeader implements ExtraApiHeader {

    @Override
    public JSONObject getExtraApiHeader() {
        JSONObject json = null;
        try {
            // The same string fills both "name" and "platform".
            String platform = Bridge.getPlatform() == Bridge.Platform.UNITY ? "Unity" : "c++";
            String headerJson = String.format("{\"via\": {\"name\": \"%s\", \"ver\": \"%s\", \"platform\": \"%s\"}}", platform,
                    "5.8.0-SNAPSHOT", platform);
            LogUtil.d("Extra api params: " + headerJson);
            json = new JSONObject(headerJson);
        } catch (Exception e) {
            LogUtil.e("Error getting api params.", e);
            json = new JSONObject();
        }

        return json;
    }
}

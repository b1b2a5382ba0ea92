/*
 * Connects native code to the SDK through static methods: native code calls in to run API methods,
 * read cargo, set IDs and place banner ads. The first executeGalnofenApi call registers a
 * TalkApiHandler, which sends each "talk" result back here. The result's payload then goes to
 * native code as JSON text. init registers a callback that stores the latest cargo, which getCargo
 * reads. Exceptions are caught and printed, so failures never reach the native caller.
 */
package galnofen.android.cppwrapper;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.animoca.ndkcrashreporter.NDKCrashReporter;
import com.velvovan.DCPortableGameClient.DCBannerAdContainer;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.Callbacks;
import galnofen.android.DetectEnvarsCargoChangeCallback;
import galnofen.android.bannerad.BannerAdSize;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiPayload;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.bridgehelper.bannerad.BannerAdView;
import galnofen.google.gson.reflect.TypeToken;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;

/**
 * Static bridge between native code and the Galnofen SDK. Native code calls these methods directly,
 * and API results return to it through the native callbacks below.
 */
public class GalnofenWrapper {

    /**
     * Created in setActivityRef, so it is bound to the Looper of the thread that calls that
     * method.
     */
    private static Handler s_handler;

    /**
     * Held weakly, so this static field does not keep a finished Activity in memory.
     */
    private static WeakReference<Activity> s_activityref = null;

    private static AtomicBoolean s_registeredApiHandler = new AtomicBoolean(false);

    /**
     * Holds the latest cargo from the change callback. It stays null until init has run and the
     * first change arrives.
     */
    private static AtomicReference<JSONObject> s_Cargo = new AtomicReference<JSONObject>(null);

    /**
     * Call this before cargo changes occur. Changes delivered before the callback is added are not
     * recorded.
     */
    public static void init() {
        Callbacks.add(new DetectEnvarsCargoChangeCallback() {
            @Override
            public void onDetectEnvarsCargoChange(JSONObject cargo) {
                GalnofenWrapper.s_Cargo.set(cargo);
            }
        });
    }

    public static JSONObject getCargo() {
        JSONObject json = s_Cargo.get();
        // Returns a new empty object when no cargo has been received. Otherwise it returns the
        // stored object itself.
        if (json == null)
            json = new JSONObject();
        return json;
    }

    public static String getOpenUDID() {
        return OpenUDID_manager.getOpenUDID();
    }

    public static void setActivityRef(Activity activityref) {
        s_activityref = new WeakReference<Activity>(activityref);
        s_handler = new Handler();
    }

    public static void executeGalnofenApi(String method, String params) {

        // compareAndSet lets only the first caller register the handler, even if calls race. If
        // registration throws, the flag stays true and registration is not retried.
        if (s_registeredApiHandler.compareAndSet(false, true)) {
            try {
                GalnofenInternal.getInstance().getGalnofenServices().getApiHandlerRegistry()
                        .registerApiHandler(new TalkApiHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject json_params;
            // An empty params string becomes an empty object, because parsing an empty string with
            // JSONObject throws.
            if (params.length() > 0) {
                json_params = new JSONObject(params);
            } else {
                json_params = new JSONObject();
            }

            GalnofenInternal.getInstance().getGalnofenServices().getApiManager().execute(method, json_params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
 * TalkApiHandler
 */
    private static native void nativeOnGalnofenApiFailed(String params);

    public static void onGalnofenApiFailed(Api api, ApiPayload apiPayload) {
        try {
            // Only the payload is passed on, serialized to JSON text; the api argument is not sent
            // to native code.
            nativeOnGalnofenApiFailed(apiPayload.getPayload().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static native void nativeOnGalnofenApiSuccess(String params);

    public static void onGalnofenApiSuccess(Api api, ApiPayload apiPayload) {
        try {
            nativeOnGalnofenApiSuccess(apiPayload.getPayload().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFlurryUserID(String userID) {
        Log.e("GalnofenWrapper","setFlurryUserID" + userID);
        FlurryAgent.setUserId(userID);
    }
    public static void setNDKCrashReporterMetadata(String userID, String customDevID) {
        NDKCrashReporter.setMetadata(userID, customDevID);
    }

    public static void setBannerAdView(long nativeAdView, int nativeAdSize) {
        try {
        // nativeAdView is a handle that ObjectManager resolves to a BannerAdView; nativeAdSize is
        // decoded into a BannerAdSize. If the lookup, cast or decode fails, the exception is
        // printed and the container is left unchanged.
        BannerAdView _bannerAdView = (BannerAdView) ObjectManager.getObject(nativeAdView);
        BannerAdSize _bannerAdSize = SerializationHelper.deserialize(nativeAdSize, new TypeToken<BannerAdSize>() {
        });
        DCBannerAdContainer.setBannerAdView(_bannerAdView.getAdView(), _bannerAdSize);
    } catch (Exception e) {
        e.printStackTrace();
    }
}


}

/*
 * Manages push notifications inside the SDK's module system. boot caches the store, checklist and
 * callback center, and subscribes this module, which implements both push callbacks. It also
 * registers the three push API handlers. A successful registration saves the token and platform,
 * resets the setPushToken task and calls setPushToken; unregistration calls unsetPushToken.
 * register and unregister hand off to the first push plugin, and boot retries an unfinished
 * setPushToken task from the saved values.
 */
package galnofen.android.impl.modules;

import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.impl.services.CheckList;
import galnofen.android.impl.services.Store;
import galnofen.android.impl.util.Logger;
import galnofen.android.pushnotification.PushNotificationServiceProvider;
import galnofen.android.pushnotification.RegisterPushNotificationCallback;
import galnofen.android.pushnotification.UnregisterPushNotificationCallback;
import galnofen.android.pushnotification.impl.api.handlers.SetOpenReferrerApiHandler;
import galnofen.android.pushnotification.impl.api.handlers.SetPushTokenApiHandler;
import galnofen.android.pushnotification.impl.api.handlers.UnSetPushTokenApiHandler;
import galnofen.android.pushnotification.impl.plugin.interfaces.PushNotificationPlugin;

import org.json.JSONObject;

import java.util.List;

public class PushNotificationModule extends BaseModule implements RegisterPushNotificationCallback,
        UnregisterPushNotificationCallback {

    /**
     * Checklist key for sending the token; boot replays the call when this task exists and is not
     * finished.
     */
    private final static String SETPUSHTOKEN_TASKKEY = "setPushToken";
    private final static String SETOPENREFERRER_TASKKEY = "setOpenReferrer";
    private final static Logger LOGGER = new Logger(PushNotificationModule.class);

    /**
     * These three fields stay null until boot runs, so the callbacks and setPushTokenApi-from-boot
     * depend on boot having run first.
     */
    private Store store;
    private CallbackCenter callbackCenter;
    private CheckList checkList;

    @Override
    public void boot(GalnofenInternal internal) {
        super.boot(internal);
        store = internal.getGalnofenServices().getStore();
        checkList= internal.getGalnofenServices().getCheckList();
        callbackCenter = internal.getGalnofenServices().getCallbackCenter();
        // Adds this module, which implements both push callbacks, to the callback center's system
        // channel.
        callbackCenter.addCallbackToSystemChannel(this);

        ApiHandlerRegistry apiHandlerReg = internal.getGalnofenServices().getApiHandlerRegistry();
        apiHandlerReg.registerApiHandler(new SetPushTokenApiHandler());
        apiHandlerReg.registerApiHandler(new UnSetPushTokenApiHandler());
        apiHandlerReg.registerApiHandler(new SetOpenReferrerApiHandler());

        // The token is saved and the task reset before the API call, so a token whose call was
        // never finished is sent again on the next boot. The saved "pushToken" and "platform"
        // values are used.
        if(checkList.hasTask(SETPUSHTOKEN_TASKKEY) && !checkList.isTaskFinish(SETPUSHTOKEN_TASKKEY)){
            String savedRegistrationId = store.get("pushToken", this);
            String savedPlatform = store.get("platform",this);
            this.setPushTokenApi(savedRegistrationId, savedPlatform);
        }
    }
    /**
     * Uses only the first matching plugin. With none it throws; register and unregister log that,
     * and getRegistrationId passes it to its caller.
     */
    private PushNotificationPlugin getPlugin() throws GalnofenException {
        List<PushNotificationPlugin> plugins = services.getPluginManager().getPlugins(PushNotificationPlugin.class);
        if (plugins.isEmpty()) throw new GalnofenException("No push notification plugin in the envars");
        return plugins.get(0);
    }

    public String getRegistrationId() throws GalnofenException{
        return getPlugin().getRegistrationId();
    }

    @Override
    public void onRegisterPushNotification(String registrationId, PushNotificationServiceProvider provider, GalnofenException error) {
        // On error nothing is saved, the task is not reset and no API call is made.
        if(error==null){
            store.save("platform", provider.getId(), this);
            store.save("pushToken", registrationId, this);
            // Store first, then reset, then call. If the process stops before the call finishes,
            // boot can replay it from the store.
            checkList.resetTask(SETPUSHTOKEN_TASKKEY);
            this.setPushTokenApi(registrationId, provider.getId());
        }

    }

    public void setPushTokenApi(String registrationId, String platform) {
        try {
            JSONObject param = new JSONObject();
            param.put("pushService", platform);
            // putOpt leaves out a null token, so the request then carries only "pushService".
            param.putOpt("pushToken", registrationId);
            services.getApiManager().execute("setPushToken", param);
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal.
            LOGGER.w("Error Saving Registration ids", e);
        }
    }

    @Override
    public void onUnregisterPushNotification(String registrationId, PushNotificationServiceProvider provider, GalnofenException error) {
        try {
            JSONObject param = new JSONObject();
            param.put("platform", provider.getId());
            param.putOpt("pushToken", registrationId);
            services.getApiManager().execute("unsetPushToken", param);
        } catch (Exception e) {
            LOGGER.w("Error Saving Registration ids", e);
        }
    }

    /**
     * A missing plugin is logged, not thrown, so this call returns normally even when no
     * registration happens.
     */
    public void register(){
        try {
            this.getPlugin().register();
        } catch (GalnofenException e) {
            LOGGER.e(e);
        }
    }

    public void unregister(){
        try {
            this.getPlugin().unregister();
        } catch (GalnofenException e) {
            LOGGER.e(e);
        }
    }



}

/*
 * Registers and unregisters this device with Google Cloud Messaging for the senderId in the
 * envars, and keeps the current registration id. Both calls run the blocking GCM call as a task on
 * one daemon thread, so the tasks run one after another in call order. Each task then posts its
 * outcome to the main looper, where every system RegisterPushNotificationCallback or
 * UnregisterPushNotificationCallback gets the id, the provider and any error. init must run before
 * register or unregister, because it sets the GCM instance they use.
 */
package galnofen.android.plugins;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.annotations.Plugin;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.pushnotification.PushNotificationServiceProvider;
import galnofen.android.pushnotification.RegisterPushNotificationCallback;
import galnofen.android.pushnotification.UnregisterPushNotificationCallback;
import galnofen.android.pushnotification.impl.plugin.interfaces.PushNotificationPlugin;
import galnofen.android.util.Logger;

/**
 * Registers the device with Google Cloud Messaging for the sender in the envars (senderId). The
 * service blocks, so it is called off the main thread; the results go, on the main thread, to
 * the system channel's push callbacks (PushNotificationModule).
 */
@Plugin(version = "1.0")
public class GcmPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin,
		PushNotificationPlugin {
	private static final Logger log = new Logger(GcmPlugin.class);
	private static final PushNotificationServiceProvider PROVIDER = PushNotificationServiceProvider.GCM;

	/**
	 * One thread keeps register and unregister in call order, and the daemon flag lets the process
	 * exit without waiting for it.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "gcm");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Bound to the main looper, so the callbacks run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private GoogleCloudMessaging gcm;
	/**
	 * volatile because register writes it on the main thread, unregister writes it on the gcm
	 * thread, and getRegistrationId may read it from any thread.
	 */
	private volatile String registrationId;

	@Override
	public void init() {
		gcm = GoogleCloudMessaging.getInstance(getGalnofenContext().getContext());
	}

	@Override
	public void register() {
		final String senderId = getEnvars().optString("senderId");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays null on failure, so the callbacks get a null id together with the error.
				String id = null;
				GalnofenException error = null;
				try {
					id = gcm.register(senderId);
				} catch (IOException e) {
					log.w("GCM register failed: %s", e.getMessage());
					error = ExceptionManager.newException(GalnofenException.class, e);
				}
				final String newId = id;
				final GalnofenException registerError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (registerError == null) {
							// After a failed registration the previous id is kept.
							registrationId = newId;
						}
						for (RegisterPushNotificationCallback callback : getGalnofenServices().getCallbackCenter()
								.getSystemCallbacks(RegisterPushNotificationCallback.class)) {
							callback.onRegisterPushNotification(newId, PROVIDER, registerError);
						}
					}
				});
			}
		});
	}

	@Override
	public void unregister() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Captured before unregistering so the callbacks can report which id was dropped,
				// even though the field is then cleared.
				final String oldId = registrationId;
				GalnofenException error = null;
				try {
					gcm.unregister();
					// Cleared only when GCM succeeded; on failure the id stays.
					registrationId = null;
				} catch (IOException e) {
					log.w("GCM unregister failed: %s", e.getMessage());
					error = ExceptionManager.newException(GalnofenException.class, e);
				}
				final GalnofenException unregisterError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (UnregisterPushNotificationCallback callback : getGalnofenServices().getCallbackCenter()
								.getSystemCallbacks(UnregisterPushNotificationCallback.class)) {
							callback.onUnregisterPushNotification(oldId, PROVIDER, unregisterError);
						}
					}
				});
			}
		});
	}

	@Override
	public String getRegistrationId() {
		return registrationId;
	}
}

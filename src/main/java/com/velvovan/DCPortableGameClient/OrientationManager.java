package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Follows the device's sensor and tells the listener which screen orientation the device is held
 * in, as an ActivityInfo.SCREEN_ORIENTATION_* value, each time that orientation changes. It reports
 * only while its activity is alive.
 */
public class OrientationManager extends OrientationEventListener {

	public interface OrientationChangeListener {
		void onOrientationChanged(int orientation);
	}

	private static OrientationManager s_Instance;
	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	// The listener is the activity itself, so it is kept weakly too.
	private WeakReference<OrientationChangeListener> mListenerRef = new WeakReference<>(null);
	private int mLastOrientation = -1;

	private OrientationManager(Activity activity) {
		super(activity.getApplicationContext());
	}

	/**
	 * The first call creates the manager and starts the sensor; later calls only change the activity.
	 */
	public static synchronized void setActivity(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
		if (s_Instance == null) {
			s_Instance = new OrientationManager(activity);
			s_Instance.enable();
		}
	}

	public static synchronized OrientationManager getInstance() {
		return s_Instance;
	}

	public void setOrientationChangeListener(OrientationChangeListener listener) {
		mListenerRef = new WeakReference<OrientationChangeListener>(listener);
	}

	/**
	 * degrees is how far the device is turned clockwise from its natural (portrait) position.
	 */
	@Override
	public void onOrientationChanged(int degrees) {
		Activity activity = s_ActivityRef.get();
		OrientationChangeListener listener = mListenerRef.get();
		if (degrees == ORIENTATION_UNKNOWN || listener == null || activity == null || activity.isFinishing()) {
			return;
		}
		int orientation;
		if (degrees >= 315 || degrees < 45) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (degrees < 135) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (degrees < 225) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		if (orientation != mLastOrientation) {
			mLastOrientation = orientation;
			listener.onOrientationChanged(orientation);
		}
	}
}

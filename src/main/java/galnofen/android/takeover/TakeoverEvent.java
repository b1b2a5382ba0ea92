package galnofen.android.takeover;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.takeover.exception.TakeoverException;

/**
 * A takeover (full-screen ad) as its callback sees it: the activity it shows over, and the
 * failures recorded on the way.
 */
public class TakeoverEvent {
	private final Activity activity;
	private final List<TakeoverException> exceptions = new ArrayList<TakeoverException>();

	public TakeoverEvent(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void addException(TakeoverException exception) {
		exceptions.add(exception);
	}

	public List<TakeoverException> getExceptions() {
		return exceptions;
	}
}

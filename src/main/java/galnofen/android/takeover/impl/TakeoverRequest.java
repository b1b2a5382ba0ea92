package galnofen.android.takeover.impl;

import android.app.Activity;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

/**
 * The game's request for a takeover: the feature ("offerwall", "featured", "video"...), the
 * ad network's placement parameter, and the callback, event and response of this request.
 */
public class TakeoverRequest {
	private String feature;
	private final String param;
	private final TakeoverCallback callback;
	private final TakeoverEvent takeoverEvent;
	private final TakeoverResponse takeoverResponse = new TakeoverResponse();

	public TakeoverRequest(Activity activity, String feature, String param, TakeoverCallback callback) {
		this.feature = feature;
		this.param = param;
		this.callback = callback;
		takeoverEvent = new TakeoverEvent(activity);
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getParam() {
		return param;
	}

	public TakeoverCallback getCallback() {
		return callback;
	}

	public TakeoverEvent getTakeoverEvent() {
		return takeoverEvent;
	}

	public TakeoverResponse getTakeoverResponse() {
		return takeoverResponse;
	}
}

package com.veltevia.ads.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.veltevia.ads.enums.EngagementFlowStatEvent;
import com.veltevia.ads.interfaces.ICanvasCloseCallback;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One screen of an engagement flow. Subclasses build _canvasView in setView; onStart adds it to the
 * flow's view and close removes it again and tells the close listeners how long it was seen.
 */
public class EngagementCanvas implements View.OnClickListener {

	private static final long TIMER_SPAN = 24 * 3600 * 1000;

	/**
	 * Shared by all canvases for delayed closes.
	 */
	protected static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	protected View _canvasView;
	protected EngagementCanvasData _canvasData;
	protected EngagementFlowData _flowData;
	protected boolean _useMemoryCaching;
	protected boolean _visible;
	protected CountDownTimer _viewTimer;
	/**
	 * Seconds this canvas has been seen in the current showing.
	 */
	protected float _viewTime;

	private ArrayList<ICanvasCloseCallback> _closeListeners = new ArrayList<ICanvasCloseCallback>();

	public EngagementCanvas(EngagementCanvasData canvasData, EngagementFlowData flowData, boolean useMemoryCaching) {
		_canvasData = canvasData;
		_flowData = flowData;
		_useMemoryCaching = useMemoryCaching;
	}

	protected void setView() {
		// Inflated without a parent, so the canvas is given the whole of the view it is shown in.
		_canvasView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addCloseListener(ICanvasCloseCallback listener) {
		_closeListeners.add(listener);
	}

	public void onStart(ViewGroup superView) {
		detachView();
		superView.addView(_canvasView);
		_visible = true;
		startTimer();
	}

	/**
	 * The view is gone before the listeners run, so the next canvas can take its place.
	 */
	public void close(boolean success, boolean sendStats) {
		stopTimer();
		_visible = false;
		detachView();

		long timeViewed = Math.round(_viewTime);
		_viewTime = 0;
		for (ICanvasCloseCallback listener : new ArrayList<ICanvasCloseCallback>(_closeListeners))
			listener.onCanvasClose(success, timeViewed);
	}

	public void saveInstanceState(Bundle bundle) {
		bundle.putFloat("MS_flow_canvas_view_time", _viewTime);
	}

	public void restore(Bundle bundle) {
		_viewTime = bundle.getFloat("MS_flow_canvas_view_time");
	}

	public void onPause() {
		stopTimer();
	}

	public void onResume() {
		if (_visible)
			startTimer();
	}

	/**
	 * A tap goes to the canvas's click-through URL, when it has one, and ends the canvas as seen.
	 */
	public void onClick(View v) {
		String url = _canvasData.getClickThroughURL();
		if (VelteViaImpl.isValidStr(url)) {
			VelteViaImpl.getInstance().reportEngagementFlowEvent(EngagementFlowStatEvent.CANVAS_CLICK_THROUGH, _flowData.getSupportedPlacementID(), _flowData.getFlowID(), _canvasData.getCanvasID(), 1);
			VelteViaImpl.getInstance().launchURL(url);
		}
		close(true, true);
	}

	public void loadToMemoryCache() {
	}

	public void unloadFromMemoryCache() {
	}

	/**
	 * Counts on from the current _viewTime, so a resumed canvas keeps the time seen before.
	 */
	protected void startTimer() {
		stopTimer();
		final float base = _viewTime;
		_viewTimer = new CountDownTimer(TIMER_SPAN, 1000) {
			public void onTick(long millisUntilFinished) {
				_viewTime = base + (TIMER_SPAN - millisUntilFinished) / 1000f;
			}

			public void onFinish() {
			}
		};
		_viewTimer.start();
	}

	/**
	 * The stopped timer is kept, as a page that finishes loading meanwhile cancels it again.
	 */
	private void stopTimer() {
		if (_viewTimer != null)
			_viewTimer.cancel();
	}

	private void detachView() {
		if (_canvasView.getParent() != null)
			((ViewGroup)_canvasView.getParent()).removeView(_canvasView);
	}
}

/*
 * Plays a local video file inside an engagement canvas, inflating the "ms_video" layout and
 * sending the VideoView's completion, error and touch callbacks back to this object. The playback
 * position survives pause/resume and saved state through _queueTime and _playAfterQueue: onPause
 * or restore fills them, and onStart or onResume uses them once and clears them. Completion
 * reports a view event with whole seconds watched and may close the canvas. An error marks the
 * player as failed, schedules a close if the canvas is visible, and deletes the video file.
 */
package com.veltevia.ads.ui;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.veltevia.ads.enums.EngagementFlowStatEvent;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoEngagementCanvas extends EngagementCanvas implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener {
	
	private VideoView _player;
	private String _videoPath;
	/**
	 * Position in milliseconds to seek to on the next start or resume; 0 means nothing is queued,
	 * so a pause at position 0 looks the same as no pause.
	 */
	private boolean _playAfterQueue = false;
	private int _queueTime = 0;
	/**
	 * Set only by onError and never cleared; once set, onStart skips seeking and playing.
	 */
	private boolean _playerErrored = false;
	
	private boolean _forceAutoClose__FOR_TEST = false;
	private boolean _finishedPlaying__FOR_TEST = false;
	
	public VideoEngagementCanvas(EngagementCanvasData canvasData, EngagementFlowData flowData, String videoPath) {
		super(canvasData, flowData, false);
		_videoPath = videoPath;
		// Runs after _videoPath is assigned because setView hands that path to the player.
		setView();
	}
	
	protected void setView() {
		Resources res = VelteViaImpl.applicationContext.getResources();
		LayoutInflater inflater = (LayoutInflater)VelteViaImpl.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String pkgName = VelteViaImpl.applicationContext.getPackageName();
		
		int layoutID = res.getIdentifier("ms_video", "layout", pkgName);
		_canvasView = inflater.inflate(layoutID, null);
		// The VideoView is found by its tag, not by an id.
		_player = (VideoView)_canvasView.findViewWithTag("ad_video_view");
		_player.setOnCompletionListener(this);
		_player.setOnErrorListener(this);
		_player.setOnTouchListener(this);
		_player.setVideoPath(_videoPath);
		super.setView();
	}
	
	public void onStart(ViewGroup superView) {
		_finishedPlaying__FOR_TEST = false;
		super.onStart(superView);
		
		if (!_playerErrored) {
			try {		
				
				// A queued position from onPause or restore wins over autoplay and is used once.
				// For example, a queue time of 12500 with play-after true seeks to 12.5 s and
				// resumes.
				if (_queueTime != 0) {
					_player.seekTo(_queueTime);	
					if (_playAfterQueue)
						_player.start();
					_queueTime = 0;
					_playAfterQueue = false;
				}
				else {
					// A fresh start rewinds to 0 and plays only when the canvas data asks for
					// autoplay.
					_player.seekTo(0);
					if (_canvasData.getAutoPlay())
						_player.start();
				}
			}
			catch (Exception e) {
				Log.e("VelteVia", "Video canvas unable to play video", e);
				runDelayedClose(false, true);
			}
		}
	}
	
	public void close(boolean success, boolean sendStats) {
		if (_player.isPlaying())
			_player.stopPlayback();
		super.close(success, sendStats);
	}
	
	public void saveInstanceState(Bundle bundle) {
		// Saves the queued values, not the live position, so the bundle holds what the last
		// onPause recorded.
		bundle.putInt("MS_flow_video_queue_time", _queueTime);
		bundle.putBoolean("MS_flow_vid_playing", _playAfterQueue);
		super.saveInstanceState(bundle);
	}
	
	public void restore(Bundle bundle) {
		_queueTime = bundle.getInt("MS_flow_video_queue_time");
		_playAfterQueue = bundle.getBoolean("MS_flow_vid_playing");
		super.restore(bundle);
	}
	
	public void onPause() {
		if (_player.isPlaying()) {
			_player.pause();
			_queueTime = _player.getCurrentPosition();
			_playAfterQueue = true;
		}
		else {
			_queueTime = 0;
			_playAfterQueue = false;
		}
	}
	
	public void onResume() {
		if (_queueTime != 0) {
			_player.seekTo(_queueTime);
			if (_playAfterQueue)
				_player.start();
			_queueTime = 0;
			_playAfterQueue = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Converts milliseconds to whole seconds by integer division, e.g. 30999 becomes 30.
		int viewTime = _player.getCurrentPosition() / 1000;
		VelteViaImpl.getInstance().reportEngagementFlowEvent(EngagementFlowStatEvent.CANVAS_VIEW, _flowData.getSupportedPlacementID(), _flowData.getFlowID(), _canvasData.getCanvasID(), viewTime);
		if (_canvasData.getAutoClose() || _forceAutoClose__FOR_TEST)
			close(true, true);
		// The test flag forces a close for a single completion only.
		_forceAutoClose__FOR_TEST = false;
		_finishedPlaying__FOR_TEST = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("VelteVia", "Error playing video canvas video" + what + " " + extra);
		_playerErrored = true;
		if (_visible)
			runDelayedClose(false, false);
		clearVideoFile();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (_player.isPlaying()) {
			_player.pause();
			VelteViaImpl.getInstance().reportEngagementFlowEvent(EngagementFlowStatEvent.CANVAS_PAUSED, _flowData.getSupportedPlacementID(), _flowData.getFlowID(), _canvasData.getCanvasID(), 1);
		}
		else
			_player.start();
		// Tapping toggles playback, and only a pause is reported. Returning false leaves the event
		// unconsumed.
		return false;
	}

	/**
	 * Waits 5 ms on the inherited worker, checks visibility there, then posts the close to the
	 * player's handler so it runs on the view's thread.
	 */
	private void runDelayedClose(final boolean success, final boolean sendStats) {
		final Runnable task = new Runnable() {
			public void run() {
				if (_visible) {
					_player.getHandler().post(new Runnable() {
						public void run() {
							close(success, sendStats);
						}
					});
				}
			}
		};
		worker.schedule(task, 5, TimeUnit.MILLISECONDS);
	}
	
	private void clearVideoFile() {
		try {
			// The result of delete is ignored, and any exception is only logged.
			File vidFile = new File(_videoPath);
			if (vidFile.exists())
				vidFile.delete();
		}
		catch (Exception e) {
			Log.e("VelteVia", "Video canvas failed, tried to delete bad video file but couldn't. Flow wont work", e);
		}
	}
	
	// Test methods
	public void forceAutoClose__FOR_TEST() {
		_forceAutoClose__FOR_TEST = true;
	}
	
	public boolean getFinishedPlaying__FOR_TEST() {
		return _finishedPlaying__FOR_TEST;
	}
}

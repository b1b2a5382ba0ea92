package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Stand-in for Cocos2d-x's GL view, where the engine renders and reads input. No renderer runs here:
 * pause, resume and key presses are only reported.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static final String TAG = "Cocos2dxGLSurfaceView";

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(Cocos2dxEditText textField) {
		Log.d(TAG, "setTextField " + (textField != null));
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown " + keyCode);
		return super.onKeyDown(keyCode, event);
	}
}

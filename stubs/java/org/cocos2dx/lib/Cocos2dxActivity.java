package org.cocos2dx.lib;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Stand-in for Cocos2d-x's host activity (the engine is not part of this project). It is a support
 * FragmentActivity, as the game's activity needs its fragment manager, and only reports the package
 * name it is given.
 */
public class Cocos2dxActivity extends FragmentActivity {

	public void setPackageName(String packageName) {
		Log.d("Cocos2dxActivity", "setPackageName " + packageName);
	}
}

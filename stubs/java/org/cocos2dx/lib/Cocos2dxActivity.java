/*
 * Stand-in for the Cocos2d-x engine's Java activity (org.cocos2dx.lib, a customised engine not served by any
 * registry). The engine itself (GL view, native game) is not rebuilt: this is a plain Activity that keeps the live
 * instance for getInstance(), the one member the client calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity instance;

	public static Cocos2dxActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}

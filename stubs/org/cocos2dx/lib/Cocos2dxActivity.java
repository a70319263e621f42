// Stand-in for the Cocos2d-x engine's activity, which the game's C++ side runs in. Only the
// members that the Java side calls: the running activity, and running work "on the GL thread",
// which here, with no GL thread, runs it at once on the caller's thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}

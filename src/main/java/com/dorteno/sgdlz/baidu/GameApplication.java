/*
 * Passes the Application instance to the Baidu game SDK at process startup, after the superclass
 * has finished its own setup.
 */
package com.dorteno.sgdlz.baidu;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

public class GameApplication extends Application {

	@Override
	public void onCreate() {
		// 只在application初始化时调用一次
		super.onCreate();
		
		BDGameSDK.initApplication(this);
	}
}

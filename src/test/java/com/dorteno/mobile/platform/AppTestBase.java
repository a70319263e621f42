/*
 * Each test gets its own loopback GameServer and a freshly built AppActivity, and @After stops
 * that server. Statics that Robolectric carries from one test to the next are reset by hand before
 * the activity is built. Subclasses then read three records: the server's request maps,
 * BDGameSDK's public fields and EngineShadow.calls.
 */
package com.dorteno.mobile.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.dorteno.sgdlz.baidu.AppActivity;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as its host does: Robolectric has made GameApplication from the manifest; the
 * game server stand-in runs on loopback with FgInterFace's server URLs pointed at it, and the
 * launcher activity is started with the launch intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public abstract class AppTestBase {

	protected GameServer server;
	protected Intent launch;
	protected AppActivity activity;

	@Before
	public void startApp() throws Exception {
		// The server's port is new for each test, so both URLs must be set before the activity
		// starts.
		server = new GameServer();
		FgInterFace.LoginCheckUrl = server.url(GameServer.LOGIN_PATH);
		FgInterFace.OrderUrl = server.url(GameServer.ORDER_PATH);
		// Statics outlive one test in Robolectric's sandbox: start each test as a new process.
		FgInterFace.mActivity = null;
		FgInterFace.islogined = false;
		BDGameSDK.suspendWindowChangeAccountListener = null;
		BDGameSDK.sessionInvalidListener = null;
		// These are the defaults: logins sign in and payments come back unpaid. A test that wants
		// other answers sets them after this.
		BDGameSDK.setLoginAnswer(0);
		BDGameSDK.setPayAnswer(BDGameSDK.PAY_UNPAID);
		EngineShadow.calls.clear();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// setup() takes the activity all the way to resumed, so onCreate has already called
		// FgInterFace.Init when a test body begins.
		activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void write(File file, String text) throws Exception {
		// FileOutputStream truncates, so the file ends up holding exactly text as UTF-8 bytes, and
		// it is created if it is missing.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("utf-8"));
		}
	}

	/** Runs the main looper, where the HTTP answers arrive, until done or maxMillis pass. */
	protected static void idleUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		// This idles in a loop rather than once, because an HTTP answer reaches the main looper
		// only after a round trip on other threads. On timeout it returns without failing, and the
		// caller's next assert reports the problem.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the engine has heard n callbacks. */
	protected static void awaitEngine(int n) throws InterruptedException {
		// n counts every callback since the test began, not how many more to wait for.
		idleUntil(() -> EngineShadow.calls.size() >= n, 10000);
	}
}

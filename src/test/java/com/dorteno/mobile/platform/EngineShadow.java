/*
 * Replaces FgInterFace's native engine callbacks with Java bodies, so the Java side runs without
 * the C++ library. Each entry is the method name, a space, then the arguments joined by commas, as
 * in "onRechargeResult S2-1234-1,0", so tests compare whole strings. Every @Implementation must
 * keep the native method's exact signature, or Robolectric does not apply it.
 */
package com.dorteno.mobile.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the C++ engine's side of FgInterFace's native callbacks: records each call. */
@Implements(FgInterFace.class)
public class EngineShadow {

	/**
	 * A list that is safe to read while another thread adds to it, so the polling in awaitEngine
	 * never sees it half-updated.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void onBoLoLoginResult(String openid, int status, String whiteinfo) {
		calls.add("onBoLoLoginResult " + openid + "," + status + "," + whiteinfo);
	}

	@Implementation
	protected static void onRechargeResult(String orderid, int status) {
		calls.add("onRechargeResult " + orderid + "," + status);
	}

	@Implementation
	protected static void onSelectPicResult(String data) {
		calls.add("onSelectPicResult " + data);
	}

	@Implementation
	protected static void onSwitchAccount(int flag) {
		calls.add("onSwitchAccount " + flag);
	}
}

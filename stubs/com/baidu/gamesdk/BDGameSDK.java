// Stand-in for the channel's sign-in and billing SDK; it is not rebuilt here. Only the members
// that the game calls. Login signs a player in with a uid and token of its own making, and keeps
// that account until it is switched; pay answers unpaid unless a test sets another answer; the
// account-switch and session-invalid listeners are kept where a test, playing the SDK's own
// window, can fire them.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {

	public static final int PAY_UNPAID = -31;

	public static Application application = null;
	public static IResponse<Void> suspendWindowChangeAccountListener = null;
	public static IResponse<Void> sessionInvalidListener = null;
	public static boolean floatViewShown = false;
	public static PayOrderInfo lastPayOrder = null;

	private static int loginAnswer = 0;
	private static int payAnswer = PAY_UNPAID;
	private static int accounts = 0;
	private static String loginUid = null;
	private static String accessToken = null;

	public static void initApplication(Application app) {
		application = app;
	}

	/** For tests: the result code that the next logins give, 0 signing in. */
	public static void setLoginAnswer(int resultCode) {
		loginAnswer = resultCode;
	}

	/** For tests: the result code that the next payments give, 0 being paid. */
	public static void setPayAnswer(int resultCode) {
		payAnswer = resultCode;
	}

	public static void login(Activity activity, IResponse<Void> listener) {
		if (loginAnswer == 0) {
			if (loginUid == null) {
				signIn();
			}
			listener.onResponse(0, "login success", null);
		} else {
			listener.onResponse(loginAnswer, "login not done", null);
		}
	}

	/** For tests: the player switches account in the SDK's window. */
	public static void switchAccount() {
		signIn();
		suspendWindowChangeAccountListener.onResponse(0, "account switched", null);
	}

	private static void signIn() {
		accounts++;
		loginUid = "" + (10000 + accounts);
		accessToken = UUID.randomUUID().toString();
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static String getLoginAccessToken() {
		return accessToken;
	}

	public static void queryLoginUserAuthenticateState(Context context, IResponse<Integer> listener) {
		listener.onResponse(0, "", loginUid == null ? 0 : 1);
	}

	public static void showFloatView(Activity activity) {
		floatViewShown = true;
	}

	public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
		suspendWindowChangeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> listener) {
		lastPayOrder = order;
		listener.onResponse(payAnswer, payAnswer == 0 ? "paid" : "not paid", order);
	}
}

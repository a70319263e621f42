/*
 * Drives FgInterFace.RoleLogin through BDGameSDK and the server's login check, then reads the
 * result from onBoLoLoginResult as open id, status and white flag. It also fires the
 * account-switch and session-invalid listeners that the app registered with BDGameSDK.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** Login, account switch and lost session. */
public class LoginTest extends AppTestBase {

	@Test
	public void roleLoginSignsInThroughTheServerCheck() throws Exception {
		// A passed check reaches the engine with status 0. The check carries the SDK's uid and
		// token and the device id, as asserted below.
		FgInterFace.RoleLogin();
		awaitEngine(1);
		String uid = BDGameSDK.getLoginUid();
		assertEquals("onBoLoLoginResult " + uid + ",0,0", EngineShadow.calls.get(0));
		assertTrue(BDGameSDK.floatViewShown);
		Map<String, String> check = server.logins.get(0);
		assertEquals(uid, check.get("userid"));
		assertEquals(BDGameSDK.getLoginAccessToken(), check.get("token"));
		assertEquals(FgInterFace.getDeviceId(activity), check.get("imei"));

		// A second call while logged in sends no request and only clears islogined, so the next
		// call logs in afresh.
		FgInterFace.RoleLogin();
		assertFalse(FgInterFace.islogined);
		assertEquals(1, server.logins.size());

		// BDGameSDK keeps the same uid until a switch, and now that uid is on the white list, so
		// the third field becomes 1.
		server.whiteList.add(uid);
		FgInterFace.RoleLogin();
		awaitEngine(2);
		assertEquals("onBoLoLoginResult " + uid + ",0,1", EngineShadow.calls.get(1));

		// This first call logs out. The server then refuses the check with status 1, so the engine
		// gets -1 with empty id and white fields.
		FgInterFace.RoleLogin();
		server.refused.add(uid);
		FgInterFace.RoleLogin();
		awaitEngine(3);
		assertEquals("onBoLoLoginResult ,-1,", EngineShadow.calls.get(2));
	}

	@Test
	public void cancelledLoginAndFailedCheckGiveMinusOne() throws Exception {
		// With -20, BDGameSDK reports the login as not done, so no check is sent.
		BDGameSDK.setLoginAnswer(-20);
		FgInterFace.RoleLogin();
		BDGameSDK.setLoginAnswer(0);
		// A check that answers 404 with an empty body fails too.
		FgInterFace.LoginCheckUrl = server.url("/no/such/path");
		FgInterFace.RoleLogin();
		// The failed check left islogined set: this call only clears it.
		FgInterFace.RoleLogin();
		// An answer without a status is no pass either.
		FgInterFace.LoginCheckUrl = server.url(GameServer.ORDER_PATH);
		FgInterFace.RoleLogin();
		awaitEngine(3);
		assertEquals(Arrays.asList("onBoLoLoginResult ,-1,", "onBoLoLoginResult ,-1,", "onBoLoLoginResult ,-1,"), EngineShadow.calls);
		// Empty because the server records only checks it passes, and no passing check reached
		// LOGIN_PATH.
		assertTrue(server.logins.isEmpty());
	}

	@Test
	public void accountSwitchAndLostSessionTellTheEngine() {
		// switchAccount signs in as a new uid and fires the app's listener. The app takes that uid
		// as OpenId and tells the engine onSwitchAccount 0.
		BDGameSDK.switchAccount();
		assertEquals(BDGameSDK.getLoginUid(), FgInterFace.OpenId);
		// A lost session reaches the engine the same way as a switch, with flag 0.
		BDGameSDK.sessionInvalidListener.onResponse(0, "session invalid", null);
		assertEquals(Arrays.asList("onSwitchAccount 0", "onSwitchAccount 0"), EngineShadow.calls);
	}
}

/*
 * Follows doRecharge from order to payment. The server's order fields are checked against
 * doRecharge's arguments, the PayOrderInfo given to BDGameSDK against that order, and the engine
 * callback against the SDK's answer.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.PayOrderInfo;

import java.util.Map;

import org.junit.Test;

/** Recharge: the server creates the order, the SDK pays it, the engine hears the result. */
public class RechargeTest extends AppTestBase {

	@Test
	public void unpaidOrderGivesMinusOne() throws Exception {
		// As the asserts show, 3 becomes paytype, 1234 uid, 56 giftid, "S2" serverid and "gift"
		// type. The 6 reaches the SDK as 600 cents.
		FgInterFace.doRecharge(3, 6, 1234, 56, "S2", "gift", "元宝");
		awaitEngine(1);
		// Only one order was made, so the first key is that order. The server builds its id as
		// serverid-uid-count, here S2-1234-1.
		String orderid = server.orders.keySet().iterator().next();
		// The default unpaid answer reaches the engine as -1.
		assertEquals("onRechargeResult " + orderid + ",-1", EngineShadow.calls.get(0));
		Map<String, String> order = server.orders.get(orderid);
		assertEquals("1234", order.get("uid"));
		assertEquals("S2", order.get("serverid"));
		assertEquals("56", order.get("giftid"));
		assertEquals("gift", order.get("type"));
		assertEquals("3", order.get("paytype"));
	}

	@Test
	public void paidOrderGivesZeroAndPaysTheServersOrder() throws Exception {
		BDGameSDK.setPayAnswer(0);
		FgInterFace.doRecharge(3, 6, 1234, 56, "S2", "gift", "元宝");
		awaitEngine(1);
		PayOrderInfo paid = BDGameSDK.lastPayOrder;
		assertEquals("onRechargeResult " + paid.getCooperatorOrderSerial() + ",0", EngineShadow.calls.get(0));
		assertTrue(server.orders.containsKey(paid.getCooperatorOrderSerial()));
		assertEquals("元宝", paid.getProductName());
		// 6 times 100 gives 600 cents.
		assertEquals(600, paid.getTotalPriceCent());
	}

	@Test
	public void refusedOrderIsNotPaid() throws Exception {
		// lastPayOrder is not reset between tests, so it is cleared here to keep an earlier test's
		// order from passing the check below.
		BDGameSDK.lastPayOrder = null;
		// An empty server id makes the server refuse the order with errno 1, so no payment starts
		// and the engine hears nothing.
		FgInterFace.doRecharge(3, 6, 1234, 56, "", "gift", "元宝");
		// Waits the full 1.5 seconds, since no callback will come to end the wait early.
		idleUntil(() -> false, 1500);
		assertNull(BDGameSDK.lastPayOrder);
		assertTrue(EngineShadow.calls.isEmpty());
	}
}

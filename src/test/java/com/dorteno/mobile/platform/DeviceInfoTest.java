/*
 * Checks FgInterFace's device facts. Role reports are parsed from comma-separated strings, and a
 * device id is made once and then read back from a file in the app's files dir. The package name
 * is checked, and network state is read from the ConnectivityManager.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.io.File;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Role report, device id and package, network state. */
public class DeviceInfoTest extends AppTestBase {

	@Test
	public void setTalkingDataParsesEachReport() {
		// The asserts that follow show that this kind's first three fields become RoleId, RoleName
		// and ServerId. The later kinds, each with its own number of fields, are only checked to
		// return 0.
		assertEquals(0, FgInterFace.SetTalkingData(88, 6, "88,Guan Yu,S5,Shu,3,100,20,0,500,1700000000,Jing"));
		assertEquals("88", FgInterFace.RoleId);
		assertEquals("Guan Yu", FgInterFace.RoleName);
		assertEquals("S5", FgInterFace.ServerId);
		// An empty field between two commas, here the third, must still parse.
		assertEquals(0, FgInterFace.SetTalkingData(88, 1, "88,Guan Yu,,Shu,3,100,20,0,500,1700000000,Jing"));
		assertEquals(0, FgInterFace.SetTalkingData(88, 2, "m12,1"));
		assertEquals(0, FgInterFace.SetTalkingData(88, 3, "sword,2,9.5"));
		assertEquals(0, FgInterFace.SetTalkingData(88, 4, "12.5,quest"));
		assertEquals(0, FgInterFace.SetTalkingData(88, 5, "Guan Yu,S5,Jing"));
	}

	@Test
	public void deviceIdIsGeneratedOnceAndKept() throws Exception {
		// With SERIAL set to "unknown", the test expects a made-up id: "[fake]" followed by 32 hex
		// digits.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "unknown");
		File kept = new File(activity.getFilesDir(), "bolo_fg_uinfo");
		// Deleting the kept file and clearing the cached mDeviceId forces a new id to be made
		// rather than read back.
		kept.delete();
		ReflectionHelpers.setStaticField(FgInterFace.class, "mDeviceId", null);
		String id = FgInterFace.getDeviceId(activity);
		assertTrue(id, id.matches("\\[fake\\][0-9a-f]{32}"));
		// The new id is written to bolo_fg_uinfo, so a later start reads it instead of making
		// another one.
		assertEquals(id, Utils.getFileText(kept.getPath(), "utf-8"));

		// Once the cache is cleared, a kept file wins over making a new id, and getIMEI gives that
		// same kept id.
		write(kept, "[fake]kept-id");
		ReflectionHelpers.setStaticField(FgInterFace.class, "mDeviceId", null);
		assertEquals("[fake]kept-id", FgInterFace.getIMEI(activity));
		assertEquals("com.dorteno.sgdlz.baidu", FgInterFace.GetPackInfo());
	}

	@Test
	public void networkStatusFollowsTheActiveNetwork() {
		// Robolectric starts with a connected active network, which both methods report as 1. With
		// no active network they give 0.
		assertEquals(1, FgInterFace.getNetWorkStatus());
		assertEquals(1, FgInterFace.getNetStatus());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, FgInterFace.getNetWorkStatus());
		assertEquals(0, FgInterFace.getNetStatus());
	}
}

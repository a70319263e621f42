/*
 * Tests the Utils helpers in the app's own context. The groups are number parsing and MD5, files
 * under the files dir and in assets, Bundle and JSON conversion, view sizing and density
 * conversion, and package and network queries. Robolectric's shadows supply the installed packages
 * and the networks.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Utils helpers, a group each. */
public class UtilsTest extends AppTestBase {

	@Test
	public void numbersAndHashes() {
		assertEquals(-42, Utils.StrToInt("-42"));
		// Text that is not an int gives the default, which is 0 when none is passed. Letters, a
		// value past int range and null all count.
		assertEquals(7, Utils.StrToInt("12a", 7));
		assertEquals(7, Utils.StrToInt("99999999999", 7));
		assertEquals(0, Utils.StrToInt(null));
		// MD5 of "abc" as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.MD5Hexdigest("abc"));
		String sign = Utils.makeTimestampSign();
		// Only the form of the sign is checked, along with the fact that two calls in a row
		// differ.
		assertTrue(sign.matches("[0-9a-f]{32}"));
		assertNotEquals(sign, Utils.makeTimestampSign());
	}

	@Test
	public void files() throws Exception {
		// The path is joined to getFilesDir(), and the parent folders are created.
		String ver = Utils.getFileSavePath(activity, "bolosdk/ui/ver", false);
		assertEquals(activity.getFilesDir() + "/bolosdk/ui/ver", ver);
		assertTrue(new File(ver).getParentFile().isDirectory());
		// With no ver file the UI version is 0. Once the file is written, the number on it is
		// used, here 3, with the trailing newline ignored.
		assertEquals(0, Utils.getUIVersion(activity));
		write(new File(ver), "3\n");
		assertEquals(3, Utils.getUIVersion(activity));
		// A path that needs a folder where the file ver already stands gives an empty string.
		assertEquals("", Utils.getFileSavePath(activity, "bolosdk/ui/ver/x", false));

		write(new File(ver), "a\r\nb\n");
		// Lines come back joined by \n, with \r and the final newline dropped.
		assertEquals("a\nb", Utils.getFileText(ver, "utf-8"));
		assertEquals(ver, Utils.getFileAbsPath(activity, "bolosdk/ui/ver"));
		// A file missing from the files dir gives an /android_asset/ path even when no such asset
		// exists, as the null from getFromAssets below shows.
		assertEquals("/android_asset/none.txt", Utils.getFileAbsPath(activity, "none.txt"));
		assertNull(Utils.getFromAssets(activity, "none.txt"));
	}

	@Test
	public void jsonAndBundles() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("name", "Zhao Yun");
		bundle.putInt("level", 9);
		JSONObject json = Utils.Bundle2Json(bundle);
		assertEquals("Zhao Yun", json.getString("name"));
		assertEquals(9, json.getInt("level"));

		JSONObject params = new JSONObject().put("q", "a b&c").put("none", JSONObject.NULL);
		// Values are URL-encoded (space as +, & as %26), and JSONObject.NULL becomes an empty
		// value.
		assertEquals("q=a+b%26c&none=", Utils.Json2UrlParamString(params));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void viewsAndScreen() {
		ImageView view = new ImageView(activity);
		view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
		view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		// The width becomes 301 and the height follows the drawable's 200 by 100 ratio: 301 * 100
		// / 200 = 150.5, asserted as 150.
		Utils.resizeViewForDrawableWidth(view, 301);
		assertEquals(301, view.getLayoutParams().width);
		assertEquals(150, view.getLayoutParams().height);
		// 3 dip * 1.5 = 4.5, given as 5, and 5 px / 1.5 = 3.33, given as 3. Both are rounded to
		// the nearest whole value.
		assertEquals(5, Utils.DipToPixel(activity, 3));
		assertEquals(3, Utils.PixelToDip(activity, 5));
	}

	@Test
	public void appAndDevice() {
		assertEquals("com.dorteno.sgdlz.baidu", Utils.getCurrentAppInfo(activity).packageName);

		// A package flagged FLAG_SYSTEM is installed through the shadow package manager.
		// getInstalledApps lists it when passed false and leaves it out when passed true, while
		// this app stays in the true list.
		PackageInfo system = new PackageInfo();
		system.packageName = "com.example.system";
		system.applicationInfo = new ApplicationInfo();
		system.applicationInfo.packageName = system.packageName;
		system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		system.applicationInfo.publicSourceDir = "/system/app/x.apk";
		shadowOf(activity.getPackageManager()).installPackage(system);
		assertTrue(names(Utils.getInstalledApps(activity, false)).contains("com.example.system"));
		assertFalse(names(Utils.getInstalledApps(activity, true)).contains("com.example.system"));
		assertTrue(names(Utils.getInstalledApps(activity, true)).contains("com.dorteno.sgdlz.baidu"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State down = NetworkInfo.State.DISCONNECTED, up = NetworkInfo.State.CONNECTED;
		// With Wi-Fi down and mobile up, checkNet with true is false and without it is true. The
		// flag therefore limits the check to Wi-Fi, which the last assert confirms once Wi-Fi is
		// up.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, down));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, up));
		assertFalse(Utils.checkNet(activity, true));
		assertTrue(Utils.checkNet(activity));
		// With both networks down, the one-argument form gives false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, down));
		assertFalse(Utils.checkNet(activity));
		// A Wi-Fi-only device has no mobile network at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// A missing mobile network must give false rather than fail.
		assertFalse(Utils.checkNet(activity));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, up));
		assertTrue(Utils.checkNet(activity, true));
	}

	private static String names(List<Map<String, Object>> apps) {
		// Puts each app's "package" value followed by a space into one string, so contains() can
		// look for a package name.
		StringBuilder all = new StringBuilder();
		for (Map<String, Object> app : apps) {
			all.append(app.get("package")).append(' ');
		}
		return all.toString();
	}
}

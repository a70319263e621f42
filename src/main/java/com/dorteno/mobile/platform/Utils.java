/*
 * Stateless static helpers: lenient int parsing; app-file and external paths with directory
 * creation; installed-package listing; network checks; text and asset reading; view resizing;
 * dp/px conversion; MD5 hex and a timestamp signature; Bundle/JSON conversion and query-string
 * building; stack-trace capture. A few compose others: getUIVersion chains getFileSavePath,
 * getFileText and StrToInt, and makeTimestampSign hashes through MD5Hexdigest. Most catch their
 * own exceptions and return a fallback value ("", 0, false or null) instead of throwing.
 */
package com.dorteno.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Any parse failure, including null, empty, non-numeric or out-of-range input, yields d; e.g.
	 * ("12x", 5) gives 5 and ("-7", 5) gives -7.
	 */
	public static int StrToInt(String str, int d) {
		int r = d;
		try {
			r = Integer.parseInt(str);
		} catch (Exception e) {}
		return r;
	}

	public static int StrToInt(String str) {
		return Utils.StrToInt(str, 0);
	}

	// 获取目录
	public static String getFileDirectory(Context context) {
		File filedir = context.getFilesDir();
		return filedir.getAbsolutePath();
	}
	
	// 获取已保存的文件路径
	public static String getFileAbsPath(Context context, String strPath) {
		// Prefers the copy in internal storage and otherwise falls back to an asset path, e.g. a
		// missing "a/b.png" gives "/android_asset/a/b.png".
		String abspath = Utils.getFileDirectory(context) + "/" + strPath;
		File fp = new File(abspath);
		if (!fp.exists()) {
			abspath = "/android_asset/" + strPath;
		}
		return abspath;
	}

	public static ApplicationInfo getCurrentAppInfo(Context context) {
		PackageManager pm = null;
		ApplicationInfo appinfo = null;
		try {
			pm = context.getApplicationContext().getPackageManager();
			// Returns null if the package lookup throws NameNotFoundException.
			appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appinfo;
	}

	/**
	 * Each map has the keys icon, name, package, size, versionCode and version. With hidden_sys
	 * true, packages flagged FLAG_SYSTEM are skipped.
	 */
	public static List<Map<String, Object>> getInstalledApps(Context context, Boolean hidden_sys) {

		/* 获取已安装的包信息 */
		List<PackageInfo> pk_info = context.getPackageManager().getInstalledPackages(0);

		/* 遍历应用包 */
		List<Map<String, Object>> arraylist = new ArrayList<Map<String, Object>>(pk_info.size());
		for (int i = 0; i < pk_info.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			PackageInfo pinfo = pk_info.get(i);
			// hidden_sys is only evaluated for system packages, because of the && order.
			if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && hidden_sys) {
				continue;
			}
			item.put("icon", pinfo.applicationInfo.loadIcon(context.getPackageManager()).getCurrent());
			item.put("name", pinfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
			item.put("package", pinfo.packageName);
			// Size is the APK file length in bytes; File.length gives 0 if the file cannot be
			// read.
			item.put("size", new File(pinfo.applicationInfo.publicSourceDir).length());
			item.put("versionCode", pinfo.versionCode);
			// "-" replaces a missing versionName.
			item.put("version", (pinfo.versionName == null ? "-" : pinfo.versionName));
			arraylist.add(item);
		}

		return arraylist;
	}

	public static Boolean checkFileCanSave(long filesize, Boolean toSDCard) {
		Boolean canSave = false;

		return canSave;
	}

	public static String getFileSavePath(Context context, String filename, Boolean toSDCard) {
		String filepath = "";

		if (toSDCard) {
			// filename is joined straight onto the package name, e.g. package p with "/ui/ver"
			// gives "<external>/p/ui/ver".
			filepath = Environment.getExternalStorageDirectory().getPath() + "/" +
					context.getPackageName() + filename;
		} else {
			filepath = Utils.getFileDirectory(context) + "/" + filename;
		}

		// "" signals that the parent directory neither exists nor could be created.
		if (!creatDirByFile(filepath)) {
			// 没有创建目录 返回空，程序不能保存文件
			filepath = "";
		}

		return filepath;
	}

	/**
	 * Returns true if the parent already is a directory or mkdirs created it, and false if that
	 * path exists as a plain file.
	 */
	public static boolean creatDirByFile(String fp) {
		boolean dir_creator = false;

		File file = new File(fp);
		File file_dir = file.getParentFile();
		if (!file_dir.exists()) {
			Log.i("createDir", "path: " + file_dir.getAbsolutePath());
			dir_creator = file_dir.mkdirs();
		} else {
			// 已经存在
			dir_creator = file_dir.isDirectory();
		}

		return dir_creator;
	}

	public static boolean creatDir(String dir) {
		boolean dir_creator = false;
		File file = new File(dir);
		if (!file.exists()) {
			// Also returns false when mkdirs fails, for example when a parent path is a regular
			// file.
			dir_creator = file.mkdirs();
		} else {
			// 已经存在
			dir_creator = file.isDirectory();
		}

		return dir_creator;
	}

	/**
	 * Counts "connecting" as connected. With onlyWifi true, only Wi-Fi is considered.
	 */
	public static boolean checkNet(Context context, boolean onlyWifi) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Devices without a mobile radio can return null here, hence the null check below.
		NetworkInfo gprs = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (onlyWifi)
			return wifi.isConnectedOrConnecting();
		else
			return wifi.isConnectedOrConnecting() || (gprs != null && gprs.isConnectedOrConnecting());
	}

	public static boolean checkNet(Context context) {
		return Utils.checkNet(context, false);
	}

	public static String getFileText(String fp, String encoding) {
		String s = "";
		try {
			// Lines are joined with "\n" and no trailing newline, so "\r\n" endings are
			// normalised. On error, whatever was read so far is returned, or "".
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fp), encoding));
			int i = 0;
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				if (i > 0) {
					s += "\n";
				}
				s += line;
				i += 1;
			}
			br.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return s;
	}

	public static int getUIVersion(Context ctx) {
		int v = 0;
		// Reads the internal file "bolosdk/ui/ver" as an integer; a missing file or non-numeric
		// content gives 0. getFileSavePath also creates the directory as a side effect.
		String strPath = Utils.getFileSavePath(ctx, "bolosdk/ui/ver", false);
		File ver = new File(strPath);
		if (ver.exists()) {
			String c = Utils.getFileText(strPath, "utf-8");
			v = Utils.StrToInt(c);
		}
		return v;
	}

	public static void setViewAbsHeight(View v, int h) {
		// The view's existing LayoutParams are changed and set back, and setLayoutParams makes the
		// view request a new layout.
		ViewGroup.LayoutParams ps = v.getLayoutParams();
		ps.height = h;
		v.setLayoutParams(ps);
	}

	public static void setViewAbsWidth(View v, int w) {
		ViewGroup.LayoutParams ps = v.getLayoutParams();
		ps.width = w;
		v.setLayoutParams(ps);
	}

	public static void setViewAbsSize(View v, int w, int h) {
		ViewGroup.LayoutParams ps = v.getLayoutParams();
		ps.width = w;
		ps.height = h;
		v.setLayoutParams(ps);
	}

	public static void resizeViewForDrawableWidth(ImageView v, int final_w) {
		// The drawable must be a BitmapDrawable or the cast throws; its getIntrinsic sizes are not
		// used, only the bitmap's pixels.
		Bitmap bitmap = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int sw = bitmap.getWidth();
		int sh = bitmap.getHeight();

		// 高度 = 当前高度 乘以 偏差比例
		ViewGroup.LayoutParams ps = v.getLayoutParams();
		int w = final_w;
		// Keeps the bitmap's aspect ratio: a 200x100 bitmap with final_w 300 gives h = (int)(300 *
		// 0.5) = 150.
		int h = (int) (w * ((double) sh / sw));

		ps.width = w;
		ps.height = h;
		v.setLayoutParams(ps);
	}

	public static void resizeViewForBackgroundDrawableWidth(ImageView v, int final_w) {
		// Same sizing as resizeViewForDrawableWidth, but taken from the background drawable.
		Bitmap bitmap = ((BitmapDrawable) v.getBackground()).getBitmap();
		int sw = bitmap.getWidth();
		int sh = bitmap.getHeight();

		// 高度 = 当前高度 乘以 偏差比例
		ViewGroup.LayoutParams ps = v.getLayoutParams();
		int w = final_w;
		int h = (int) (w * ((double) sh / sw));

		ps.width = w;
		ps.height = h;
		v.setLayoutParams(ps);
	}

	// 获取屏幕宽度
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context ct) {
		// ct must be an Activity for the cast to succeed.
		int sw = ((Activity) ct).getWindowManager().getDefaultDisplay().getWidth();
		return sw;
	}

	// 获取屏幕长度
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context ct) {
		int sh = ((Activity) ct).getWindowManager().getDefaultDisplay().getHeight();
		return sh;
	}

	// 计算DPI到pixel
	public static int DipToPixel(Context ct, int dp) {
		float density = ct.getResources().getDisplayMetrics().density;
		// The + 0.5f rounds half up for positive values, e.g. 3dp at density 1.5 gives (int)(4.5 +
		// 0.5) = 5.
		int px = (int) (dp * density + 0.5f);
		return px;
	}

	// 计算像素到DPI
	public static int PixelToDip(Context ct, int px) {
		float density = ct.getResources().getDisplayMetrics().density;
		// 5px at density 1.5 gives (int)(3.33 + 0.5) = 3.
		int dp = (int) (px / density + 0.5f);
		return dp;
	}

	public static String MD5Hexdigest(String val) {
		byte[] hash;
		try {
			// Hashes the UTF-8 bytes; the 16-byte digest becomes 32 lowercase hex characters.
			hash = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// b & 0xFF maps the signed byte to 0..255, and values below 0x10 get a leading zero,
			// e.g. 0x0a becomes "0a" rather than "a".
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static String makeTimestampSign() {
		// Builds "MMddHHmmss" plus a random int (which may carry a '-') plus a fixed suffix, then
		// hashes it, so each call yields a different 32-character hex string.
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
		String key = sdf.format(new Date());
		Random r = new Random();
		key += r.nextInt();
		key = Utils.MD5Hexdigest(key + "i.vendor.example");
		return key;
	}

	public static void log(String v) {
		Log.i("BOLOGAME-INFO", v);
	}

	public static void err(String v) {
		// Logged at info level; only the tag distinguishes it from log.
		Log.i("BOLOGAME-ERROR", v);
	}

	public static JSONObject Bundle2Json(Bundle b) {
		Object[] keys = b.keySet().toArray();
		JSONObject jo = new JSONObject();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i].toString();
			try {
				// A null value removes the key, and a non-finite number makes put throw, so that
				// key is skipped.
				jo.put(key, b.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jo;
	}

	public static String Json2UrlParamString(JSONObject json) {
		String s = "";

		// Keys are written unencoded in json.keys() order, and values are URL-encoded as UTF-8,
		// e.g. {"a":"x y","b":null} gives "a=x+y&b=".
		Iterator<String> it = json.keys();
		int i = 0;
		while (it.hasNext()) {
			String key = it.next();
			Object o = null;
			try {
				o = json.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (i > 0) {
				s += "&";
			}
			if (o != null && o != JSONObject.NULL) {
				try {
					s += (key + "=" + URLEncoder.encode(o.toString(), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					s += (key + "=");
				}
			} else {
				s += (key + "=");
			}
			i += 1;
		}

		return s;
	}

	public static String getFromAssets(Activity acty, String fileName) {
		// try-with-resources closes both readers; the default charset is used.
		try (InputStreamReader inputReader = new InputStreamReader(acty.getResources().getAssets().open(fileName));
				BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null) {
				// Lines are concatenated without separators, so "a\nb" becomes "ab". null is
				// returned on any error.
				Result += line;
			}
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getTracebacks(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Captures the full printStackTrace text, including causes, as a String.
		e.printStackTrace(pw);
		return sw.toString();
	}
}

/*
 * Lets the user pick a gallery image or take a photo, crops it, rescales it to 119x112, saves it
 * as a PNG and uploads it as a multipart POST. The result reaches FgInterFace.onSelectPicResult on
 * the GL thread: the server's "data" path on success, "" on failure. All state is static and
 * shared: Init must run first to set mActivity, and ShowSelectPic or TakePhotos must run before
 * startPhotoZoom, because they store the user id, upload URL, server id and FileName read later.
 * The PHOTO_REQUEST_* codes tag which started activity a result belongs to; startPhotoZoom sets
 * mCropUri, which upLoadPic reads when the crop result has no inline bitmap.
 */
package com.dorteno.mobile.platform;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPicture {

	/* 用来标识请求照相功能的activity */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1;

	/* 用来标识请求gallery的activity */
	public static final int PHOTO_REQUEST_GALLERY = 2;

	/* 用来标识请求裁剪图片后的activity */
	public static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Requested crop output size; upLoadPic rescales to these same values, so the uploaded image
	 * is 119x112 whatever size the crop app returns.
	 */
	public static final int PHOTO_CUT_WIDTH = 119;
	public static final int PHOTO_CUT_HEIGHT = 112;

	/**
	 * Set by CreateFilePath to "<uid>_<millis>", without the ".png" extension.
	 */
	public static String mFileName = "";
	public static String mHeadPic = "";
	/**
	 * Set only by Init; every method here that starts an activity or queries the content resolver
	 * dereferences it.
	 */
	public static Cocos2dxActivity mActivity = null;
	/**
	 * Its name is also used as DISPLAY_NAME for the media store rows that TakePhotos and
	 * startPhotoZoom insert.
	 */
	public static File FileName = null;
	public static String mUserId = "";
	public static String mUploadUrl = "";
	/**
	 * Holds "S1" until the first ShowSelectPic or TakePhotos call replaces it.
	 */
	public static String mServerId = "S1";
	/**
	 * Camera output URI from TakePhotos; startPhotoZoom overwrites it with the image it sends to
	 * cropping.
	 */
	public static Uri mTempUri = null;
	/**
	 * Assigned only on API 23 and above, in startPhotoZoom.
	 */
	public static Uri mCropUri = null;

	public static void Init(Cocos2dxActivity _activity) {
		mActivity = _activity;
	}

	/**
	 * Stores the upload parameters and names FileName "<uid>.png" in the external storage root;
	 * nothing is written to that file here.
	 */
	public static void ShowSelectPic(String uid, String url, String serverid) {
		mUserId = uid;
		mUploadUrl = url;
		mServerId = serverid;
		FileName = new File(Environment.getExternalStorageDirectory(),
				mUserId + ".png");
		// The intent is started inside runOnUiThread, so this can be called from a thread other
		// than the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				mActivity.startActivityForResult(intent,
						PHOTO_REQUEST_GALLERY);
			}
		});
	}
	
	public static void TakePhotos(String uid, String url, String serverid){

		mUserId = uid;
		mUploadUrl = url;
		mServerId = serverid;
		// The millisecond prefix gives every shot a distinct name, "<millis>_<uid>.png".
		FileName = new File(Environment.getExternalStorageDirectory(),
				System.currentTimeMillis() + "_" + mUserId + ".png");
			
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 使用Uri，是因为intent参数要接收Uri成员, fromFile(String path)路径来自一个File的URI
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					mTempUri = Uri.fromFile(FileName);
					// A URI containing this marker is resolved to its file path and then to a
					// media store content URI; getImageContentUri returns null if the file is
					// neither indexed nor present.
					if (mTempUri.toString().contains("com.miui.gallery.open")) {
						mTempUri = getImageContentUri(new File(getRealFilePath(mTempUri)));
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
					mActivity.startActivityForResult(intent,
							PHOTO_REQUEST_TAKEPHOTO);
				} else  {
			        // Lets the camera app read the content URI it is given.
			        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			        ContentValues contentValues = new ContentValues(1);
			        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, FileName.getName());
			        // Inserts a row holding only the display name; the camera writes the picture
			        // into it through EXTRA_OUTPUT.
			        mTempUri = Cocos2dxActivity.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
			        mActivity.startActivityForResult(intent,
							PHOTO_REQUEST_TAKEPHOTO);
			    }
			}
		});
	}
	
	public static Uri getImageContentUri(File imageFile) {
	    String filePath = imageFile.getAbsolutePath();
	    Cursor cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
	            new String[] { filePath }, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        // The cursor is closed on both branches before returning.
	        cursor.close();
	        Uri baseUri = Uri.parse("content://media/external/images/media");
	        return Uri.withAppendedPath(baseUri, "" + id);
	    } else {
	        if (cursor != null) cursor.close();
	        if (imageFile.exists()) {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Images.Media.DATA, filePath);
	            return mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        } else {
	            return null;
	        }
	    }
	}
	
	/**
	 * Returns null for a null URI or for a scheme other than file or content. It returns the path
	 * for file URIs and for URIs with no scheme, and the DATA column of the first row for content
	 * URIs.
	 */
	public static String getRealFilePath(Uri uri){
        String data=null;
        if (null!=uri){
            String scheme = uri.getScheme();
            if (null==scheme) data =uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme) ){
                data=uri.getPath();
            }else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},null,null,null);
                if (null!=cursor){
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex gives -1 when the provider has no DATA column; data then
                        // stays null.
                        if (index>-1){
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return data;
	}
	
	/**
	 * Starts the crop activity for uri, tagged PHOTO_REQUEST_CUT. It reads FileName, so
	 * ShowSelectPic or TakePhotos must already have set it.
	 */
	public static void startPhotoZoom(Uri uri, int size) {

		// The incoming URI replaces the camera URI, so after this mTempUri always names the
		// picture being cropped.
		mTempUri = uri;
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Uses the same marker swap as TakePhotos, so the crop app gets a media store content
			// URI.
			if (mTempUri.toString().contains("com.miui.gallery.open")) {
				mTempUri = getImageContentUri(new File(getRealFilePath(mTempUri)));
			}
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The crop goes to a picture of its own, so the one picked or shot stays as it was.
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, FileName.getName());
			mCropUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
		}
		// 照片的原始资源地址
		intent.setDataAndType(mTempUri, "image/*");
		// 发送裁剪信号
		intent.putExtra("crop", "true");
		// 设置宽高比例
		intent.putExtra("aspectX", 1);
		// The crop box is requested square (1:1), while outputX and outputY below ask for 119 by
		// 112.
		intent.putExtra("aspectY", 1);
		// 取消人脸识别
		intent.putExtra("noFaceDetection", true);
		// 设置裁剪图片宽高
		intent.putExtra("outputX", PHOTO_CUT_WIDTH);
		intent.putExtra("outputY", PHOTO_CUT_HEIGHT);
        // With return-data the crop result carries the bitmap in the "data" extra, which upLoadPic
        // reads; a crop app that writes to EXTRA_OUTPUT leaves it out.
        intent.putExtra("return-data", true);
        // The result, tagged PHOTO_REQUEST_CUT, is what upLoadPic expects as its Intent.
        mActivity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Reads the cropped bitmap from the "data" extra, else from mCropUri, and stretches it to
	 * exactly 119x112. For example, a 300x300 crop scales by 119/300 ≈ 0.397 and 112/300 ≈ 0.373.
	 * It then writes the bitmap as a PNG under DownFile and posts it as multipart "file".
	 */
	public static void upLoadPic(Intent data) {
		Bundle bundle = data.getExtras();
		// With no extras the result is only logged, and onSelectPicResult is not called at all.
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo == null) {
				try {
					// Any exception while reading mCropUri is printed and photo stays as it was.
					photo = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), mCropUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			int width = photo.getWidth();
			int height = photo.getHeight();
			float scaleWidth = (float) PHOTO_CUT_WIDTH / width, scaleHeight = (float) PHOTO_CUT_HEIGHT / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			Bitmap scaledPhoto = null;
			try {
				// Filtered scaling through the matrix; if createBitmap throws, the unscaled bitmap
				// is uploaded instead.
				scaledPhoto = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
			} catch (Exception e) {
				scaledPhoto = photo;
			}

			RequestParams params = new RequestParams();

			// DownFile must exist before CreateFilePath, because createNewFile fails when the
			// parent directory is missing.
			CheckSDPath();
			File fFile = CreateFilePath();
			try {
				FileOutputStream fOut = new FileOutputStream(fFile);
				// PNG is lossless, so the quality argument of 100 has no effect.
				scaledPhoto.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				// The upload starts only for a non-empty file; otherwise no request is sent and no
				// callback fires.
				if (fFile.exists() && fFile.length() > 0) {
					params.put("file", fFile);
					params.put("serverid", mServerId);
					params.put("uid", mUserId);
					params.put("extends", "");
					AsyncHttpClient mHttpClient = new AsyncHttpClient();
					// Sets a 10000 ms timeout.
					mHttpClient.setTimeout(10000);
					mHttpClient.post(mActivity, mUploadUrl, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								JSONObject result = new JSONObject(responseString);
								int errno = result.getInt("errno");
								// The value is discarded, but getString throws when "errmsg" is
								// missing, which sends the response down the failure path.
								result.getString("errmsg");
								// errno 0 means success; "data" then holds the path passed back to
								// the game.
								if (errno == 0) {
									final String filepath = result.getString("data");
									Toast.makeText(mActivity, "头像上传成功", Toast.LENGTH_SHORT).show();
									// runOnGLThread delivers the result on the game's GL thread
									// rather than on the HTTP callback thread.
									mActivity.runOnGLThread(new Runnable() {
										@Override
										public void run() {
											FgInterFace.onSelectPicResult(filepath);
										}
									});
								} else {
									Toast.makeText(mActivity, "头像上传失败", Toast.LENGTH_SHORT).show();
									mActivity.runOnGLThread(new Runnable() {
										@Override
										public void run() {
											FgInterFace.onSelectPicResult("");
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(mActivity, "头像上传失败", Toast.LENGTH_SHORT).show();
								mActivity.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										FgInterFace.onSelectPicResult("");
									}
								});
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Toast.makeText(mActivity, "头像上传失败", Toast.LENGTH_SHORT).show();
							mActivity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									FgInterFace.onSelectPicResult("");
								}
							});
						}
					});
				}

			} catch (Exception e) {
				// Covers failures while writing the PNG or setting up the request; the game gets
				// "".
				e.printStackTrace();
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						FgInterFace.onSelectPicResult("");
					}
				});
			}

		} else {
			Log.i("=======================", "data is null");
		}

	}

	/**
	 * mkdir creates only the last level, DownFile, under the external storage root. The File is
	 * returned whether or not creation succeeded.
	 */
	public static File CheckSDPath() {
		String savePath = Environment.getExternalStorageDirectory() + "/DownFile";
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	public static File CreateFilePath() {
		// For uid 42 this yields "<external>/DownFile/42_<millis>.png".
		mFileName = mUserId + "_" + System.currentTimeMillis();
		String savePathString = Environment.getExternalStorageDirectory() + "/DownFile/" + mFileName + ".png";
		File file = new File(savePathString);
		if (!file.exists()) {
			try {
				// A failure is only printed; the unchanged File object is still returned.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

}

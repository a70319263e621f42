/*
 * Hosts the game in the engine's activity: once created it hands itself to FgInterFace, and it
 * passes successful gallery, camera and crop results on to SelectPicture, which crops a picture
 * and then uploads it.
 */
package com.dorteno.sgdlz.baidu;

import android.content.Intent;
import android.os.Bundle;

import com.dorteno.mobile.platform.FgInterFace;
import com.dorteno.mobile.platform.SelectPicture;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FgInterFace.Init(this);
	}

	// 相册、拍照、裁剪的结果交给 SelectPicture
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, a cancel included, stops here, so nothing is cropped or uploaded.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SelectPicture.PHOTO_REQUEST_GALLERY:
			SelectPicture.startPhotoZoom(data.getData(), SelectPicture.PHOTO_CUT_WIDTH);
			break;
		case SelectPicture.PHOTO_REQUEST_TAKEPHOTO:
			// The camera's answer is not read. The shot is at mTempUri, the output that
			// SelectPicture gave the camera, as SelectPicTest checks.
			SelectPicture.startPhotoZoom(SelectPicture.mTempUri, SelectPicture.PHOTO_CUT_WIDTH);
			break;
		case SelectPicture.PHOTO_REQUEST_CUT:
			SelectPicture.upLoadPic(data);
			break;
		}
	}
}

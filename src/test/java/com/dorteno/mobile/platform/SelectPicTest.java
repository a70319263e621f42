/*
 * Runs the head-picture flow end to end. SelectPic shows a dialog, and the chosen item starts the
 * gallery or the camera for a result. AppActivity passes that answer on to cropping, and the
 * crop's answer is uploaded to the server's upload path. The engine is then told the picture path
 * that the server answered, or an empty string when the upload is refused.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import gameserver.GameServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Head picture: the test plays the picker, camera and crop apps that SelectPicture starts. */
public class SelectPicTest extends AppTestBase {

	/**
	 * The EXTRA_OUTPUT that the started app was asked to write to. For the camera, the crop must
	 * read the shot from here; for the gallery it is null.
	 */
	private Uri shot;

	/**
	 * Chooses dialog item which, answers the app it starts and the crop; returns the crop request.
	 * With toOutput the crop app writes to EXTRA_OUTPUT and answers without "data".
	 */
	private Intent choose(String uid, int which, String action, boolean toOutput) {
		// The server files the upload under head/<server id>/<uid>.png, so here under head/S7/.
		FgInterFace.SelectPic(uid, server.url(GameServer.UPLOAD_PATH), "S7");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 starts the gallery (ACTION_PICK) and item 1 the camera (ACTION_IMAGE_CAPTURE), as
		// the tests pass them.
		shadowOf(dialog).clickOnItem(which);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, started.getAction());
		shot = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Both apps get the same media URI as their answer. The gallery path crops that URI, while
		// the camera path ignores it and crops shot.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop must write somewhere other than the picture it reads.
		assertNotEquals(crop.getData(), out);
		Intent answer = new Intent().putExtra("data", cropped);
		if (toOutput) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			cropped.compress(Bitmap.CompressFormat.PNG, 100, png);
			// The content resolver now hands back these PNG bytes when the output URI is opened,
			// and the answer carries no "data" bitmap, so the upload has to read the picture from
			// the output URI.
			shadowOf(activity.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(png.toByteArray()));
			answer = new Intent().putExtra("outputX", 119);
		}
		// This reaches AppActivity.onActivityResult with the crop's request code, which starts the
		// upload. Its answer reaches the engine only later, so callers use awaitEngine.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, answer);
		return crop;
	}

	@Test
	public void pickedAndShotPicturesAreCroppedAndUploaded() throws Exception {
		Intent crop = choose("501", 0, Intent.ACTION_PICK, false);
		// A picked picture is cropped from the URI that the gallery answered.
		assertEquals("content://media/external/images/media/9", crop.getData().toString());
		awaitEngine(1);
		assertEquals("onSelectPicResult head/S7/501.png", EngineShadow.calls.get(0));
		// The server keeps the sent form fields under the path it answered.
		assertEquals("501", server.uploads.get("head/S7/501.png").get("uid"));
		assertEquals("S7", server.uploads.get("head/S7/501.png").get("serverid"));
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.pictures.get("head/S7/501.png")));
		assertEquals(119, stored.getWidth());
		assertEquals(112, stored.getHeight());

		crop = choose("502", 1, MediaStore.ACTION_IMAGE_CAPTURE, true);
		// A shot is cropped from the camera's output URI, not from the answer's data.
		assertEquals(shot, crop.getData());
		awaitEngine(2);
		assertEquals("onSelectPicResult head/S7/502.png", EngineShadow.calls.get(1));
	}

	@Test
	public void refusedUploadGivesEmptyResult() throws Exception {
		// An empty uid makes the server refuse the upload with errno 1, and the engine is still
		// told, with an empty string.
		choose("", 0, Intent.ACTION_PICK, false);
		awaitEngine(1);
		assertEquals("onSelectPicResult ", EngineShadow.calls.get(0));
	}
}

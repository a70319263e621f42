/*
 * Checks what the start in AppTestBase sets up. The application class comes from the manifest and
 * is handed to BDGameSDK, and the launcher is AppActivity. The activity must reach FgInterFace and
 * SelectPicture, and both SDK listeners must be registered.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;
import com.dorteno.sgdlz.baidu.AppActivity;
import com.dorteno.sgdlz.baidu.GameApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's start; also the README's start command. */
public class StartTest extends AppTestBase {

	@Test
	public void appStartsFromItsManifestAndJoinsEngineSdkAndPictures() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		assertSame(RuntimeEnvironment.getApplication(), BDGameSDK.application);
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		assertSame(activity, FgInterFace.mActivity);
		assertSame(activity, SelectPicture.mActivity);
		// AppTestBase nulls both listeners before each start, so a non-null value here means this
		// start registered them.
		assertNotNull(BDGameSDK.suspendWindowChangeAccountListener);
		assertNotNull(BDGameSDK.sessionInvalidListener);
	}
}

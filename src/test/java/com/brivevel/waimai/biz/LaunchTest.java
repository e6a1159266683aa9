/*
 * Checks start-up through the manifest: the application is MyApplication and has initialized the
 * ImageLoader singleton, the package's launch intent names LoginActivity, and building that
 * activity from the intent shows the phone and password fields and the login button.
 */
package com.brivevel.waimai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivevel.waimai.biz.activity.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 2: the launcher opens through the manifest and its Application and shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheLoginForm() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof MyApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		// The launch intent is resolved from the manifest's launcher entry, so its target is
		// checked rather than assumed.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(launch);
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(login.findViewById(R.id.phoneEdt));
		assertNotNull(login.findViewById(R.id.passwordEdt));
		assertNotNull(login.findViewById(R.id.button));
	}
}

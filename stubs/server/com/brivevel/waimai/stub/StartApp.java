/*
 * Part of the stand-in for the platform's server (see StubServer), written for this app.
 */
package com.brivevel.waimai.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.biz.model.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: starts the server stand-in, points the app at it, opens
 * the launcher activity through the manifest and its Application under Robolectric, and prints
 * the texts the opened screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		Api.BASE_API_URL = server.apiUrl();
		Api.IMAGE_ADDRESS = server.imageAddress();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Opened: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
		System.out.println("Server stand-in: " + server.apiUrl() + "  account " + StubServer.SEED_MOBILE + " / " + StubServer.SEED_PASSWORD);
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  (" + text.getHint() + ")");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

package com.brivevel.waimai.biz;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * The app's Application. It sets up ImageLoader, whose images are cached in memory and on disk
 * (GoodsDetailActivity reads a photo back from the disk cache), and keeps the screens that add
 * themselves so that exit() can close them all.
 */
public class MyApplication extends Application {

	private static List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every screen added so far and forgets them.
	 */
	public static void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

}

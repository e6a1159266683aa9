/*
 * onCreate reads the photo names and start page from the intent and gives the pager an
 * ImageAdapter that reads the same photos list, so the page count is that list's size. The pager
 * asks instantiateItem for pages near the current one and destroyItem for those it drops.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Api;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Review photos full screen, one per page, starting at "index". "data" holds the stored file
 * names, loaded from Api.IMAGE_ADDRESS.
 */
public class PreviewImage extends BaseActivity {

	private ViewPager pager;
	private ArrayList<String> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);

		photos = getIntent().getStringArrayListExtra("data");
		pager = (ViewPager) findViewById(R.id.preview_pager);
		pager.setAdapter(new ImageAdapter());
		// Comes after setAdapter, since the pager needs its page count to move to the requested
		// page.
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, so a view matches only itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PreviewImage.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + photos.get(position), image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

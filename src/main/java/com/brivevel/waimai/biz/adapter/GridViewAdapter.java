/*
 * Each cell is inflated once and its ImageView stored directly as the tag; every call joins the
 * cell's file name to Api.IMAGE_ADDRESS and lets ImageLoader fill that view.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivevel.waimai.biz.ListAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Api;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Review photos in a grid. Each cell loads the stored file name from Api.IMAGE_ADDRESS; clicks
 * are handled by the grid's owner.
 */
public class GridViewAdapter extends ListAdp<String> {

	private LayoutInflater mInflater;

	public GridViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_grid_image, null);
			image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		// ImageLoader loads asynchronously, so getView returns before the picture arrives; with
		// the memory and disk caches enabled at startup, a photo seen before is read back from
		// them.
		ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + datas.get(position), image);
		return convertView;
	}
}

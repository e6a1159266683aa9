/*
 * Each row is inflated once with its face image and two text views cached in a ViewHolder tag;
 * recycled rows are refilled from the Data at their position.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Customer list (ordering customers or fans). Each row shows the face, nickname and mobile.
 */
public class CustomerAdapter extends BaseAdp {

	private LayoutInflater mInflater;

	public CustomerAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are found only when a row is first inflated; later calls take them from the tag,
		// skipping findViewById.
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_customer, null);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Data item = datas.get(position);
		// The face field is joined to Api.IMAGE_ADDRESS to form the image address; ImageLoader
		// fills the cached view once the image is loaded or read from its caches.
		ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + item.face, holder.face);
		holder.nickname.setText(item.nickname);
		holder.mobile.setText(item.mobile);
		return convertView;
	}

	private final class ViewHolder {
		private ImageView face;
		private TextView nickname, mobile;
	}
}

/*
 * Binds message rows, each showing the title and content joined by a colon, a formatted date, and
 * a marker image that is visible only while the message is unread. Child views are cached in a
 * ViewHolder stored in each row's tag.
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
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.Utils;

public class InfoAdapter extends BaseAdp {

	protected Context context;
	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;

	public InfoAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.info_item, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.textView);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mPic = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Data item = datas.get(position);
		
		// Only 0 counts as unread. INVISIBLE keeps the marker's space, so the text does not shift
		// between read and unread rows.
		if (item.is_read == 0) {
			holder.mPic.setVisibility(View.VISIBLE);
		} else {
			holder.mPic.setVisibility(View.INVISIBLE);
		}

		// For example, title A and content B display as A:B.
		holder.mTitle.setText(item.title +":"+item.content);
		String time = Utils.convertDate(item.dateline, "yyyy.MM.dd HH:mm");
		holder.mTime.setText(time);
		return convertView;
	}


	private final class ViewHolder {
		private TextView mTitle, mTime;
		private ImageView mPic;

	}

}

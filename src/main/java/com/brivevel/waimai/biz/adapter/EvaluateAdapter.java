/*
 * Binds review rows, each showing the reviewer's name and avatar, two star ratings, the review
 * text, a delivery-time label, a date, and either the existing reply or an entry point for
 * replying. Photos go into a nested GridView. The reply button opens EvaluateReplyActivity with
 * the row's order_id. Tapping a photo opens PreviewImage with that review's photo list and the
 * tapped index. The constructor casts its context to EvaluateManageActitity, so the adapter can
 * only be built from that activity.
 */
package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.activity.EvaluateManageActitity;
import com.brivevel.waimai.biz.activity.EvaluateReplyActivity;
import com.brivevel.waimai.biz.activity.PreviewImage;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EvaluateAdapter extends BaseAdp {

	protected Context context;
	private LayoutInflater mInflater;
	private GridViewAdapter gridViewAdapter;
	private EvaluateManageActitity actitity;
	
	ArrayList<String> photo_list;
	ArrayList<String> picture_list ;
	
	public EvaluateAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// Any other context type makes this cast throw a ClassCastException.
		actitity = (EvaluateManageActitity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final Data item = datas.get(position);
		// Overwritten on every bind, so this field only holds the list of the row bound most
		// recently.
		this.photo_list = (ArrayList<String>) item.photo_list;
		
		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// in the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.evaluat_item, null);
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.pei_time = (TextView) convertView.findViewById(R.id.pei_time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.dateline = (TextView) convertView.findViewById(R.id.dateline);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.gridView = (GridView) convertView.findViewById(R.id.gridView);
			
			holder.fu = (RatingBar) convertView.findViewById(R.id.fu);
			holder.wei = (RatingBar) convertView.findViewById(R.id.wei);
	
			holder.mReplyLl = (RelativeLayout) convertView.findViewById(R.id.mReplyLl);
			holder.mPicLl = (LinearLayout) convertView.findViewById(R.id.mPicLl);
			
			holder.button = (TextView) convertView.findViewById(R.id.button);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nick.setText(item.member.nickname);
		// The avatar URL is Api.IMAGE_ADDRESS followed by the member's face path.
		ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS + item.member.face, holder.face);

		holder.fu.setRating(item.score_fuwu);
		holder.wei.setRating(item.score_kouwei);
		
		holder.content.setText(item.content);
		// pei_time arrives as a string, and a value that is not numeric throws
		// NumberFormatException here.
		int time = Integer.parseInt(item.pei_time);
		
		 // Three buckets: below 60, from 60 to 179, and 180 or more. For example, 90 gets the
		 // middle label and 180 gets the last one.
		 if(time < 60 ) 
			 holder.pei_time.setText("准时送达");
		 else if(time <180&& time >=60 ) 
				 holder.pei_time.setText("2小时内送达");
		 else 
			 holder.pei_time.setText("2小时后送达");
			
		holder.dateline.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
		// A new listener on each bind captures this row's item, so a recycled view still opens the
		// right order. NEW_TASK allows starting the activity from a context that is not an
		// Activity.
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EvaluateReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("order_id", item.order_id);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		
		// 有没有回复
		if (item.reply != null && item.reply.length() > 0) {
			holder.mReplyLl.setVisibility(View.GONE);
			holder.reply.setVisibility(View.VISIBLE);
			holder.reply_time.setVisibility(View.VISIBLE);
			holder.reply.setText(item.reply);
			holder.reply_time.setText(item.reply_time);
		} else {
			holder.mReplyLl.setVisibility(View.VISIBLE);
			holder.reply.setVisibility(View.GONE);
			holder.reply_time.setVisibility(View.GONE);
		}
		// 有没有传图片
		if (item.have_photo == 0) {
			holder.mPicLl.setVisibility(View.GONE);
		} else {
			
			
			holder.mPicLl.setVisibility(View.VISIBLE);
			 // Each bind creates its own grid adapter, and the gridViewAdapter field ends up
			 // pointing to the latest one.
			 gridViewAdapter = new GridViewAdapter(context);
			 gridViewAdapter.setDatas(this.photo_list);
			holder.gridView.setAdapter(gridViewAdapter);
			
			// The row position is stored on the grid so that the click handler can look up this
			// review in datas at click time, instead of reading the photo_list field, which later
			// binds overwrite.
			holder.gridView.setTag(position);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The inner position is the tapped photo's index within the grid, and it
					// shadows the row position.
					int p = (Integer) parent.getTag();
					Data item =  datas.get(p);
					picture_list = (ArrayList<String>) item.photo_list;

					Intent intent = new Intent(context, PreviewImage.class);
					intent.putExtra("data", picture_list);
					intent.putExtra("index", position);
					context.startActivity(intent);
				}
				
			});
		}


		return convertView;
	}

	private final class ViewHolder {
		private TextView nick, pei_time, content,dateline, reply, reply_time;
		private RatingBar fu, wei;
		private TextView button;
		private ImageView face;
		private GridView gridView;
		private RelativeLayout mReplyLl;
		private LinearLayout mPicLl;
		GridLayout gridview ;
		ImageView [] imgview = new ImageView[4];
	}
}

package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.activity.EvaluateReplyActivity;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.Utils;

import java.util.List;

/**
 * List adapter for finished orders. Each row shows the order summary and one of three
 * comment-reply states.
 */
public class OrderEndAdapter extends BaseAdp {

	protected Context context;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	public OrderEndAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Replaces the whole list and status and redraws every row. The list is used by reference, not
	 * copied.
	 */
	public void setdata(List<Data> datas, int status) {
		this.status = status;
		this.datas = datas;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and looks up the child views only for a new row. Recycled rows reuse the holder
		// kept in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_end_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.userphone = (TextView) convertView.findViewById(R.id.userphone);
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.order_time = (TextView) convertView.findViewById(R.id.ordertime);
			holder.sendto_time = (TextView) convertView.findViewById(R.id.sendto_time);
			holder.order_content = (TextView) convertView.findViewById(R.id.order_content);
			holder.order_address = (TextView) convertView.findViewById(R.id.order_address);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.wait_order = (TextView) convertView.findViewById(R.id.wait_order);
			holder.giveup_order = (TextView) convertView.findViewById(R.id.giveup_order);
			holder.get_order = (TextView) convertView.findViewById(R.id.get_order);

			holder.end_order_layout = (RelativeLayout) convertView.findViewById(R.id.end_order_layout);
			
			holder.reply_order = (TextView) convertView.findViewById(R.id.reply_order);
			holder.reply_no = (TextView) convertView.findViewById(R.id.reply_no);
			
			holder.al_reply = (TextView) convertView.findViewById(R.id.al_reply);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position must be within datas.
		final Data item = datas.get(position);
		holder.username.setText(item.contact);
		holder.userphone.setText(item.mobile);
		holder.orderid.setText(Integer.toString(item.order_id));
		String time = Utils.convertDate(item.dateline, "yyyy.MM.dd HH:mm");
		holder.order_time.setText(time + "下单");
		holder.order_content.setText(item.note);
		holder.order_address.setText(item.addr);
		// The distance runs from the order's coordinates to the device location held in Global, so
		// it is only as current as those fields.
		String distance = Utils.getShortDistance(item.lat, item.lng, Global.latitude, Global.longitude);
		holder.distance.setText(distance);
		
		//点击回评按钮
		holder.reply_order.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				Bundle b = new Bundle();
				intent.setClass(context, EvaluateReplyActivity.class);
				b.putInt("order_id", item.order_id);
				intent.putExtras(b);
				// The adapter holds a plain Context, which may not be an Activity. Starting an
				// activity from a non-Activity context requires NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});
		// Each branch sets all three views so a recycled row never keeps the previous order's
		// state. comment_info and its reply must be non-null. Any non-empty reply, or a status
		// other than 0 or 1, shows al_reply.
		if(item.comment_status == 0 && item.comment_info.reply.length() <=0 ){
			holder.reply_no.setVisibility(View.VISIBLE);
			holder.reply_order.setVisibility(View.GONE);
			holder.al_reply.setVisibility(View.GONE);
		}else if(item.comment_status  ==1 && item.comment_info.reply.length() <=0 ){
			holder.reply_order.setVisibility(View.VISIBLE);
			holder.reply_no.setVisibility(View.GONE);
			holder.al_reply.setVisibility(View.GONE);
		}else{
			holder.reply_order.setVisibility(View.GONE);
			holder.reply_no.setVisibility(View.GONE);
			holder.al_reply.setVisibility(View.VISIBLE);
		}
		
		
		
		
		
		holder.sendto_time.setText("准时送达(" + item.pei_time + ")");

		return convertView;
	}

	private final class ViewHolder {
		private TextView username, userphone, orderid, order_time,sendto_time, order_content, order_address, distance;
		private TextView wait_order, giveup_order, get_order;
		private RelativeLayout wait_order_layout, already_order_layout, end_order_layout;
		private TextView reply_order;
		private TextView reply_no;
		private TextView al_reply;
		
	}

}

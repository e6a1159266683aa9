package com.brivevel.waimai.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseAdp;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.activity.GoodsClassActivity;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.widget.ManageDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category list adapter. Each row has an edit icon that opens a dialog and a selection mark backed
 * by boolList.
 */
public class ProductAdapter extends BaseAdp {

	protected Context context;
	private LayoutInflater mInflater;
	private boolean visflag;
	private List<Boolean> boolList;
	private ManageDialog dialog;
	
	public ProductAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;

	}

	/**
	 * boolList runs parallel to datas: same size, same order, and no null entries, because they
	 * are unboxed on bind. visflag shows or hides the selection marks for every row.
	 */
	public void setdata(List<Data> datas, List<Boolean> boolList, boolean visflag) {
		this.visflag = visflag;
		this.boolList = boolList;
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list the adapter mutates, so callers see each toggle as it happens.
	 */
	public List<Boolean> getdata() {
		return boolList;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is local and final so each click listener captures its own row's holder, not
		// a shared field.
		final ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.class_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.ceb = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Data item = datas.get(position);
		
		holder.title.setText(item.title);
		if(visflag) {
			holder.ceb.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the mark's space, so the row layout does not shift when selection
			// mode changes.
			holder.ceb.setVisibility(View.INVISIBLE);
		}
		holder.image.setOnClickListener(new  ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog("编辑分类", item.cate_id, item);
			}
		});
		
		if(boolList.get(position) == true)
		{
			holder.ceb.setBackgroundResource(R.mipmap.chooseclick);
		}else
		{
			holder.ceb.setBackgroundResource(R.mipmap.choosedefault);
		}
		holder.ceb.setOnClickListener(new  ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Flips the flag for this position. notifyDataSetChanged rebinds the row, and the
				// icon is then set from the new flag above, which replaces the background set
				// here.
				if(boolList.get(position) == true)
				{
	
					boolList.set(position, false);
					holder.ceb.setBackgroundResource(R.mipmap.chooseclick);
					notifyDataSetChanged();
				}else{
					boolList.set(position, true);
					holder.ceb.setBackgroundResource(R.mipmap.choosedefault);
					notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}

	public final class ViewHolder {
		private TextView title;
		private ImageView image;
		public ImageView ceb;
	}
	
	/**
	 * Opens an edit dialog prefilled with the category's title and orderby. The positive button
	 * posts cate_id with both trimmed fields to biz/cate/update and closes the dialog. The
	 * negative button only closes it. Each call replaces the stored dialog, and
	 * GoodsClassActivity.instance must exist as its owner.
	 */
	private void dialog(String dialogTitle, final int cate_id, final Data item) {
		
		dialog = new ManageDialog(GoodsClassActivity.instance, dialogTitle);
		
		final EditText editText1 = dialog.getEditText1();
		final EditText editText2 = dialog.getEditText2();
		
		editText1.setText(item.title);
		editText2.setText(item.orderby);
		
		dialog.setOnPositiveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				RequestParams params = new RequestParams(GoodsClassActivity.instance);
				
				JSONObject obj = new JSONObject();
				try{
					obj.put("cate_id", cate_id);
					obj.put("title", editText1.getText().toString().trim());
					obj.put("orderby", editText2.getText().toString().trim());
				}catch (JSONException e){
					e.printStackTrace();
				}
				
				String data = obj.toString();
				
				params.put("data", data);
				
				HttpUtil.post("biz/cate/update", params, GoodsClassActivity.instance);
				
				dialog.dismiss();
			}
		});
		
		dialog.setOnNegativeListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					dialog.dismiss();

			}
		});
		
		dialog.show();
		
	}


}

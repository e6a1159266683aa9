/*
 * Form for creating a product or editing an existing one, chosen by the "type" extra ("edt" means
 * edit). init posts for the category list. When that list arrives, the dropdown is filled, and in
 * edit mode the fields, the category, the sale-type toggle and the image are prefilled from the
 * serialized "item" extra. The submit button turns the chosen category title into a cate_id and
 * posts the fields, with the photo file at path, to "biz/product/update" or "biz/product/create".
 * A successful reply closes the screen.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.DropAdapter;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.widget.DropEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView title_name;
	private ImageView title_back;
	private ImageView imagebtn;
	private ImageView imageset;
	private DropEditText spiner;
	private DropAdapter adapter;
	private ToggleButton mTogBtn;
	private LinearLayout numberlayout;
	private Button button;
	private EditText mNameEdt;
	private EditText mPriceEdt;
	private EditText mValueEdt;
	private EditText mNumberEdt;
	private EditText mEndnumEdt;
	private EditText mIntroEdt;
	private EditText mSortEdt;
	public static final int PHOTOZOOM = 0;
	/**
	 * Local file path of the photo to upload. It is set by the image picker or by the edit
	 * prefill's disc-cache lookup; null sends no file.
	 */
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_etail);
		// The launching intent must carry extras with a "type" string, because onClick and
		// onSuccesOperation both call type.equals.
		type = getIntent().getExtras().getString("type");	
		init();
	}
	
	private void init(){
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("添加商品");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		numberlayout = (LinearLayout) findViewById(R.id.numberlayout);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		
		imageset = (ImageView) findViewById(R.id.imageset);
		imagebtn = (ImageView) findViewById(R.id.imagebtn);
		imagebtn.setOnClickListener(this);
		adapter = new DropAdapter(this);
		spiner = (DropEditText) findViewById(R.id.spiner);
		spiner.setAdapter(adapter);
		
		mNameEdt = (EditText) findViewById(R.id.nameEdt);
		mPriceEdt = (EditText) findViewById(R.id.priceEdt);
		mValueEdt = (EditText) findViewById(R.id.valueEdt);
		mNumberEdt = (EditText) findViewById(R.id.numberEdt);
		mEndnumEdt = (EditText) findViewById(R.id.endnumEdt);
		mIntroEdt = (EditText) findViewById(R.id.introEdt);
		mSortEdt = (EditText) findViewById(R.id.sortEdt);
		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// sale_type goes into the request as 1 when the toggle is on, which also shows the
				// stock fields, and 0 when it is off; the stock fields are read and sent either
				// way.
				if (isChecked){
					numberlayout.setVisibility(View.VISIBLE);
					sale_type = 1;
				} else {
					numberlayout.setVisibility(View.GONE);
					sale_type = 0;
				}
			}
		});
		// imageLoader is assigned after this request is posted, and the edit-mode prefill in the
		// response handler uses it.
		request(1,"biz/cate/items");
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			String title = mNameEdt.getText().toString().trim();
			String price = mPriceEdt.getText().toString().trim();
			String package_price = mValueEdt.getText().toString().trim();
			String sale_sku = mNumberEdt.getText().toString().trim();
			String sale_count = mEndnumEdt.getText().toString().trim();
			String intro = mIntroEdt.getText().toString().trim();
			String shopcate = spiner.getText().toString().trim();
			String orderby = mSortEdt.getText().toString().trim();
			// Maps the dropdown text to a category by exact title match. It stays 0 when nothing
			// matches or the categories have not loaded, and the last match wins when titles repeat.
			int cate_id = 0;
			for (int i = 0; list != null && i < list.size(); i++) {
				if (shopcate.equals(list.get(i).title)) {
					cate_id = list.get(i).cate_id;
				}
			}
			// The update carries product_id, which only the edit prefill sets, so it stays null if
			// the category list never loaded.
			if (type.equals("edt")) {
				String url = "biz/product/update";
				request(url,product_id,title, cate_id, price, package_price, sale_type, sale_sku, sale_count, intro, orderby);
			} else {
				String url = "biz/product/create";
				request(url, title, cate_id, price, package_price, sale_type, sale_sku, sale_count, intro, orderby);
			}
			break;
		case R.id.imagebtn:
			Intent intent=new Intent(); 
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 is the value onActivityResult checks for.
			startActivityForResult(intent, 1);
			break;
			
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&data!=null){
			Uri selectedImage = data.getData();
			try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
				// Shows the picked image, then resolves its file path through the MediaStore DATA
				// column. That path becomes the upload file; a provider without that column leaves
				// path as it was.
				Bitmap bm = BitmapFactory.decodeStream(in);
				imageset.setImageBitmap(bm);//设置imageview的图片 
				String[] proj = {MediaStore.Images.Media.DATA};
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(selectedImage,proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				this.path = cursor.getString(column_index);
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
		
	//分类信息
	List<String> cate = new ArrayList<String>();
	/**
	 * Categories from the server, null until the first successful list response; cate holds their
	 * titles for the dropdown and is appended to, not cleared, on each response.
	 */
	List<Data> list ;
	String type;
	ImageLoader imageLoader;
	/**
	 * Defaults to 0 (no stock fields) until the toggle changes it.
	 */
	int sale_type ;
	String product_id;
	private void request(int page,String api) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(api,params,this);
	}
	
	//修改
	private void request(String url,String product_id,String title,int cate_id,String price,String package_price,
							int sale_type,String sale_sku,String sale_count,String intro,String orderby) {
		// Prices, stock and sort values go out as the raw trimmed strings from the fields; cate_id
		// and sale_type go out as numbers.
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("product_id",product_id);
			obj.put("title",title);
			obj.put("cate_id",cate_id);
			obj.put("price",price);
			obj.put("package_price",package_price);
			obj.put("sale_type",sale_type);
			obj.put("sale_sku",sale_sku);
			obj.put("sale_count",sale_count);
			obj.put("intro",intro);
			obj.put("orderby",orderby);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(path);
		// path is set by picking an image or by the edit prefill's cache lookup; without it no
		// photo is sent.
		params.put("photo", path == null ? null : new File(path));
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url,params,this);
	}
	
	//商品信息 
	private void request(String url,String title,int cate_id,String price,String package_price,
							int sale_type,String sale_sku,String sale_count,String intro,String orderby) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("title",title);
			obj.put("cate_id",cate_id);
			obj.put("price",price);
			obj.put("package_price",package_price);
			obj.put("sale_type",sale_type);
			obj.put("sale_sku",sale_sku);
			obj.put("sale_count",sale_count);
			obj.put("intro",intro);
			obj.put("orderby",orderby);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(path);
		params.put("photo", path == null ? null : new File(path));
		String data = obj.toString();
		params.put("data", data);
		HttpUtil.post(url,params,this);
	}
	
	@Override
	public void onSuccesOperation(String url,ApiResponse apiResponse) {
		switch (url) {
		case "biz/cate/items":
			if (apiResponse.message.equals("success")) {
				// Each title is appended to cate in list order, so the dropdown shows the
				// categories in the server's order.
				list = apiResponse.data.items;
				Toast.makeText( getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
				for (int i = 0; i < list.size(); i++) {
					cate.add( list.get(i).title);
				}
				adapter.setDatas(cate);
				if (type.equals("edt")) {
					// Edit mode needs a Serializable Data under "item"; its text fields fill the
					// form directly.
					Data item = (Data) getIntent().getSerializableExtra("item");
					mNameEdt.setText(item.title);
					mPriceEdt.setText(item.price);
					mValueEdt.setText(item.package_price);
					mIntroEdt.setText(item.intro);
					mSortEdt.setText(item.orderby);
					product_id = item.product_id;
					int cate_id = item.cate_id;
					// The spinner gets the title whose cate_id matches the item's. The sale-type,
					// image and path steps sit inside the same loop, so they run once per
					// category.
					for (int i = 0; i < list.size(); i++) {
						 if (cate_id == list.get(i).cate_id) {
							 spiner.setText( list.get(i).title);
						 }
						if (item.sale_type.equals("1")) {
							mTogBtn.setChecked(true);
							mNumberEdt.setText( item.sale_sku);
							mEndnumEdt.setText( item.sale_count);
						}
						// The image is loaded from Api.IMAGE_ADDRESS plus the item's photo. path
						// is then pointed at the disc-cache file, so resubmitting without picking
						// a new image uploads the cached copy; if the lookup throws, path keeps
						// its previous value.
						imageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS+item.photo, imageset);
						try { 
							path = ImageLoader.getInstance().getDiscCache().get(Api.IMAGE_ADDRESS+item.photo).getPath();
						} catch ( Exception e) {
							e.printStackTrace();
						} 
						Log.e("++++type++++", path);
						System.out.println(path);
					}
				}
			} 
			break;
		case "biz/product/create":
			// Only a "success" message closes the screen; other replies leave the form open with
			// no message.
			if (apiResponse.message.equals("success")) {
				Toast.makeText( getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} 
			break;
		case "biz/product/update":
			if (apiResponse.message.equals("success")) {
				Toast.makeText( getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} 
			break;
			
		default:
			break;
		}
	}
}

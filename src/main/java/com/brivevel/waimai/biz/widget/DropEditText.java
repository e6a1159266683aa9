package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivevel.waimai.biz.R;

/**
 * Text field with an arrow that opens a list of choices under it. Choosing a row puts its text in
 * the field and closes the list; the field can also be typed in.
 */
public class DropEditText extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private EditText mEditText;
	private ListView mListView;
	private PopupWindow mPopup;

	public DropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.drop_edit_text, this);
		mEditText = (EditText) findViewById(R.id.drop_edit);
		ImageView arrow = (ImageView) findViewById(R.id.drop_arrow);
		arrow.setOnClickListener(this);

		mListView = new ListView(context);
		mListView.setOnItemClickListener(this);
		mPopup = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the list close it.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setOutsideTouchable(true);
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void setText(CharSequence text) {
		mEditText.setText(text);
	}

	@Override
	public void onClick(View v) {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		} else {
			mPopup.setWidth(getWidth());
			mPopup.showAsDropDown(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mEditText.setText(parent.getAdapter().getItem(position).toString());
		mPopup.dismiss();
	}

}

package com.brivevel.waimai.biz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevel.waimai.biz.R;

/**
 * Dialog for a goods category: a title, two inputs (name and sort order) and the buttons 确定
 * and 取消. The inputs exist once it is built, so callers may fill them before show(). The
 * buttons do only what the listeners set here do.
 */
public class ManageDialog extends Dialog {

	private EditText editText1;
	private EditText editText2;
	private Button positiveButton;
	private Button negativeButton;

	public ManageDialog(Context context, String title) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_manage);
		((TextView) findViewById(R.id.manage_title)).setText(title);
		editText1 = (EditText) findViewById(R.id.manage_edit1);
		editText2 = (EditText) findViewById(R.id.manage_edit2);
		positiveButton = (Button) findViewById(R.id.manage_positive);
		negativeButton = (Button) findViewById(R.id.manage_negative);
	}

	public EditText getEditText1() {
		return editText1;
	}

	public EditText getEditText2() {
		return editText2;
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}

}

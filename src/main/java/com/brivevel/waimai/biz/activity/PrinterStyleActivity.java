/*
 * Style picker: tapping either option stores its label in Global.BluetoothStyle, raises
 * PRINTER_REFRESH and closes, so PrinterActivity shows the label on resume and matches it against
 * "样式一" when printing. Pressing back stores the first option's label instead.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;

public class PrinterStyleActivity extends BaseActivity implements View.OnClickListener {

    private TextView mOneTv;
    private TextView mTwoTv;

    String oneStyle;
    String twoStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_style);
        mOneTv = (TextView) findViewById(R.id.style_one);
        mTwoTv = (TextView) findViewById(R.id.style_two);

        mOneTv.setOnClickListener(this);
        mTwoTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.style_one:
                // The text shown on the option is the value stored, so it must match
                // PrinterActivity's "样式一" check to select the first layout.
                oneStyle = mOneTv.getText().toString();
                Global.BluetoothStyle = oneStyle;
                Global.PRINTER_REFRESH = true;
                finish();
                break;
            case R.id.style_two:
                twoStyle = mTwoTv.getText().toString();
                Global.BluetoothStyle = twoStyle;
                Global.PRINTER_REFRESH = true;
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back always resets the style to option one, replacing any earlier choice.
        oneStyle = mOneTv.getText().toString();
        Global.BluetoothStyle = oneStyle;
        Global.PRINTER_REFRESH = true;
        finish();
    }

}

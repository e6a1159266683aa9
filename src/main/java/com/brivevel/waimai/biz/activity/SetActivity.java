/*
 * Shows the settings screen: Bluetooth printer status, switches for order reminders, vibration and
 * open-for-business, plus logout. Each switch starts from a flag in Global and writes its new
 * state back there. The reminder switch also starts or stops BrivevelService, and the business
 * switch posts the new status to biz/shop/yingye. Status text is read from Global.isConnect in
 * init, and again in onResume when Global.PRINTER_REFRESH is set. Logout opens the login screen
 * and then calls MyApplication.exit.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.MyApplication;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.notification.BrivevelService;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 设置界面 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    private Button mExitLogin;
    private TextView title_name;
    private ImageView title_back;
    private RelativeLayout lanyalay;
    private TextView mLanyaStatusTv;
    ToggleButton mOrderRemindTb;
    ToggleButton mShockTb;
    ToggleButton mBusinessTb;
    /**
     * Value 1 or 0 that request puts into the JSON; the business switch sets it just before each
     * request.
     */
    private int yy_status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Registers this screen with the application object, the same one whose exit is called on
        // logout.
        MyApplication.addActivity(this);
        init();
    }

    private void init() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_back = (ImageView) findViewById(R.id.title_back);
        mExitLogin = (Button) findViewById(R.id.set_exit_login);
        lanyalay = (RelativeLayout) findViewById(R.id.lanyalay);
        mLanyaStatusTv = (TextView) findViewById(R.id.set_lanya_status);
        mBusinessTb= (ToggleButton) findViewById(R.id.mTogBtn);
        mOrderRemindTb = (ToggleButton) findViewById(R.id.set_order_remind);
        mShockTb = (ToggleButton) findViewById(R.id.set_shock);


        title_name.setText("设置");
        if (Global.isConnect) {
            mLanyaStatusTv.setText("连接");
        } else {
            mLanyaStatusTv.setText("未连接");
        }
        lanyalay.setOnClickListener(this);
        // Each switch is set from its Global flag before its listener is attached, so the initial
        // setChecked does not start or stop the service or post a request.
        mOrderRemindTb.setChecked(Global.isOrderRemind);
        mOrderRemindTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The service starts or stops as soon as the switch changes, and
                // Global.isOrderRemind keeps the choice so the switch is restored when this screen
                // is built again.
                if (isChecked) {
                    Global.isOrderRemind=true;
                    Intent  i=new Intent();
                    i.setClass(SetActivity.this,BrivevelService.class);
                      startService(i);



                } else {
                    Global.isOrderRemind=false;
                    Intent  i=new Intent();
                    i.setClass(SetActivity.this,BrivevelService.class);
                    stopService(i);

                }
            }
        });
        mShockTb.setChecked(Global.isVibrate);
        mShockTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the Global flag changes here; nothing else in this file reads it.
                if (isChecked) {
                    Global.isVibrate=true;


                } else {
                    Global.isVibrate=false;
                }
            }
        });

        mBusinessTb.setChecked(Global.yy_status); // 营业状态
        mBusinessTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Global.yy_status and the yy_status field are both updated before the call,
                // because request reads the field when it builds the JSON.
                if (isChecked) {
                    Global.yy_status=true;
                    yy_status=1;
                   request("biz/shop/yingye");


                } else {
                    Global.yy_status=false;
                    yy_status=0;
                    request("biz/shop/yingye");
                }
            }
        });

        mExitLogin.setOnClickListener(this);
        title_back.setOnClickListener(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        //当这个值为true时，就刷新数据
        if (Global.PRINTER_REFRESH){
            Toast.makeText(this.getApplicationContext(), "11111", Toast.LENGTH_SHORT).show();
            if (Global.isConnect){
                mLanyaStatusTv.setText("连接");
            }else {mLanyaStatusTv.setText("未连接");}
            //刷新值为false
            Global.PRINTER_REFRESH=false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back://返回
                finish();
                break;
            case R.id.lanyalay://蓝牙设备
                Intent intent = new Intent();
                // Opens the Bluetooth device screen; when it returns, onResume runs the refresh
                // check.
                intent.setClass(getApplication(), BluetoothActivity.class);
                startActivity(intent);
                break;


            case R.id.set_exit_login://退出账户
                requestOut();
                break;
        }

    }
    private void requestOut() {
        // The login screen is started before MyApplication.exit runs.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        MyApplication.exit();

    }
     public void request( String url) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Sends the current field as yy_status 1 or 0 inside the data form field.
            obj.put("yy_status", yy_status);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
     switch (url){
         case  "biz/shop/yingye":
             // A non-success reply shows nothing and leaves the switch and Global.yy_status as the
             // user set them.
             if (apiResponse.message.equals("success")){
                 Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
             }
             break;
     }
    }

    @Override
    public void onFailureOperation(String url) {
        // The same network message is shown for any failed url.
        Toast.makeText(getApplicationContext(), "请求失败请检查网络", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Runs the shop sign-up screen: a form whose fields, chosen category and map-picked location are
 * posted as one JSON string to the signup endpoint. Each network call goes through HttpUtil.post
 * with this activity as the callback. Replies come back to onSuccesOperation or
 * onFailureOperation, which branch on the same url string that was posted. Categories are fetched
 * in onResume and kept in list, so register can turn the chosen title into a cate_id. lat and lng
 * stay zero until onActivityResult copies them from the map screen's PoiItem, and register will
 * not submit before that.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.services.core.PoiItem;
import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.DropAdapter;
import com.brivevel.waimai.biz.model.Data;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.untils.TimeCount;
import com.brivevel.waimai.biz.untils.Utils;
import com.brivevel.waimai.biz.widget.DropEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 注册界面 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mTitleBack;
    private TextView mTitleText;
    private Button mCodebtn;
    private Button mLoginbtn;
    private EditText mUserNameEdt;
    private EditText mUserPhoneEdt;
    private EditText mCodeEdt;
    private EditText mShopNameEdt;
    private EditText mServicePhoneEdt;
    private EditText mAddressEdt;
    private EditText mSynopsisEdt;
    private EditText passwordEdt;
    /**
     * Countdown linked to the code button; sendVerifyCode starts it only after the phone number
     * passes both of its checks.
     */
    private TimeCount time;


    /**
     * Shop coordinates, 0 until a place is picked on the map; requestRegister reads them directly
     * into the lng and lat keys.
     */
    private  double lng;
    private double lat;
    private ImageView mPosition;
    private CheckBox displayBox;

    /**
     * Category records from the last successful shop/cate reply; null until then, which the lookup
     * loop in register guards against.
     */
    List<Data> list;
    /**
     * Titles taken from list in the same order and handed to the drop-down adapter; the selected
     * title is what register matches back to a cate_id.
     */
    List<String> cate=new ArrayList<String>();
    private DropAdapter adapter;
    private DropEditText spiner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();

    }

    private void init() {

        mTitleText = (TextView) findViewById(R.id.title_name);
        mTitleText.setText("申请入住");
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);

        mPosition= (ImageView) findViewById(R.id.position);
        mPosition.setOnClickListener(this);
        adapter=new DropAdapter(this);
        spiner= (DropEditText) findViewById(R.id.spiner);
        // The drop-down starts empty; the adapter receives titles only when the shop/cate reply
        // arrives.
        spiner.setAdapter(adapter);

        mUserNameEdt = (EditText) findViewById(R.id.userNameEdt);
        mUserPhoneEdt = (EditText) findViewById(R.id.userPhoneEdt);
        mCodeEdt = (EditText) findViewById(R.id.codeEdt);
        mShopNameEdt = (EditText) findViewById(R.id.shopNameEdt);
        mServicePhoneEdt = (EditText) findViewById(R.id.servicePhoneEdt);
        mAddressEdt = (EditText) findViewById(R.id.addressEdt);
        mSynopsisEdt = (EditText) findViewById(R.id.synopsisEdt);
        passwordEdt = (EditText) findViewById(R.id.passwordEdt);


        mCodebtn = (Button) findViewById(R.id.codebtn);
        mCodebtn.setOnClickListener(this);
        mLoginbtn = (Button) findViewById(R.id.loginbtn);
        mLoginbtn.setOnClickListener(this);
        // Built once and reused by every press of the code button, with arguments 10*1000 = 10000
        // and 1000 plus the button itself.
        time = new TimeCount(10*1000,1000,mCodebtn,this);

        displayBox= (CheckBox) findViewById(R.id.display);
        displayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text through
                // HideReturnsTransformationMethod; unchecked masks it again with
                // PasswordTransformationMethod, and the box's background image follows the state.
                if (isChecked){
                    //显示密码

                    passwordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    displayBox.setBackgroundResource(R.mipmap.displayyes);
                }else {
                    passwordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    displayBox.setBackgroundResource(R.mipmap.displayno);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.codebtn://发送验证码
                sendVerifyCode();
                break;
            case R.id.title_back:

                finish();
                break;

            case R.id.position:
                //高德地图定位
                Intent intent=new Intent(RegisterActivity.this,MapActivity.class);
                intent.putExtra("type","Register");
                // Request code 0; onActivityResult ignores it and branches only on the result
                // code.
                startActivityForResult(intent,0);
                break;

            case R.id.loginbtn://完成请求
                register();
                break;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the map screen, so categories are
        // fetched again each time; onSuccesOperation clears cate before refilling it so titles are
        // not duplicated.
        request("shop/cate");

    }
    private void request(String api) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(api, params, this);
    }



    /**
     * 发送验证码，事先先检验手机号是否为空，长度是否符合规定
     */
    private void sendVerifyCode() {
        // Only a non-empty number accepted by Utils.isMobileNumber starts the countdown and the
        // SMS request; any number it rejects gets the 11-digit message.
        String mPhone = mUserPhoneEdt.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else {
            time.start();
            sendSMS("magic/sendsms", mPhone);
        }
    }

    /**
     * 发送短信获取验证码
     */
    public void sendSMS(String url, String mPhone) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhone);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // The phone goes out as JSON text in one form field named data, the same envelope
        // requestRegister uses.
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    /**
     * 注册按钮发送请求
     */

    private void register() {

        mUserNameEdt = (EditText) findViewById(R.id.userNameEdt);
        mUserPhoneEdt = (EditText) findViewById(R.id.userPhoneEdt);
        mCodeEdt = (EditText) findViewById(R.id.codeEdt);
        mShopNameEdt = (EditText) findViewById(R.id.shopNameEdt);
        mServicePhoneEdt = (EditText) findViewById(R.id.servicePhoneEdt);
        mAddressEdt = (EditText) findViewById(R.id.addressEdt);
        mSynopsisEdt = (EditText) findViewById(R.id.synopsisEdt);
        String username = mUserNameEdt.getText().toString().trim();
        String phoneNumber = mUserPhoneEdt.getText().toString().trim();
        String code = mCodeEdt.getText().toString().trim();
        String shopname = mShopNameEdt.getText().toString().trim();
        String servicephone = mServicePhoneEdt.getText().toString().trim();
        // The category is read as the drop-down's displayed title, not an id; it is resolved to
        // cate_id only after every check passes.
        String shopcate = spiner.getText().toString().trim();
        String address = mAddressEdt.getText().toString().trim();
        String synopsis = mSynopsisEdt.getText().toString().trim();
        String passwd = passwordEdt.getText().toString().trim();


        /**
         * 输入框校验
         */
        if (username.equals("")) {
            // Checks stop at the first failure in this order, so only one toast shows at a time.
            // For example, an empty password together with a malformed phone reports the password,
            // because the empty-password test comes before the isMobileNumber test.
            Toast.makeText(RegisterActivity.this, "申请人为空!", Toast.LENGTH_SHORT).show();
        } else if (phoneNumber.equals("")) {
            Toast.makeText(RegisterActivity.this, "联系电话为空!", Toast.LENGTH_SHORT).show();
        } else if (passwd.equals("")) {
            Toast.makeText(RegisterActivity.this, "密码为空!", Toast.LENGTH_SHORT).show();

        } else if (!Utils.isMobileNumber(phoneNumber)) {
            Toast.makeText(RegisterActivity.this, "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else if (code.equals("")) {
            Toast.makeText(RegisterActivity.this, "验证码为空!", Toast.LENGTH_SHORT).show();
        } else if (shopname.equals("")) {
            Toast.makeText(RegisterActivity.this, "店铺名称为空!", Toast.LENGTH_SHORT).show();
        } else if (servicephone.equals("")) {
            Toast.makeText(RegisterActivity.this, "服务电话为空!", Toast.LENGTH_SHORT).show();
        } else if (shopcate.equals("")) {
            Toast.makeText(RegisterActivity.this, "店铺类型为空!", Toast.LENGTH_SHORT).show();
        } else if (address.equals("")) {
            Toast.makeText(RegisterActivity.this, "店铺地址为空!", Toast.LENGTH_SHORT).show();
        } else if (synopsis.equals("")) {
            Toast.makeText(RegisterActivity.this, "店铺简介为空!", Toast.LENGTH_SHORT).show();
        } else if (lat == 0 && lng == 0) {
            // lat and lng start at 0 and change only in onActivityResult, so both being zero means
            // the map screen has not returned a place.
            Toast.makeText(RegisterActivity.this, "请定位店铺位置!", Toast.LENGTH_SHORT).show();
        } else {
            // Linear search over list for the selected title. There is no break, so the last
            // matching entry wins, and no match or a null list leaves 0. Example: entries titled A
            // with id 3 and B with id 7, with B selected, give cate_id 7.
            int cate_id = 0;
            for (int i = 0; list != null && i < list.size(); i++) {
                if (shopcate.equals(list.get(i).title)) {
                    cate_id=list.get(i).cate_id;

                }
            }
            //发送请求
              requestRegister("biz/account/signup",username,phoneNumber,code,passwd,shopname,servicephone,cate_id,address,synopsis);


        }


    }

    /**
     * Builds the signup JSON from the validated strings plus the lng and lat fields, which are
     * read here rather than passed in. The server receives keys such as contact, sms_code, title,
     * addr and intro.
     */
    public void requestRegister(String url,String username, String phoneNumber, String code, String passwd, String shopname, String servicephone, int cate_id, String address, String synopsis) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("contact", username);
            obj.put("mobile", phoneNumber);
            obj.put("sms_code", code);
            obj.put("title", shopname);
            obj.put("phone", servicephone);
            obj.put("cate_id", cate_id);
            obj.put("addr", address);
            obj.put("lng", lng);
            obj.put("lat", lat);
            obj.put("intro", synopsis);
            obj.put("passwd", passwd);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Dispatch uses the exact url strings posted by request, sendSMS and requestRegister; any
        // other url is ignored.
        switch (url) {
            case "magic/sendsms"://获取验证码
                // A non-success reply to the SMS request shows nothing.
                if (apiResponse.message.equals("success")) {
                    Toast.makeText(getApplicationContext(), "获取验证码成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case "shop/cate"://获取类型
                if (apiResponse.message.equals("success")) {
                    // list is replaced with the reply's items and cate is rebuilt from their
                    // titles, so both stay in the same order.
                    list=apiResponse.data.items;
                    Toast.makeText(getApplicationContext(), "获取类型成功", Toast.LENGTH_SHORT).show();
                    cate.clear();
                    for (int i = 0; i < list.size(); i++) {
                        cate.add(list.get(i).title);
                    }
                    adapter.setDatas(cate);
                }
                break;
            case "biz/account/signup"://注册
                // On success the screen closes; otherwise the server's message text is shown and
                // the form keeps its input.
                if (apiResponse.message.equals("success")) {
                    Toast.makeText(getApplicationContext(), "入驻成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else {

                    Toast.makeText(getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        // Each endpoint has one fixed failure toast; nothing such as list or the countdown is
        // reset here.
        switch (url) {
            case "magic/sendsms":
                Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                break;
            case "shop/cate":
                Toast.makeText(getApplicationContext(), "获取类型失败", Toast.LENGTH_SHORT).show();
                break;
            case "biz/account/signup":
                Toast.makeText(getApplicationContext(), "入驻失败", Toast.LENGTH_SHORT).show();
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 地图页返回选中的地点
        switch (resultCode){
            // Only RESULT_OK is handled. The picked PoiItem arrives under the extra key item: its
            // snippet fills the address field, and its LatLonPoint sets lat and lng, which lets
            // register pass the location check.
            case RESULT_OK:
                                Bundle bundle = data.getExtras();
                                PoiItem item=bundle.getParcelable("item");
                                mAddressEdt.setText(item.getSnippet());

                                 lat = item.getLatLonPoint().getLatitude();
                                 lng = item.getLatLonPoint().getLongitude();
                                 break;
        }
    }
}

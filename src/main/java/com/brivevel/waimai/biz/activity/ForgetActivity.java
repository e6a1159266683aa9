/*
 * Resets a merchant password with a phone number, an SMS code and a new password. Tapping the code
 * button validates the phone number, starts the TimeCount on that button and posts the SMS
 * request. Tapping confirm validates all three fields in order and posts the reset. Both responses
 * return through onSuccesOperation or onFailureOperation and are told apart by path string. A
 * checkbox switches the new-password field between masked and plain text.
 */
package com.brivevel.waimai.biz.activity;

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

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.untils.TimeCount;
import com.brivevel.waimai.biz.untils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mTitleBack;
    private TextView mTitleText;
    private EditText mPhoneEdt, mCodeEdt, mNewpwdEdt;
    private Button mCodeBtn, mConfirmBtn;
    /**
     * Created once in init and started again on every valid code-button tap.
     */
    private TimeCount time;
    private CheckBox mNewCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        init();
    }

    private void init() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.title_name);
        mTitleText.setText("忘记密码");
        mPhoneEdt = (EditText) findViewById(R.id.phoneEdt);
        mCodeEdt = (EditText) findViewById(R.id.codeEdt);
        mNewpwdEdt = (EditText) findViewById(R.id.new_passwordEdt);
        mCodeBtn = (Button) findViewById(R.id.codebtn);
        mCodeBtn.setOnClickListener(this);
        mConfirmBtn = (Button) findViewById(R.id.confirmBtn);
        mConfirmBtn.setOnClickListener(this);
        // Given the code button itself along with the numbers 10000 and 1000.
        time = new TimeCount(10000, 1000, mCodeBtn, this);
        mNewCheck = (CheckBox) findViewById(R.id.display_new);
        mNewCheck.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {
                // Checked shows the password as plain text through
                // HideReturnsTransformationMethod; unchecked masks it again. The icon is swapped
                // to match the state.
                if (isChecked) {
                    mNewpwdEdt.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    mNewCheck.setBackgroundResource(R.mipmap.displayyes);
                } else {
                    mNewpwdEdt.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    mNewCheck.setBackgroundResource(R.mipmap.displayno);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.codebtn:
                sendVerifyCode();
                break;
            case R.id.confirmBtn:
                confirm();
                break;
        }
    }

    private void sendVerifyCode() {
        String mPhone = mPhoneEdt.getText().toString().trim();
        // Checks for an empty value first, then Utils.isMobileNumber; only the first failing check
        // shows a toast, and nothing is sent.
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!",
                    Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the request, so it runs whether or not the SMS request
            // later succeeds.
            time.start();
            sendSMS("magic/sendsms", mPhone);
        }
    }

    /**
     * Posts {"mobile": phone} as the "data" form field.
     */
    public void sendSMS(String url, String mPhone) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    private void confirm() {
        String phone = mPhoneEdt.getText().toString().trim();
        String code = mCodeEdt.getText().toString().trim();
        String newpwd = mNewpwdEdt.getText().toString().trim();
        // Checks phone, then format, then code, then password, and stops at the first failure. The
        // password is only checked for being non-empty, and trimming drops its leading and
        // trailing spaces.
        if (phone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!",
                    Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(phone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!",
                    Toast.LENGTH_SHORT).show();
        } else if (code.equals("")) {
            Toast.makeText(this, "验证码为空!", Toast.LENGTH_SHORT).show();
        } else if (newpwd.equals("")) {
            Toast.makeText(this, "新密码为空!", Toast.LENGTH_SHORT).show();
        } else {
            requestConfirm("biz/account/forgot", phone, code, newpwd);
        }
    }

    /**
     * Sends the keys mobile, sms_code and new_passwd inside one JSON "data" field.
     */
    private void requestConfirm(String url, String phone, String code, String
            newpwd) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phone);
            obj.put("sms_code", code);
            obj.put("new_passwd", newpwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "magic/sendsms":
                // A non-success message for the SMS request produces no toast at all.
                if (apiResponse.message.equals("success")) {
                    Toast.makeText(getApplicationContext(), "获取验证码成功",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case "biz/account/forgot":
                if (apiResponse.message.equals("success")) {
                    Toast.makeText(getApplicationContext(), "找回密码成功",
                            Toast.LENGTH_SHORT).show();
                    // Closes the screen after a successful reset.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), apiResponse.message,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        // Each path shows its own fixed failure text; any other path shows nothing.
        switch (url) {
            case "magic/sendsms":
                Toast.makeText(getApplicationContext(), "获取验证码失败",
                        Toast.LENGTH_SHORT).show();
                break;
            case "biz/account/forgot":
                Toast.makeText(getApplicationContext(), "入驻失败",
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

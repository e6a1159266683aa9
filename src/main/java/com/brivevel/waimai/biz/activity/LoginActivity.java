/*
 * Runs the login screen: it reads a phone number and password, checks that both are non-empty, and
 * posts them as one JSON string to "biz/account/login" through HttpUtil. The reply comes back to
 * onSuccesOperation or onFailureOperation, which switch on that same URL string. A reply whose
 * message is "success" stores the returned token in Global.token, opens MainActivity and closes
 * this screen. Any other reply, or a failed request, shows an error. The register and forget links
 * simply start their own activities. A checkbox switches the password field between masked and
 * plain text.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 登录页面
* */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button loginBtn;//登录按钮
    private TextView forgetText;//忘记密码
    private TextView registerText;//注册
    private CheckBox displayBox;//显示密码
    private EditText phoneEdt;//手机号
    private EditText passwordEdt;//密码
    private String phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
    }

    //初始化数据
    private void init() {
        loginBtn = (Button) findViewById(R.id.button);
        forgetText = (TextView) findViewById(R.id.forget);
        registerText = (TextView) findViewById(R.id.register);
        phoneEdt = (EditText) findViewById(R.id.phoneEdt);
        passwordEdt = (EditText) findViewById(R.id.passwordEdt);

        loginBtn.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        registerText.setOnClickListener(this);

        //checkbox
        displayBox = (CheckBox) findViewById(R.id.display);
        displayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text with the "displayyes" background;
                // unchecked masks it again with "displayno".
                if (b == true) {
                    //选中状态  显示
                    passwordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    displayBox.setBackgroundResource(R.mipmap.displayyes);
                } else {
                    //未选中  隐藏
                    passwordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    displayBox.setBackgroundResource(R.mipmap.displayno);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Built for every click but only used by the register and forget branches; the login
        // branch ignores it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button:
                login();
                break;
            case R.id.register:
                intent.setClass(LoginActivity.this.getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.forget:
                intent.setClass(LoginActivity.this.getApplicationContext(), ForgetActivity.class);
                startActivity(intent);
                break;
        }
    }

    //登录时的逻辑
    private void login() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty, and leading or
        // trailing spaces in the password are never sent.
        phone = phoneEdt.getText().toString().trim();
        password = passwordEdt.getText().toString().trim();
        // The phone is checked first, so with both fields empty only the phone warning appears and
        // no request is made.
        if (phone.equals("")) {
            Toast.makeText(LoginActivity.this.getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else {
            if (password.equals("")) {
                Toast.makeText(LoginActivity.this.getApplicationContext(), "密码为空!", Toast.LENGTH_SHORT).show();
            } else {
                //登录请求
                requestlogin("biz/account/login", phone, password);
            }
        }
    }

    //整合post请求
    private void requestlogin(String url, String phone, String password) {
        // Shown before the request; the success branch dismisses it, and both error paths replace
        // it with an error message.
        ProgressHUD.showLoadingMessage(LoginActivity.this, "正在登录...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();

        try {
            obj.put("mobile", phone);//登录手机号
            obj.put("passwd", password);//登录密码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The credentials travel as a single form field "data", for example
        // {"mobile":"123","passwd":"abc"}.
        String data = obj.toString();
        params.put("data", data);
        // Passing this as the callback routes the result back to the two overrides below, which
        // match on the URL string, so the literal passed in from login() and their case labels
        // must stay identical.
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse response) {
        // Replies for any other URL fall through to default and are ignored.
        switch (url) {
            case "biz/account/login":
                //解析登录请求返回数据
                ProgressHUD.dismiss();
                String message = response.message;
                // Only the exact message "success" counts as a successful login; any other text is
                // shown to the user as a toast.
                if (message.equals("success")) {
                    Toast.makeText(LoginActivity.this.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                    // The token is kept in the static Global field before MainActivity starts.
                    Global.token = response.data.token;
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this.getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so pressing back in MainActivity does
                    // not return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this.getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    ProgressHUD.showErrorMessage(this, "登录失败");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        switch (url) {
            case "biz/account/login":
                // A failed request only shows the error HUD; the fields keep their text so the
                // user can try again.
                ProgressHUD.showErrorMessage(this, "登录失败");
                break;

            default:
                break;
        }
    }
}

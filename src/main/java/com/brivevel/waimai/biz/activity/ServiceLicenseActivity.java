/*
 * Lets a shop view and submit its catering service license, which is a typed number plus a photo
 * picked from the gallery. On start it posts biz/verify and, on success, fills the number and
 * loads the stored photo into the picker image. Picking an image shows the bitmap and resolves its
 * file path into path1 through a MediaStore query. The submit button then posts the number as JSON
 * and attaches that file when a path was found. Replies are routed by url in onSuccesOperation,
 * and a successful submit closes the screen.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.model.Global;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** 服务许可证界面 */

public class ServiceLicenseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_back;
    private TextView title_name;
    private ImageView imageSet;
    private EditText number;
    private Button button;
    private ImageView imageBtn;
    /**
     * File path of the last picked image; while it is null, the photo is left out of the upload.
     */
    private String path1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_license);
        init();
    }

    private void init() {
        title_name= (TextView) findViewById(R.id.title_name);
        title_name.setText("服务许可证");
        title_back= (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        number= (EditText) findViewById(R.id.number);
       imageSet= (ImageView) findViewById(R.id.imageSet);
        imageBtn= (ImageView) findViewById(R.id.imageBtn);
        imageBtn.setOnClickListener(this);

        button= (Button) findViewById(R.id.button);
        button.setOnClickListener(this);


        // When verify_cy is "1" the submit button is hidden, and when it is null or empty the
        // button is shown; any other value keeps the layout's own visibility.
        if (Global.verify_cy!=null&&Global.verify_cy.length()!=0&&Global.verify_cy.length()>0){
            if (Global.verify_cy.equals("1")){//如果已经审核，
              button.setVisibility(View.GONE);
            }

        }else {  button.setVisibility(View.VISIBLE);}

        // Loads the saved license data so the form opens prefilled.
        request("biz/verify");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button:
                String cy_number=number.getText().toString().trim();
               // The number is sent trimmed, even when empty; the two-argument request also adds
               // the photo file if path1 is set.
               request("biz/verify/canyin",cy_number);
               break;
            case R.id.title_back:
                finish();
                break;
            case R.id.imageBtn://选择相册
                Intent intent = new Intent();
       /* 指定动作,这里是进入到手机的图库 */
                intent.setType("image/*");
                // Request code 1 is the value onActivityResult matches to handle the picked image.
                intent.setAction(Intent.ACTION_GET_CONTENT);
       /* 取得相片后返回本画面 */
                startActivityForResult(intent, 1);
                break;
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // resultCode is not checked; only a null data intent skips the block.
                if (data != null) {//如果data有数据
                    Uri uri = data.getData();
                    // try-with-resources closes the stream after decoding, and the bitmap is shown
                    // in the picker image before the path lookup.
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        imageBtn.setImageBitmap(bitmap);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // The DATA column gives a filesystem path for the chosen image. path1 gets
                        // it only when the cursor is non-null, the column exists and there is a
                        // first row; otherwise path1 becomes null, replacing any earlier path.
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                              /* 获得用户选择的图片的索引值 */
                        int column_index = cursor == null ? -1 : cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);
                              /* 将光标移至开头 */
                              /* 最后根据索引值获取图片路径 */
                        path1 = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    private void request(String api,String cy_number) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cy_number", cy_number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        // The photo is attached as a file part only when a path was resolved; otherwise only the
        // number is sent.
        if (path1 != null) {
            params.put("cy_photo",new File(path1));
        }
        HttpUtil.post(api, params, this);
    }

    /**
     * Posts with no data field; used for biz/verify.
     */
    private void request(String api) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(api, params, this);
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url){
            case "biz/verify/canyin":
                if (apiResponse.message.equals("success")){
                    // On success the screen closes; a non-success reply leaves it open with no
                    // message.
                    Toast.makeText(getApplicationContext(),url+"成功",Toast.LENGTH_SHORT).show();
                       finish();
                }
                break;
            case "biz/verify":
                if (apiResponse.message.equals("success")){
                    Toast.makeText(getApplicationContext(),"获取成功",Toast.LENGTH_SHORT).show();
                    // The stored photo name from the reply is appended to Api.IMAGE_ADDRESS to
                    // form the address that ImageLoader loads into the picker image.
                    number.setText(apiResponse.data.cy_number);
                    ImageLoader.getInstance().displayImage(Api.IMAGE_ADDRESS+apiResponse.data.cy_photo,imageBtn);
                }
                break;
        }

    }

    @Override
    public void onFailureOperation(String url) {
        // One toast serves every endpoint, built from the url followed by the failure word.
        Toast.makeText(getApplicationContext(),url+"失败",Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows one customer review for an order and lets the merchant post a reply to it. onCreate reads
 * order_id from the launching intent, and init binds the views and posts the detail request. Each
 * request goes through HttpUtil.post with this activity as callback, and the results come back to
 * onSuccesOperation or onFailureOperation tagged with the same path string. The detail response
 * fills the views and stores comment_id, which the reply button later sends with the typed text.
 * Until a detail response succeeds, comment_id keeps its default of 0.
 */
package com.brivevel.waimai.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.biz.BaseActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.model.Api;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.untils.HttpUtil;
import com.brivevel.waimai.biz.untils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价回复
 */
public class EvaluateReplyActivity extends BaseActivity implements View
        .OnClickListener {
    private ImageView title_back;
    private TextView title_name;
    /**
     * Read once from the intent extras and sent only with the detail request.
     */
    private int order_id;
    /**
     * Set only by a successful detail response; a reply tapped before that sends 0.
     */
    private int comment_id;
    private ImageView face;
    /**
     * Four fixed photo slots; slots beyond the photo count are set INVISIBLE, so they keep their
     * space in the row.
     */
    private ImageView image1, image2, image3, image4;
    private TextView nickname, pei_time, content, dateline;
    /**
     * fu shows score_fuwu and wei shows score_kouwei from the detail response.
     */
    private RatingBar fu, wei;
    private EditText replayEdt;
    private Button button;
    private LinearLayout mPicLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_reply);
        Intent intent = getIntent();
        // getExtras() is null when the intent carries no extras, so the caller must supply
        // "order_id"; if the key is absent, getInt returns 0.
        order_id = intent.getExtras().getInt("order_id");
        init();
    }

    private void init() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("评价回复");
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        replayEdt = (EditText) findViewById(R.id.replay);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
        nickname = (TextView) findViewById(R.id.nick);
        pei_time = (TextView) findViewById(R.id.pei_time);
        content = (TextView) findViewById(R.id.content);
        dateline = (TextView) findViewById(R.id.dateline);
        face = (ImageView) findViewById(R.id.face);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        fu = (RatingBar) findViewById(R.id.fu);
        wei = (RatingBar) findViewById(R.id.wei);
        mPicLl = (LinearLayout) findViewById(R.id.mPicLl);
        // Sent after every view is bound, because the response handler writes into these fields.
        request("biz/comment/detail", order_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.button:
                // The text is trimmed but not checked, so an empty reply is still posted.
                String reply = replayEdt.getText().toString().trim();
                request("biz/comment/reply", comment_id, reply);
                break;
        }
    }

    /**
     * Wraps the id in a JSON object and sends it as the single form field "data"; for example,
     * order_id 12 becomes data={"order_id":12}.
     */
    public void request(String url, int order_id) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    /**
     * Same pattern as the detail request with two keys; for example, comment 5 and reply "thanks"
     * give data={"comment_id":5,"reply":"thanks"}.
     */
    public void request(String url, int comment_id, String reply) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("comment_id", comment_id);
            obj.put("reply", reply);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // The case labels must match the path literals passed to request exactly, or the response
        // is ignored.
        switch (url) {
            case "biz/comment/detail":
                // Any message other than "success" is shown to the user as a toast instead of
                // filling the views.
                if (apiResponse.message.equals("success")) {
                    nickname.setText(apiResponse.data.member.nickname);
                    ImageLoader.getInstance().displayImage(Api
                            .IMAGE_ADDRESS
                                    + apiResponse.data.member.face,
                            face);
                    fu.setRating(apiResponse.data.score_fuwu);
                    wei.setRating(apiResponse.data.score_kouwei);
                    comment_id = apiResponse.data.comment_id;
                    // pei_time must be a numeric string, or parseInt throws. Below 60 shows the
                    // first label, 60 to 179 the second, and 180 or more the third; for example,
                    // 90 gives "2小时内送达".
                    int i = Integer.parseInt(apiResponse.data.pei_time);
                    if (i < 60) {
                        pei_time.setText("准时送达");
                    } else if (i < 180) {
                        pei_time.setText("2小时内送达");
                    } else {
                        pei_time.setText("2小时后送达");
                    }
                    content.setText(apiResponse.data.content);
                    // Formats dateline as year.month.day hour:minute through Utils.convertDate.
                    String time = Utils.convertDate(apiResponse.data.dateline,
                            "yyyy.MM.dd HH:mm");
                    dateline.setText(time);
                    // A nonzero have_photo shows the photo strip; zero hides it entirely.
                    if (apiResponse.data.have_photo != 0) {
                        mPicLl.setVisibility(View.VISIBLE);
                        // Photos fill the slots in order. A list size outside 1–4 matches no case,
                        // so the strip stays visible with no image loaded.
                        switch (apiResponse.data.photo_list.size()) {
                            // One photo goes to the first slot, and the other three slots are
                            // hidden.
                            case 1:
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(0),
                                        image1);
                                image2.setVisibility(View.INVISIBLE);
                                image3.setVisibility(View.INVISIBLE);
                                image4.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(0),
                                        image1);
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(1),
                                        image2);
                                image3.setVisibility(View.INVISIBLE);
                                image4.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(0),
                                        image1);
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(1),
                                        image2);
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(2),
                                        image3);
                                image4.setVisibility(View.INVISIBLE);
                                break;
                            case 4:
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(0),
                                        image1);
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(1),
                                        image2);
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(2),
                                        image3);
                                ImageLoader.getInstance().displayImage(Api
                                                .IMAGE_ADDRESS + apiResponse
                                                .data.photo_list.get(3),
                                        image4);
                                break;
                        }
                    } else {
                        // GONE, unlike INVISIBLE, also removes the strip's space from the layout.
                        mPicLl.setVisibility(View.GONE);
                    }
                } else
                    Toast.makeText(getApplicationContext(), apiResponse
                            .message, Toast.LENGTH_SHORT).show();
                break;
            case "biz/comment/reply":
                if (apiResponse.message.equals("success")) {
                    Toast.makeText(getApplicationContext(), "回复成功",
                            Toast.LENGTH_SHORT).show();
                    // Closes the screen once the server accepts the reply.
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), apiResponse
                            .message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        // Both requests share this one network-failure toast.
        Toast.makeText(getApplicationContext(), "请求失败请检查网络",
                Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows a message-management screen with four tabs (order, evaluation, complaint and system
 * messages) over a paged view whose pages come from CommonTitleAdapter. Each tab row gets its own
 * OnTitleClickListener carrying a fixed page index, so tapping a row jumps the pager straight to
 * that page, while the activity itself only handles the title back button. The activity stores
 * itself in the public static instance field during onCreate, and its unread-count TextViews are
 * public, so code outside this class can reach them.
 */
package com.brivevel.waimai.biz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevel.waimai.biz.BaseFragmentActivity;
import com.brivevel.waimai.biz.R;
import com.brivevel.waimai.biz.adapter.CommonTitleAdapter;
import com.brivevel.waimai.biz.untils.ApiResponse;
import com.brivevel.waimai.biz.widget.NoSlideViewPager;

/**
 * 信息管理
 */
public class InfoManageActivity extends BaseFragmentActivity implements View.OnClickListener {
    //声明静态变量
    public static InfoManageActivity instance = null;

    private NoSlideViewPager viewPager;//viewpager
    private LinearLayout orderInfo, evaluateInfo, complaintInfo, systemInfo;//四个按钮

    public TextView orderInfo_msg, evaluateInfo_msg, complaintInfo_msg, systemInfo_msg;//未读消息文字
    private ImageView title_back;//返回按钮
    private TextView title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_manage);
        // Assigned before init(), so the static field already points at this activity while the
        // views are being looked up.
        instance = this;
        init();
    }

    private void init() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("信息管理");

        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        systemInfo = (LinearLayout) findViewById(R.id.systemInfo);
        complaintInfo = (LinearLayout) findViewById(R.id.complaintInfo);
        evaluateInfo = (LinearLayout) findViewById(R.id.evaluateInfo);
        orderInfo = (LinearLayout) findViewById(R.id.orderInfo);
        //个数
        orderInfo_msg = (TextView) findViewById(R.id.orderInfo_msg);
        evaluateInfo_msg = (TextView) findViewById(R.id.evaluateInfo_msg);
        complaintInfo_msg = (TextView) findViewById(R.id.complaintInfo_msg);
        systemInfo_msg = (TextView) findViewById(R.id.systemInfo_msg);
        // Indexes are the pager positions: system 3, complaint 2, evaluation 1, order 0, so
        // tapping the complaint row calls setCurrentItem(2).
        systemInfo.setOnClickListener(new OnTitleClickListener(3));
        complaintInfo.setOnClickListener(new OnTitleClickListener(2));
        evaluateInfo.setOnClickListener(new OnTitleClickListener(1));
        orderInfo.setOnClickListener(new OnTitleClickListener(0));

        viewPager = (NoSlideViewPager) findViewById(R.id.info_viewpager);
        viewPager.setAdapter(new CommonTitleAdapter(getSupportFragmentManager()));
        // Opens on page 0, the order-message tab.
        viewPager.setCurrentItem(0);
    }

    //对上面的button点击事件监听
    public class OnTitleClickListener implements View.OnClickListener {
        /**
         * Fixed at construction; each tab row has its own listener instance.
         */
        private int index = 0;

        public OnTitleClickListener(int position) {
            this.index = position;
        }

        //重写onCLick的方法
        public void onClick(View v) {
            viewPager.setCurrentItem(index);//切换到index对应的页面
        }
    }

    /**
     * No request is sent from this screen, so both network callbacks are left empty.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse response) {

    }

    @Override
    public void onFailureOperation(String url) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; the four tab rows have their own
        // OnTitleClickListener instances.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}

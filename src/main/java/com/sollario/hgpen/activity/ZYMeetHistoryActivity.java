/*
 * Shows one meeting history entry: its title and image come from a
 * GetMeetHistoryListBean.MeetEntity passed as a serializable extra, and the back icon closes the
 * screen. The image is loaded from its URL with Picasso, and a placeholder is shown until the load
 * completes.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.GetMeetHistoryListBean;

import java.io.Serializable;

public class ZYMeetHistoryActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_title;
    ImageView iv_image;

    private GetMeetHistoryListBean.MeetEntity meetEntity;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_zymeet_history;
    }

    @Override
    protected void initData() {
        // A missing extra or one of another type is ignored, so the layout's own title and image
        // stay. An empty title or URL likewise leaves that view unchanged.
        Serializable serializable = getIntent().getSerializableExtra(Constants.EXTRA_DATA);
        if (serializable != null) {
            if (serializable instanceof GetMeetHistoryListBean.MeetEntity) {
                meetEntity = (GetMeetHistoryListBean.MeetEntity) serializable;
                if (!TextUtils.isEmpty(meetEntity.getTitle())) {
                    tv_title.setText(meetEntity.getTitle());
                }
                if (!TextUtils.isEmpty(meetEntity.getImg_url())) {
                    Picasso.with(this).load(meetEntity.getImg_url()).placeholder(R.drawable.pager_positive).into(iv_image);
                }
            }
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        // initData writes to tv_title and iv_image, so these lookups must have run before initData
        // does.
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_image = (ImageView)findViewById(R.id.iv_image);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

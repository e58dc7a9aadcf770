/*
 * Lists the notebook pages attached to one tag and opens a page when its row is tapped. The tag
 * id, its page-id string and a title arrive as intent extras. On every resume the page-id string
 * is read again and, when not empty, passed to MarkLocalModel.selectPageTableByBookMark. Results
 * reach the list only through the REFRESH_LOCAL_PAGE_BY_BOOK_TAG observer, which replaces the
 * whole list.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYNoteCalendarAdapter;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.model.MarkLocalModel;
import com.sollario.hgpen.util.SharePreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZYPageTabHistoryActivity extends BaseActivity {
    private ZYNoteCalendarAdapter mAdapter;
    private List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TextView tv_title;
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();
    /**
     * Tag id from EXTRA_BOOK_MARK_ID; the local page query does not use it.
     */
    private String bookSpanId;
    /**
     * The tag's page-id string from EXTRA_DATA. When it is null or empty no query runs and the
     * list keeps its current rows.
     */
    private String pageIds;
    public MarkLocalModel markLocalModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zynote_history;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected void initView() {
        markLocalModel = new MarkLocalModel();
        bookSpanId = getIntent().getStringExtra(Constants.EXTRA_BOOK_MARK_ID);
        pageIds = getIntent().getStringExtra(Constants.EXTRA_DATA);
        String title = getIntent().getStringExtra(Constants.EXTRA_TITLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Without a title extra the layout's own title text stays.
        if (title != null) {
            tv_title.setText(title);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_item_gray_line));
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new ZYNoteCalendarAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {
                int i = view.getId();
                if (i == R.id.item_all) {
                    Intent intent = new Intent(ZYPageTabHistoryActivity.this, ZYMainNoteActivity.class);
                    // Rows with no page number do nothing. Otherwise pageNum must parse as a
                    // decimal int, which is sent to ZYMainNoteActivity as EXTRA_KEY_PAGE_ID.
                    if (mDatas.get(position).getPageNum() != null) {
                        int id = Integer.parseInt(mDatas.get(position).getPageNum());
                        intent.putExtra(Constants.EXTRA_KEY_PAGE_ID,id);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

        LiveEventBus.get("REFRESH_LOCAL_PAGE_BY_BOOK_TAG", java.io.Serializable.class).observe(this, new Observer<java.io.Serializable>() {
            @Override
            public void onChanged(java.io.Serializable datas) {
                // Cleared before reading the payload, so a null or empty event leaves the list
                // empty; a non-null payload is cast to a SearchContentEntity list.
                mDatas.clear();
                List<SearchContentResponse.SearchContentEntity> data = new ArrayList<>();
                if (datas != null) {
                    data = (List<SearchContentResponse.SearchContentEntity>) datas;
                }
                Log.e("add", "所有的页  " + data.size());
                if (data != null && data.size() > 0) {
                    mDatas.addAll(data);
                }
                mAdapter.setDatas(mDatas);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read from the same launch intent on every resume, so coming back from an opened page
        // runs the query again and refreshes the list.
        pageIds = getIntent().getStringExtra(Constants.EXTRA_DATA);
        searchContent();
    }

    /**
     * Only pageIds drives the local query, and its results arrive through the observer rather than
     * being returned here.
     */
    private void searchContent() {
        Map<String, String> maps = new HashMap<>();
        maps.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        maps.put("book_span_id", bookSpanId);
        if(!TextUtils.isEmpty(pageIds)){
            markLocalModel.selectPageTableByBookMark(pageIds);
        }
    }

    private void delContent(int position) {
        Map<String, String> maps = new HashMap<>();
        maps.put("note_id", mDatas.get(position).getNote_id());
    }

}

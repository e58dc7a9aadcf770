/*
 * A search screen that lists the stored note pages of the current book matching a typed keyword
 * and opens a tapped page in ZYMainNoteActivity. Each text change in edit_content calls
 * searchLocalContent, which reads the book id from preferences and runs the keyword query on a
 * ThreadPoolManager pool thread. Each matching PageTable row becomes a search entity through
 * DaoUtil.pageTable2Search, and the adapter is then refreshed on the UI thread. The mDatas list is
 * shared between the adapter, the click handler and the query.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYNoteCalendarAdapter;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class ZYSearchActivity extends BaseActivity {

    private ZYNoteCalendarAdapter mAdapter;
    /**
     * The same list instance is given to the adapter at construction and passed again to setDatas
     * after every search or clear, so item positions in click callbacks index into it.
     */
    private List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();
    EditText edit_content;
    RecyclerView mRecyclerView;
    /**
     * Holds the trimmed search text, which searchLocalContent and its worker runnable read rather
     * than taking it as a parameter.
     */
    String keyword = "";
    String selectTimeStr = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zysearch;
    }

    @Override
    protected void initView() {
        edit_content = findViewById(R.id.edit_content);
        initRecyclerView();
        edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Trimming means whitespace-only input such as "  " becomes "" and takes the
                // clearing branch instead of running a query.
                keyword = edit_content.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    searchLocalContent();
                } else {
                    // An empty keyword empties the shared list and pushes it to the adapter, so
                    // the list shows nothing.
                    mDatas.clear();
                    mAdapter.setDatas(mDatas);
                }
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_item_gray_line));
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new ZYNoteCalendarAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View v, int position) {
                if (v.getId() == R.id.item_all) {
                    Intent mIntent = new Intent(getApplicationContext(), ZYMainNoteActivity.class);
                    // The page number is stored as a string. When present it is parsed to an int
                    // and sent as the page-id extra; a null leaves the extra out. A non-numeric
                    // string makes parseInt throw NumberFormatException.
                    if (mDatas.get(position).getPageNum() != null) {
                        int pageId = Integer.parseInt(mDatas.get(position).getPageNum());
                        mIntent.putExtra(Constants.EXTRA_KEY_PAGE_ID, pageId);
                    }
                    startActivity(mIntent);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 通过关键字本地查询
     */
    private void searchLocalContent() {
        // Guards direct calls, since the text watcher already calls this only for non-empty input.
        if (keyword.isEmpty()) {
            return;
        }
        // The book id saved in preferences limits matches to the current book's pages.
        String bookId = SharePreferencesUtils.getInstance().getStringValue(Constants.EXTRA_KEY_BOOK_ID);
        Log.e("hhh", "bookId  " + bookId+ " key "+keyword);

        final String searchKey = keyword;
        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                SearchContentResponse.SearchContentEntity entity;
                final List<SearchContentResponse.SearchContentEntity> mList = new ArrayList<>();
                // A null or empty result adds nothing, so the adapter receives an empty list.
                List<PageTable> list = App.greenDaoManager.selectAllPageTableByKey(searchKey, bookId);
                if (list != null && list.size() > 0) {
                    for (PageTable pageTable : list) {
                        Log.e("hhh", "pageTable  " + pageTable.getMessage());
                        entity = DaoUtil.pageTable2Search(pageTable);
                        mList.add(entity);
                    }
                }
                // The adapter refresh is posted to the main thread because RecyclerView data
                // changes must happen there.
                ZYSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!searchKey.equals(keyword)) {
                            return;
                        }
                        // Cleared here so results from the previous keyword do not build up
                        // with the new ones.
                        mDatas.clear();
                        mDatas.addAll(mList);
                        mAdapter.setDatas(mDatas);
                    }
                });
            }
        });
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void saveState(Bundle outState) {

    }


}

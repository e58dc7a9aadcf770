/*
 * Grid of the current user's collected pages, loaded from the local database in onResume rather
 * than initData. Because of this, changes made in ZYNotCollectListActivity, which the add button
 * opens, appear on return. getCollectList queries App.greenDaoManager for pages with the collected
 * flag, converts each one with DaoUtil.pageTable2Search and refreshes the adapter with mDatas.
 * Tapping an item opens ZYMainNoteActivity at that item's page number.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYCollectListAdapter;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.util.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZYCollectListActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rl_title_all;
    RecyclerView recyclerView;
    List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();
    ZYCollectListAdapter adapter;
    ImageView iv_add;

    /**
     * Read once at construction; its uid limits the collected-page query to the signed-in user.
     */
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zycollect_list;
    }

    @Override
    protected void initView() {
        rl_title_all = findViewById(R.id.rl_title_all);
        iv_add = findViewById(R.id.iv_add);
        recyclerView = findViewById(R.id.recyclerview_collect);
        rl_title_all.setOnClickListener(this);
        iv_add.setOnClickListener(this);

        // Lays the collected pages out three to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter holds mDatas itself, so getCollectList refills the list the adapter is
        // drawing.
        adapter = new ZYCollectListAdapter(this, mDatas, true);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ZYCollectListAdapter.OnItemClickListener() {
            @Override
            public void onItemViewClicked(View v, int position) {
                switch (v.getId()) {
                    case R.id.item_all:
                        Intent intent = new Intent(ZYCollectListActivity.this, ZYMainNoteActivity.class);
                        // If ZYMainNoteActivity is already at the top of the stack, SINGLE_TOP
                        // reuses that instance instead of stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // A null page number opens the note screen without a page extra; a
                        // non-numeric value would make Integer.parseInt throw
                        // NumberFormatException.
                        if (mDatas.get(position).getPageNum() != null) {
                            int page = Integer.parseInt(mDatas.get(position).getPageNum());
                            intent.putExtra(Constants.EXTRA_KEY_PAGE_ID, page);
                        }
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onChecked(boolean isChecked, int position) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_all:
                finish();
                break;
            case R.id.iv_add:
                // Opened with request code 100; the list is reloaded in onResume on return,
                // whatever the result.
                startActivityForResult(new Intent(ZYCollectListActivity.this, ZYNotCollectListActivity.class), 100);

                break;

        }
    }

    /**
     * Left empty because all loading happens in onResume, which also runs on first display.
     */
    @Override
    protected void initData() {


    }

    @Override
    protected void onResume() {
        super.onResume();
        getCollectList();
    }

    private void getCollectList() {
        Map<String, Object> params = new HashMap<>();
        params.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        params.put("is_collect", Constants.BACKSTAGE_PAGE_IS_COLLECTED);
        params.put("is_simple", Constants.BACKSTAGE_IS_SIMPLE);//简洁

        // Clearing before refilling keeps a reload from duplicating entries already in the list.
        mDatas.clear();
        // Filters by user uid and the collected-flag constant; an empty result leaves the grid
        // empty.
        List<PageTable> data = App.greenDaoManager.selectCollectPage(userInfoEntity.getUid(), Constants.BACKSTAGE_PAGE_IS_COLLECTED);
        List<SearchContentResponse.SearchContentEntity> conversionPageTables = new ArrayList<>();

        for (PageTable pt : data) {
            conversionPageTables.add(DaoUtil.pageTable2Search(pt));
        }

        mDatas.addAll(conversionPageTables);
        adapter.setDatas(mDatas);
    }

}

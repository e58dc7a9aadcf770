/*
 * Calendar screen that lists the current user's locally stored pages whose time falls in a chosen
 * date range. initData searches the current day. onCalendarSelect then searches either the clicked
 * day or, for a selection that is not a click, the whole month of the selected date. searchContent
 * turns the unpadded "y-M-d" strings into epoch-millisecond bounds, queries App.greenDaoManager,
 * converts each PageTable and refreshes the adapter. mYear, mMonth, mDay, addTimeStr, endTimeStr
 * and mDatas are shared state that these callbacks overwrite in turn.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYNoteCalendarAdapter;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.util.Timeutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZYCalendarActivity extends BaseActivity implements CalendarView.OnYearChangeListener, CalendarView.OnCalendarSelectListener, View.OnClickListener, CalendarView.OnMonthChangeListener {
    CalendarLayout mCalendarLayout;
    CalendarView mCalendarView;

    EditText edit_content;
    LinearLayout ll_year, ll_month_day;
    TextView tv_month_day, tv_year;
    int mYear, mMonth, mDay;
    RecyclerView mRecyclerView;
    private ZYNoteCalendarAdapter mAdapter;

    /**
     * Stays empty here, so the keyword entry is never added to the search parameters.
     */
    String keyword = "";
    String addTimeStr = "";
    String endTimeStr = "";
    /**
     * The same list instance is given to the adapter and is cleared and refilled by each search.
     */
    private List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();
    /**
     * Read once when the activity is constructed; its uid limits every database query to the
     * signed-in user.
     */
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zycalendar;
    }

    @Override
    protected void saveState(Bundle state) {

    }

    @Override
    protected void initView() {
        edit_content = findViewById(R.id.edit_content);
        ll_year = findViewById(R.id.ll_year);
        ll_month_day = findViewById(R.id.ll_month_day);
        tv_month_day = findViewById(R.id.tv_month_day);
        tv_year = findViewById(R.id.tv_year);

        mCalendarLayout = findViewById(R.id.calendarLayout);
        mCalendarView = findViewById(R.id.calendarView);
        initRecyclerView();
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        ll_month_day.setOnClickListener(this);
        ll_year.setOnClickListener(this);

        // The header starts at the calendar's current month followed by a localized suffix, and at
        // the current year.
        tv_month_day.setText(mCalendarView.getCurMonth() + getString(R.string.moth));
        tv_year.setText(String.valueOf(mCalendarView.getCurYear()));
    }

    @Override
    public void onClick(View v) {
        // The month and year headers act the same way: a click on a collapsed calendar only
        // expands it and returns. A click on an already expanded calendar opens the year picker at
        // mYear and hides the month label.
        switch (v.getId()) {
            case R.id.ll_month_day:
            case R.id.ll_year:
                /**展开月视图*/
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.expand();
                    return;
                }
                /**显示年份选择布局*/
                mCalendarView.showYearSelectLayout(mYear);
                tv_year.setText(String.valueOf(mYear));
                // The month label stays hidden until onCalendarSelect makes it visible again.
                ll_month_day.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        /***************
         * 添加Item间线
         *
         *****************/
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_item_gray_line));
        mRecyclerView.addItemDecoration(mDivider);

        // The adapter is built on mDatas itself, so searchContent updates the list the adapter
        // holds.
        mAdapter = new ZYNoteCalendarAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {

                switch (view.getId()) {
                    case R.id.item_all:

                        Intent intent = new Intent(ZYCalendarActivity.this, ZYMainNoteActivity.class);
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
            public void onItemLongClick(int position) {
            }
        });

    }

    @Override
    protected void initData() {
        mYear = mCalendarView.getCurYear();
        mMonth = mCalendarView.getCurMonth();
        mDay = mCalendarView.getCurDay();
        // Start and end are the same day, for example "Y-3-5" for both; searchContent widens this
        // to cover the whole day through the appended times.
        addTimeStr = mYear + "-" + mMonth + "-" + mDay;
        endTimeStr = mYear + "-" + mMonth + "-" + mDay;
        searchContent(addTimeStr, endTimeStr);
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
        Log.d("TAG", "===onCalendarOutOfRange===：");
    }

    @Override
    public void onYearChange(int year) {
        tv_year.setText(String.valueOf(year));
    }

    @Override
    public void onMonthChange(int year, int month) {
        Log.d("TAG", "===onMonthChange===：");
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        mYear = calendar.getYear();
        mMonth = calendar.getMonth();
        mDay = calendar.getDay();

        ll_month_day.setVisibility(View.VISIBLE);
        tv_month_day.setText(calendar.getMonth() + getString(R.string.moth));
        tv_year.setText(String.valueOf(mYear));

        // A click searches only the picked day, while any other selection (such as paging the
        // calendar) searches the whole month that contains it.
        if (isClick) {
            addTimeStr = mYear + "-" + mMonth + "-" + mDay;
            endTimeStr = mYear + "-" + mMonth + "-" + mDay;

            searchContent(addTimeStr, endTimeStr);

        } else {
            java.util.Calendar mCalendar = Timeutils.getCalendar(mYear + "-" + mMonth + "-" + mDay, "yyyy-MM-dd");
            // getActualMaximum(DATE) gives the month's length. For a 30-day month the range
            // becomes "Y-M-1" to "Y-M-30", so every day of the month is included.
            int days = mCalendar.getActualMaximum(java.util.Calendar.DATE);

            addTimeStr = mYear + "-" + mMonth + "-1";
            endTimeStr = mYear + "-" + mMonth + "-" + days;
            searchContent(addTimeStr, endTimeStr);
        }
    }

    /**
     * Builds an inclusive range from the start of the first day to the last second of the final
     * day, then loads matching pages from the local database.
     */
    private void searchContent(String addtime_Content, String endtime_Content) {

        Date d1 = null;
        Date d2 = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The " 00:00:00" and " 23:59:59" suffixes make the end day count in full; both are
            // parsed in the default time zone.
            d1 = simpleDateFormat.parse(addtime_Content + " 00:00:00");
            d2 = simpleDateFormat.parse(endtime_Content + " 23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long dateStart_l = d1.getTime();
        long dateEnd_l = d2.getTime();

        Map<String, Object> params = new HashMap<>();
        params.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        params.put("addtime", addtime_Content);
        params.put("end_time", endtime_Content);

        params.put("is_simple", Constants.BACKSTAGE_IS_SIMPLE);//简洁

        if (!keyword.isEmpty()) {
            params.put("keyworld", keyword);
        }

        // Clearing first ensures that results from the previous range never mix with the new ones.
        mDatas.clear();

        // The bounds are passed as decimal strings of epoch milliseconds.
        List<PageTable> data = App.greenDaoManager.selectTimePage(
                userInfoEntity.getUid(),
                String.valueOf(dateStart_l),
                String.valueOf(dateEnd_l));
        List<SearchContentResponse.SearchContentEntity> conversionPageTables = new ArrayList<>();

        for (PageTable pt :
                data) {
            conversionPageTables.add(DaoUtil.pageTable2Search(pt));
        }

        mDatas.addAll(conversionPageTables);

        // The adapter receives the same list reference it already holds.
        mAdapter.setDatas(mDatas);

    }


    private void delContent(int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("note_id", mDatas.get(position).getNote_id());
    }
}

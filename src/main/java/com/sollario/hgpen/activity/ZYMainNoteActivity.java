/*
 * Hosts the note screen, putting either ShareMeetFragment or HandCodeFragment into id_content
 * depending on the where_from extra. It exposes the page and audio model objects as public fields
 * that other code can reach through this activity. The HandCodeFragment is kept across recreation
 * through saved-state fragment handles. Strings posted on "HOME_SHOW_TOAST" are shown as toasts.
 * On every pause, the app-wide dot list is cleared and isSaveDot is set.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.fragment.HandCodeFragment;
import com.sollario.hgpen.fragment.ShareMeetFragment;
import com.sollario.hgpen.model.AudioLocalModel;
import com.sollario.hgpen.model.PageLocalModel;

public class ZYMainNoteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ZYMainNoteActivity";

    public String where_from;

    private HandCodeFragment handCodeFragment;//笔记页
    private ShareMeetFragment shareMeetFragment;//共享页

    public PageLocalModel pageLocalModel;//笔记数据
    public AudioLocalModel audioLocalModel;//录音数据


    @Override
    protected int getLayoutId() {
        return R.layout.activity_zymain_note;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // May be null when the caller set no extra; the equals calls below are made on the
        // constants, so a null simply selects the single-page branch.
        where_from = getIntent().getStringExtra(Constants.EXTRA_KEY_WHERE_FROM);
        pageLocalModel=new PageLocalModel();
        audioLocalModel=new AudioLocalModel();
        //使用FragmentManager管理Fragment, 需要调用此方法获得FragmentTransaction实例
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        /**
         * 1、创建共享、加入共享：显示共享页
         * 2、正常的情况，创建单机单页
         */
        if (Constants.from_share_creator.equals(where_from)
                || (Constants.from_share_join.equals(where_from) && shareMeetFragment == null)) {
            //创建共享、加入共享模式
            shareMeetFragment = new ShareMeetFragment();
            // The share page is used when creating a share, or when joining one while no
            // ShareMeetFragment exists yet. Every other where_from value, including null, takes
            // the else branch.
            fragmentTransaction.replace(R.id.id_content, shareMeetFragment);
            fragmentTransaction.commit();
        } else {
            //单机模式
            if (handCodeFragment == null) {
                // If handCodeFragment is already set, for example restored in saveState, nothing
                // is replaced and the transaction is never committed.
                handCodeFragment = new HandCodeFragment();
                fragmentTransaction.replace(R.id.id_content, handCodeFragment);
                fragmentTransaction.commit();
            }
        }

        LiveEventBus.get("HOME_SHOW_TOAST", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String stringResult) {
                // Uses the application context, so the toast does not depend on this activity
                // being in front. One toast is shown for each string posted.
                Toast.makeText(getApplicationContext(), stringResult, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads back under "hand_fragment", the same key onSaveInstanceState writes. Only
            // HandCodeFragment is saved this way; ShareMeetFragment is not.
            handCodeFragment = (HandCodeFragment) getSupportFragmentManager().getFragment(savedInstanceState, "hand_fragment");

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (handCodeFragment != null) {
            getSupportFragmentManager().putFragment(outState, "hand_fragment", handCodeFragment);
        }

    }

    /**
     * The dot data file picker is started from this activity, so its result is handed on to the
     * note page, which reads the chosen file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handCodeFragment != null) {
            handCodeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 离开界面的时候，清除dot集合，并重置isSaveDot标志
         */
        App.getInstance().receiveDotList.clear();
        // The list is cleared before the flag is set, so returning to this screen starts with an
        // empty dot list and isSaveDot true.
        App.getInstance().isSaveDot = true;
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

    }


}

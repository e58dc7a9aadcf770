/*
 * Shows the text recognised offline from pen input in an editable box, then lets the user share it
 * as a file or send the edited text back. initData reads the size and language from the intent and
 * runs recognition on a pooled worker thread. Both the success and the failure callback hop back
 * to the UI thread to fill the box. Sharing writes the text to NoteText.txt under
 * App.APP_FILE_PATH. Every exit path clears the static dot list and the bean.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.midera.tqlpencomm.bean.Dot;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.PostDotListBean;
import com.sollario.hgpen.manager.CallbackManage;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.OfflineRecognitionManage;
import com.sollario.hgpen.util.ShareUtils;
import com.sollario.hgpen.util.ThreadPoolManager;

import java.util.List;

public class RecognitionActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Only a result carrying this request code closes the screen, and it does so whatever the
     * resultCode is.
     */
    private static final int REQUEST_CODE_SHARE_TEXT = 0X42;
    public ImageView iv_left;
    public TextView tv_title;
    /**
     * Static, so it outlives the activity and is overwritten by each new instance in initView.
     */
    public static DisplayMetrics dm;

    //where from intent
    private String where_from = "";

    private ImageView iv_right;
    private EditText edit_recognition;
    private String recognizeText = "";
    /**
     * Static and never filled here; it is nulled on every exit path so it does not keep dots after
     * the screen closes.
     */
    public static List<Dot> dotsList;
    private int mWidth;
    private int mHeight;
    public RelativeLayout rl_left;
    private PostDotListBean postDotListBean = new PostDotListBean();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recognition;
    }

    @Override
    protected void initView() {
        //初始化控件
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        edit_recognition = (EditText) findViewById(R.id.edit_recognition);

        rl_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_left.setOnClickListener(this);

        // 手机界面密度
        tv_title.setText(getResources().getString(R.string.recognition_txt));
        dm = getApplicationContext().getResources().getDisplayMetrics();
    }

    @Override
    protected void initData() {
        //获取上个界面的传入的数据
        where_from = getIntent().getStringExtra(Constants.EXTRA_KEY_WHERE_FROM);
        recognizeText = (String) getIntent().getSerializableExtra(Constants.EXTRA_RECOGNITION_TEXT);
        // A missing width or height extra becomes 0, and that value is still passed to getInstance
        // below.
        mWidth = getIntent().getIntExtra(Constants.EXTRA_KEY_WIDTH, 0);
        mHeight = getIntent().getIntExtra(Constants.EXTRA_KEY_HEIGHT, 0);

        final String lang = getIntent().getStringExtra("LANG");
        // Recognition runs off the main thread, so each callback wraps its EditText update in
        // runOnUiThread.
        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                OfflineRecognitionManage manage = new OfflineRecognitionManage();
                //脱机转换
                manage.getInstance(getApplicationContext(), mWidth, mHeight);
                manage.recognitionText(lang, new CallbackManage.Callback() {
                    @Override
                    public void onFinish(final Object data) {
                        //离线转换回调
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                edit_recognition.setText(String.valueOf(data));
                            }
                        });
                    }


                    @Override
                    public void onFail(Object data) {
                        //转换失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the box shows the fixed unrecognized message rather
                                // than any partial result.
                                edit_recognition.setText(getString(R.string.unrecognized));
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "，，，requestCode===" + requestCode + "，，，resultCode===" + resultCode);
        // Request codes other than the share code are only logged, and the screen stays open.
        switch (requestCode) {
            case REQUEST_CODE_SHARE_TEXT://分享文本
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right://分享文本
                String s = edit_recognition.getText().toString().trim();
                // The old file is deleted first, so each share writes a fresh NoteText.txt from
                // the current box text.
                FileUtils.deleteFile(App.APP_FILE_PATH + "NoteText.txt");
                FileUtils.writeTxtToFile(s, App.APP_FILE_PATH, "NoteText.txt");
                ShareUtils.shareFile(this, "Share Text", App.APP_FILE_PATH + "NoteText.txt");
                break;
                // With no break, rl_left falls through to the iv_left case, so both send the text
                // back and close the screen.
                case R.id.rl_left:

            case R.id.iv_left:
                s = edit_recognition.getText().toString().trim();
                //发消息返回
                LiveEventBus.get("update_recognition_text").post(s);
                dotsList = null;
                postDotListBean = null;
                finish();
                break;
        }
    }

    /**
     * No state is saved; recognition data comes only from the launching intent.
     */
    @Override
    protected void saveState(Bundle state) {

    }

    @Override
    protected void onDestroy() {
        // This repeats the click and back-button cleanup, covering closes that go through neither
        // of those paths.
        dotsList = null;
        postDotListBean = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        dotsList = null;
        postDotListBean = null;
        super.onBackPressed();
    }
}

/*
 * Shows a feedback form above a list of FAQ entries. On setup it fetches the entries from the
 * server and fills the list, and the header's right-hand text acts as the submit button.
 * Submitting first reads and trims both inputs into fields, which the send step then reads, so
 * validation must run before sending. Server replies arrive in callbacks and are parsed with Gson,
 * with UI work posted to the main thread; a reply coded 200 or 202 closes the screen.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.FaqAdapter;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.FaqResponce;
import com.sollario.hgpen.bean.HttpNormalResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZYFeedbackActivity extends BaseActivity {

    private TextView tv_right;
    private EditText edit_feedback_content;
    private EditText edit_feedback_email;
    private String feedbackContent;
    private String email;
    private RecyclerView recyclerView;
    FaqAdapter faqAdapter;

    /**
     * Backing list shared with the adapter and filled only by getContent; it starts empty, so the
     * list renders blank until the FAQ reply arrives.
     */
    List<FaqResponce.FaqEntity> mDatas = new ArrayList<>();

    @Override
    protected void initView() {

        tv_right = findViewById(R.id.tv_right);
        edit_feedback_content = findViewById(R.id.edit_feedback_content);
        edit_feedback_email = findViewById(R.id.edit_feedback_email);
        recyclerView = findViewById(R.id.recyclerview_help_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turns off nested scrolling for the list, so it does not dispatch nested scroll events to
        // an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        faqAdapter = new FaqAdapter(this, mDatas);
        recyclerView.setAdapter(faqAdapter);

        // The request starts only after the adapter is attached, so the reply always has an
        // adapter to push entries into.
        getContent();

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkData stores the trimmed content and email into fields that feedback()
                // reads, so it must run first on every tap.
                if (checkData()) {
                    feedback();
                }
            }
        });
    }

    /**
     * Returns false and shows a toast when the trimmed content is empty, e.g. input made only of
     * spaces; the email is never required.
     */
    private boolean checkData() {

        feedbackContent = edit_feedback_content.getText().toString().trim();
        email = edit_feedback_email.getText().toString().trim();

        if (feedbackContent.isEmpty()) {
            showToast(getString(R.string.please_fill_in_the_account));
            return false;
        }

        return true;
    }

    private void feedback() {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", feedbackContent);
        // The email is sent only when non-empty, so a blank field omits the key entirely rather
        // than sending an empty value.
        if (email != null && !email.isEmpty()) {
            params.put("email", email);
        }
        Api.configForm("/api/index/addMessage", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                HttpNormalResponse httpNormalResponse =
                        new Gson().fromJson(res, HttpNormalResponse.class);
                // The code is compared as a string; 200 and 202 both close the screen and differ
                // only in the message, while any other reply, including a null parse, shows the
                // generic failure and keeps the form open.
                if (httpNormalResponse != null && "200".equals(httpNormalResponse.getCode())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.feedback_success));
                            finish();
                        }
                    });
                } else if (httpNormalResponse != null && "202".equals(httpNormalResponse.getCode())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.repeated_feedback));
                            finish();
                        }
                    });
                } else {
                    // This branch uses showToastSync instead of posting through runOnUiThread like
                    // the two branches above.
                    showToastSync(getString(R.string.fail));
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToastSync(getString(R.string.fail));
            }
        });
    }

    private void getContent() {
        Api.configForm("/api/index/article", new HashMap<>()).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                FaqResponce responce = new Gson().fromJson(res, FaqResponce.class);
                if (responce != null && "200".equals(responce.getCode())) {
                    // Entries are appended to the shared list, so each successful call adds to
                    // what is already there; setDatas is handed that same list before the refresh.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDatas.addAll(responce.getData());
                            faqAdapter.setDatas(mDatas);
                            faqAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (responce != null) {
                    showToast(responce.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zyfeedback;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void saveState(Bundle outState) {

    }
}

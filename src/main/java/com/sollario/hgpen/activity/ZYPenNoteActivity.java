/*
 * Shows the activity_zypen_note layout and nothing else. It extends AppCompatActivity directly, so
 * BaseActivity's getLayoutId, initView and initData hooks do not apply.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.hgpen.R;

/**
 * Note界面
 */
public class ZYPenNoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zypen_note);

    }
}

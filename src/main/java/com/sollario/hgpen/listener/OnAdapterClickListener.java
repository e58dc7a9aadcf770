/*
 * Callback an adapter uses to report item clicks and long clicks by position.
 */
package com.sollario.hgpen.listener;

import android.view.View;

/**
 * 用于数据适配器中item的view点击事件处理的回调
 */
public interface OnAdapterClickListener {
    void onItemViewClicked(View view, int position);

    void onItemLongClick(int position);
}

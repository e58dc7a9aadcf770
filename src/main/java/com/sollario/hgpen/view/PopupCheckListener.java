/*
 * Callback that passes on a compound button and its new checked state.
 */
package com.sollario.hgpen.view;

import android.widget.CompoundButton;

public interface PopupCheckListener {

    void checkedChanged(CompoundButton buttonView, boolean isChecked);

}

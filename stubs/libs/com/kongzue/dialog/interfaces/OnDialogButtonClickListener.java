/*
 * Stand-in for Kongzue DialogV3's OnDialogButtonClickListener (library not served): a MessageDialog button
 * was tapped. Returning true keeps the dialog open; false lets it close.
 */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v);
}

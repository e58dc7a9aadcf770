/*
 * Stand-in for Kongzue DialogV3's OnMenuItemClickListener (library not served): a BottomMenu item was
 * chosen, given its text and its index.
 */
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}

/*
 * Stand-in for Kongzue DialogV3's DialogSettings (library not served): global settings read by every
 * dialog built afterwards. The stand-in dialogs have one plain look, close to the iOS style.
 */
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum STYLE {
        STYLE_IOS
    }

    public static STYLE style = STYLE.STYLE_IOS;
    /** Default text settings of BottomMenu items. */
    public static TextInfo menuTextInfo;
    /** Whether back or a tap outside closes a dialog. */
    public static boolean cancelable = true;
}

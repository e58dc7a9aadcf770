/*
 * Stand-in for Kongzue DialogV3's TextInfo (library not served): text settings for dialog texts; only
 * the font colour (a colour value, not a resource id) is used.
 */
package com.kongzue.dialog.util;

import android.widget.TextView;

public class TextInfo {
    private Integer fontColor;

    public TextInfo setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    /**
     * Gives the view the colour set here; a TextInfo without one leaves the view as it is.
     */
    public void applyTo(TextView view) {
        if (fontColor != null) {
            view.setTextColor(fontColor);
        }
    }
}

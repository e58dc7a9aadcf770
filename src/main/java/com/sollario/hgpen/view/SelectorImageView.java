/*
 * An ImageView that holds a checked flag and two drawables, one for the unchecked state and one
 * for the checked state, and shows the matching one whenever toggle is called. setChecked only
 * stores the flag; the image changes only through toggle() or toggle(boolean).
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.sollario.hgpen.R;

/**
 * 自定义ImageView，既有 CheckBox与ImageView的特点。
 */
public class SelectorImageView extends ImageView implements Checkable {

    private boolean isChecked;
    private Drawable mDrawable;
    private Drawable mSelectorDrawable;

    public SelectorImageView(Context context) {
        this(context, null);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Captures the image that super set from the layout's src and uses it as the unchecked
        // drawable.
        mDrawable = getDrawable();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectorImageView);
        // Index 1 of the SelectorImageView styleable supplies the checked drawable, and index 0
        // supplies the initial checked state, which defaults to false.
        mSelectorDrawable = a.getDrawable(1);
        isChecked = a.getBoolean(0, false);
        setChecked(isChecked);
        // The initial image is swapped only when the view starts checked and a checked drawable
        // exists; otherwise the src image stays.
        if (mSelectorDrawable != null && isChecked) {
            setImageDrawable(mSelectorDrawable);
        }
        a.recycle();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }


    public void setNormalDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public void setSelectDrawable(Drawable drawable) {
        mSelectorDrawable = drawable;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Leaves the flag as it is and only redraws from it: checked shows mSelectorDrawable and
     * unchecked shows mDrawable. If that drawable is null, the image is cleared.
     */
    @Override
    public void toggle() {
        if (isChecked()) {
            setImageDrawable(mSelectorDrawable);
        } else {
            setImageDrawable(mDrawable);
        }
    }

    /**
     * Stores the flag, then redraws; PopupWidth uses this to switch its buttons on and off.
     */
    public void toggle(boolean checked) {
        setChecked(checked);
        toggle();
    }
}

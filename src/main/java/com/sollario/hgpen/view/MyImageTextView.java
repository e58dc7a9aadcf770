/*
 * A LinearLayout that pairs one image with one single-line label. It reads the image, image size,
 * text, text style, gap and label side from XML attributes, then adds the two children. The label
 * side sets both the orientation and the child order, and the gap becomes the label's margin on
 * the side facing the image.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.hgpen.R;

/**
 * description: 自定义控件，方便方便给图片添加文字
 */
public class MyImageTextView extends LinearLayout {

    /**
     * The direction attribute is matched against these strings by equals, so case must match
     * exactly.
     */
    public class TextDirection{
        public static final String LEFT = "left";
        public static final String RIGHT = "right";
        public static final String TOP = "top";
        public static final String BOTTOM = "bottom";
    }

    private TextView mTextView;
    private ImageView mImageView;
    private Context mContext;
    public MyImageTextView(Context context) {
        this(context, null);
    }
    public MyImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public MyImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }
    private void initView(Context context,AttributeSet attrs) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // The padding is raw pixels, 15 on every side.
        setPadding(15, 15, 15, 15);
        mTextView =new TextView(context);
        mImageView =new ImageView(context);
        // With null attrs, as from the one-argument constructor, neither child is added and the
        // layout stays empty.
        if (attrs!=null){
            //获取属性（按 R.styleable.MyImageTextView 中的下标）
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.MyImageTextView);
            Drawable drawable = typedArray.getDrawable(1);
            float width = typedArray.getDimension(2, 0);
            float height = typedArray.getDimension(0, 0);
            String text = typedArray.getString(3);
            // When these attributes are absent, the text size falls back to 12sp and the gap to 10 px.
            float textSize = typedArray.getDimension(7, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            ColorStateList textColor = typedArray.getColorStateList(4);
            float interval = typedArray.getDimension(6, 10);
            String direction = typedArray.getString(5);
            typedArray.recycle();

            //设置mImageView
            LayoutParams layoutParams;
            // A fixed image size applies only when both dimensions are non-zero; for example,
            // width 48 and height 0 falls back to wrap_content on both axes.
            if (width!=0&&height!=0){
                layoutParams=new LayoutParams((int)width, (int)height);
            }else{
                layoutParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mImageView.setLayoutParams(layoutParams);
            if (drawable!=null){
                mImageView.setImageDrawable(drawable);
            }

            //设置mTextView
            mTextView.setText(text);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textColor != null) {
                mTextView.setTextColor(textColor);
            }
            mTextView.setSingleLine(true);
            // The label is one line, and anything past the width is cut with an ellipsis at the
            // end.
            mTextView.setEllipsize(TextUtils.TruncateAt.END);
            mTextView.setGravity(Gravity.FILL_VERTICAL);

            //根据指定方向设置布局
            layoutParams =new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // LEFT puts the text before the image in a row, with the gap as the text's right
            // margin.
            if (TextDirection.LEFT.equals(direction)){
                setOrientation(LinearLayout.HORIZONTAL);
                layoutParams.rightMargin=(int)interval;
                mTextView.setLayoutParams(layoutParams);
                addView(mTextView);
                addView(mImageView);
            }else if(TextDirection.RIGHT.equals(direction)){
                setOrientation(LinearLayout.HORIZONTAL);
                layoutParams.leftMargin=(int)interval;
                mTextView.setLayoutParams(layoutParams);
                addView(mImageView);
                addView(mTextView);
            }else if(TextDirection.TOP.equals(direction)){
                setOrientation(LinearLayout.VERTICAL);
                layoutParams.bottomMargin=(int)interval;
                mTextView.setLayoutParams(layoutParams);
                addView(mTextView);
                addView(mImageView);
            }else if(TextDirection.BOTTOM.equals(direction)){
                setOrientation(LinearLayout.VERTICAL);
                layoutParams.topMargin=(int)interval;
                mTextView.setLayoutParams(layoutParams);
                addView(mImageView);
                addView(mTextView);
            }else{
                setOrientation(LinearLayout.VERTICAL);
                layoutParams.topMargin=(int)interval;
                mTextView.setLayoutParams(layoutParams);
                addView(mImageView);
                addView(mTextView);
            }
        }
    }
}

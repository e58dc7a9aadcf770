/*
 * Shows a popup with the connected pen's name, the App.mDeviceAddress value and the battery level,
 * all read from static fields of App. It also offers a close control and a change-pen action. The
 * constructor inflates the layout, binds the views and fills them once, and updateData can be
 * called again later to refresh them from App. A change-pen tap goes to an optional
 * PopupDeviceInfoListener, and then the popup closes.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;

public class PopupDeviceInfo extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View view;
    private TextView tv_battery,tv_pen_name,tv_pen_free_memory,tv_change_pen;
    private RelativeLayout rl_close;
    private PopupDeviceInfoListener listener;
    public PopupDeviceInfo(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.popup_device_info,null);
        setContentView(view);
        // Being focusable and outside-touchable, with a non-null transparent background, lets a
        // tap outside the window or the back key close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);
        initView();
        // Must follow initView, because updateData writes into the TextViews that initView looks
        // up.
        updateData();
    }

    private void initView() {
        rl_close = view.findViewById(R.id.rl_close);

        tv_pen_name = view.findViewById(R.id.tv_pen_name);
        tv_pen_free_memory = view.findViewById(R.id.tv_pen_free_memory);
        tv_battery = view.findViewById(R.id.tv_battery);

        tv_change_pen = view.findViewById(R.id.tv_change_pen);

        rl_close.setOnClickListener(this);
        tv_change_pen.setOnClickListener(this);
    }

    public void updateData(){
        tv_pen_name.setText(App.mDeviceName);
        tv_pen_free_memory.setText(App.mDeviceAddress);
        // The battery value gets a percent sign appended, so a battery of 85 reads "85%".
        tv_battery.setText(App.mBattery +"%");
    }

    private String getPenFreeMemory(){
        String penFreeMemory = "0M";
        if(App.mFlash == 1){
            penFreeMemory =  (128 - (App.mUsedMem/100 * 128) ) + "M";
        }else {
            penFreeMemory = (8 - (App.mUsedMem/100 * 8) ) + "M";
            Log.d("TAg","App.mUsedMem: " + App.mUsedMem  + ",,111===" + ( (App.mUsedMem/100 * 8) ) + ",,222===" + (8 - (App.mUsedMem/100 * 8) ) );
        }
        return penFreeMemory;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_close:
                dismiss();
                break;
            case R.id.tv_change_pen:
                // The listener is optional; with none set, the tap only closes the popup.
                if(listener != null){
                    listener.clickChangePen();
                }
                dismiss();
                break;
        }
    }

    public interface PopupDeviceInfoListener{
        public void clickChangePen();
    }

    public void setListener(PopupDeviceInfoListener listener) {
        this.listener = listener;
    }
}

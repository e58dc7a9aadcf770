/*
 * Lists notes for the calendar screen: each row shows the title and a one-based page number, and
 * taps and long presses go to an OnAdapterClickListener with the position captured at bind time.
 * The backing list is kept by reference and replaced whole through setDatas, which redraws every
 * row. Like the home list, it has a delete/share popup, and a share chooser that exports the
 * note's text, its image, or a PDF built from that image to a fixed file under App.APP_FILE_PATH,
 * which ShareUtils then shares.
 */
package com.sollario.hgpen.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.PicSaveUtil;
import com.sollario.hgpen.util.ShareUtils;
import com.sollario.hgpen.view.PopupShare;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记日历页笔记列表适配器
 */
public class ZYNoteCalendarAdapter extends RecyclerView.Adapter<ZYNoteCalendarAdapter.InnerViewHolder> {

    /**
     * Final fields: the context and its Activity cast are fixed for the adapter's lifetime, so
     * construction fails with ClassCastException if the context is not an Activity.
     */
    private final Context mContext;
    private final Activity activity;
    private OnAdapterClickListener listener;
    /**
     * The constructor overwrites this default, so a null list passed in is kept; getItemCount
     * guards against it.
     */
    private List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();

    public ZYNoteCalendarAdapter(Context context, List<SearchContentResponse.SearchContentEntity> list) {
        mContext = context;
        activity = (Activity) mContext;
        mDatas = list;
    }

    /**
     * Stores the caller's list reference and redraws every row; edits to it afterwards need their
     * own notify call.
     */
    public void setDatas(List<SearchContentResponse.SearchContentEntity> list){
        mDatas = list;
        notifyDataSetChanged();
    }

    public void setListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_note_calendar, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InnerViewHolder holder, final int position) {
        // Only tv_title and tv_content are written while binding; the other views in the holder
        // keep their layout defaults.
        SearchContentResponse.SearchContentEntity entity = mDatas.get(position);

        if (!TextUtils.isEmpty(entity.getTitle())){
            holder.tv_title.setText(entity.getTitle());
        } else {
            holder.tv_title.setText("");
        }
        if (entity.getPageNum() != null){
            // The page number is stored from zero, so "0" shows as the page_number string followed
            // by 1; non-numeric text throws NumberFormatException.
            int pageNum = Integer.parseInt(entity.getPageNum()) + 1;
            holder.tv_content.setText(activity.getString(R.string.page_number) + pageNum);
        } else {
            holder.tv_content.setText("");
        }
        holder.item_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps here go straight to the listener, with no double-click check.
                if (listener != null) {
                    listener.onItemViewClicked(v,position);
                }
            }
        });
        holder.item_all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Consuming the long press stops the view from also treating the release as a
                // click, so the listener gets only one call.
                return true;
            }
        });
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_all;
        private TextView tv_week, tv_month_day, tv_title, tv_content;
        public InnerViewHolder(@NonNull View itemView) {
            super(itemView);
            item_all = itemView.findViewById(R.id.item_all);
            tv_week = itemView.findViewById(R.id.tv_week);
            tv_month_day = itemView.findViewById(R.id.tv_month_day);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    //笔记操作弹框
    private void showDealPopup(View view, int position){
        // Opens a focusable menu next to the row: delete dismisses it and reports the delete
        // TextView with the position, share dismisses it and opens the share chooser.
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view1 = LayoutInflater.from(activity).inflate(R.layout.popup_note_item_deal, null);
        TextView tv_delete = view1.findViewById(R.id.tv_delete);
        TextView tv_share = view1.findViewById(R.id.tv_share);

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null){
                    listener.onItemViewClicked(tv_delete,position);
                }
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showSharePopup(view,position);
            }
        });

        // 设置PopuWindow对象的View对象
        popupWindow.setContentView(view1);
        // 设置popupWindow可获得焦点
        popupWindow.setFocusable(true);
        // 设置popupWindow外部可点击
        popupWindow.setOutsideTouchable(true);
        // 获得view在屏幕上的坐标
        int[] location = new int[2];
        // Screen coordinates of the anchor are used as offsets with Gravity.TOP, so the menu is
        // placed from where the row sits on screen.
        view.getLocationOnScreen(location);
        // 显示弹出框
        popupWindow.showAtLocation(view, Gravity.TOP, location[0], location[1]);
    }

    //弹出分享弹框
    private void showSharePopup(View view, int position){
        // The listener callbacks read mDatas only when a choice is made, so they use the list
        // current at that moment.
        PopupShare popupShare = new PopupShare(activity);
        popupShare.setListener(new PopupShare.PopupShareListener() {
            @Override
            public void clickShareImage() {
                shareImage(position);
            }

            @Override
            public void clickShareText() {
                SearchContentResponse.SearchContentEntity entity = mDatas.get(position);
                String text = entity.getMessage();
                shareText(text);
            }

            @Override
            public void clickSharePdf() {
                sharePdf(position);
            }
        });

        popupShare.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    //分享文字
    private void shareText(String text){
        Log.d("TAG", "adapter===shareText: " + text);
        // Null or empty note text shows a toast and writes nothing.
        if (TextUtils.isEmpty(text)){
            Toast.makeText(activity, activity.getString(R.string.no_text_content), Toast.LENGTH_SHORT).show();
        }else{
            // Deleting before writing leaves only this note's text in the shared file, and each
            // text share reuses NoteText.txt.
            FileUtils.deleteFile(App.APP_FILE_PATH + "NoteText.txt");
            FileUtils.writeTxtToFile(text,App.APP_FILE_PATH,"NoteText.txt");
            String sharePath = App.APP_FILE_PATH + "NoteText.txt";
            ShareUtils.shareFile(activity, "Share Text", sharePath);
        }
    }

    //分享图片
    private void shareImage(int position){
        SearchContentResponse.SearchContentEntity entity = mDatas.get(position);
        String url = entity.getImage_url();
        // An empty image URL, or an image that cannot be saved, shows a toast instead of sharing.
        if (!TextUtils.isEmpty(url)){
            if (PicSaveUtil.savePic(url, mContext, 1002, "NoteImage.png")) {
                ShareUtils.shareImage(activity, "Share Image", App.APP_FILE_PATH + "NoteImage.png");
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.fail), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_image_tips), Toast.LENGTH_SHORT).show();
        }
    }

    //分享pdf
    private void sharePdf(int position){
        // The image URL is converted into a PDF at the fixed NotePDF.pdf path, which is then
        // shared as a file.
        String sharePath = App.APP_FILE_PATH + "NotePDF.pdf";
        SearchContentResponse.SearchContentEntity entity = mDatas.get(position);
        String url = entity.getImage_url();
        FileUtils.imageToPDF(url, sharePath);
        ShareUtils.shareFile(activity, "Share File", sharePath);
    }

    /**
     * Callback with one method for taps, taking the clicked view and position, and one for long
     * presses, taking only the index.
     */
    public interface OnItemViewClickListener {
        void onItemViewClicked(View view, int position);

        void onItemLongClick(int i);
    }
}

/*
 * Shows note entries in a RecyclerView, one row per SearchContentEntity, with the title, a
 * one-based page number and a date taken from the entry's add time. The list is held by reference
 * and swapped whole through setDatas, which redraws every row. Row taps and long presses go to an
 * OnAdapterClickListener along with the position captured at bind time. A popup path offers delete
 * and share: showDealPopup opens a small menu, its share item opens PopupShare, and each share
 * choice writes or converts the note to a fixed file under App.APP_FILE_PATH before handing it to
 * ShareUtils.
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
import com.sollario.hgpen.util.Timeutils;
import com.sollario.hgpen.view.PopupShare;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记列表适配器
 */
public class ZYHomeNoteListAdapter extends RecyclerView.Adapter<ZYHomeNoteListAdapter.InnerViewHolder> {

    private Context mContext;
    private Activity activity;
    private OnAdapterClickListener listener;
    /**
     * The empty default is replaced by whatever the constructor receives, so this may end up null;
     * getItemCount treats null as empty.
     */
    private List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();

    /**
     * The context is cast to Activity, so passing any non-Activity context throws
     * ClassCastException here.
     */
    public ZYHomeNoteListAdapter(Context context, List<SearchContentResponse.SearchContentEntity> list) {
        mContext = context;
        activity = (Activity) mContext;
        mDatas = list;
    }

    /**
     * Only the reference is stored, and every row is redrawn; later edits to the same list appear
     * only after another notify call.
     */
    public void setDatas(List<SearchContentResponse.SearchContentEntity> list){
        mDatas = list;
        notifyDataSetChanged();
    }

    /**
     * Click handlers read this field when a click happens, not when the row is bound, so a later
     * setListener also applies to rows already on screen.
     */
    public void setListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows instead of a NullPointerException.
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public ZYHomeNoteListAdapter.InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_note_list, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ZYHomeNoteListAdapter.InnerViewHolder holder, int position) {
        SearchContentResponse.SearchContentEntity entity = mDatas.get(position);
        // Only non-empty titles are written; otherwise the title is cleared.
        if (!TextUtils.isEmpty(entity.getTitle())) {
            holder.tv_title.setText(entity.getTitle());
        } else {
            holder.tv_title.setText("");
        }
        if (entity.getPageNum() != null) {
            // The stored page number is zero-based, so "4" is shown as the page_number string
            // followed by 5; a non-numeric value throws NumberFormatException.
            int number = Integer.parseInt(entity.getPageNum()) + 1;
            holder.tv_page_number.setText(mContext.getString(R.string.page_number) + number);
        } else {
            holder.tv_page_number.setText("");
        }
        if (entity.getAddtime() != null) {
            // Values shorter than 13 digits are treated as seconds and scaled to milliseconds,
            // e.g. 1234567890 becomes 1234567890000; 13 or more digits are taken as milliseconds
            // already.
            if (entity.getAddtime().length() < 13) {
                long time = Long.parseLong(entity.getAddtime()) * 1000;
                holder.tv_time.setText(Timeutils.millSecondsFormatDate(time, "yyyy.MM.dd "));
            } else {
                long time = Long.parseLong(entity.getAddtime());
                holder.tv_time.setText(Timeutils.millSecondsFormatDate(time, "yyyy.MM.dd "));
            }
        } else {
            holder.tv_time.setText("");
        }

        holder.item_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps must also pass Timeutils.isNotDoubleClick before reaching the listener;
                // long presses below have no such check.
                if (listener != null && Timeutils.isNotDoubleClick()) {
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
                // Returning true consumes the long press, so on release the view does not
                // also deliver a normal click to the handler above.
                return true;
            }
        });
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does no view searches.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_all;
        private TextView tv_title,tv_page_number,tv_time;
        public InnerViewHolder(@NonNull View itemView) {
            super(itemView);
            item_all = itemView.findViewById(R.id.item_all);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_page_number = itemView.findViewById(R.id.tv_page_number);
            tv_time = itemView.findViewById(R.id.tv_time);

        }
    }

    //笔记操作弹框
    private void showDealPopup(View view, int position){
        // Builds a focusable popup menu for one note: delete closes it and reports to the
        // listener, share closes it and opens the share chooser anchored on the same view.
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view1 = LayoutInflater.from(activity).inflate(R.layout.popup_note_item_deal, null);
        TextView tv_delete = view1.findViewById(R.id.tv_delete);
        TextView tv_share = view1.findViewById(R.id.tv_share);

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the listener runs, so it is already gone when the
                // listener acts.
                popupWindow.dismiss();
                if (listener != null){
                    // The delete TextView is passed as the clicked view, whereas row taps pass
                    // item_all.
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
        // The anchor's screen coordinates become the x and y offsets, so with Gravity.TOP the menu
        // is placed from the row's own on-screen position.
        view.getLocationOnScreen(location);
        // 显示弹出框
        popupWindow.showAtLocation(view, Gravity.TOP, location[0], location[1]);
    }

    //弹出分享弹框
    private void showSharePopup(View view, int position){
        // Each share choice reads mDatas at this position only when clicked, so it uses whatever
        // list is current at that moment.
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

        // The popup is centred on screen; the anchor view only supplies the window to attach to.
        popupShare.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    //分享文字
    private void shareText(String text){
        Log.d("TAG", "adapter===shareText: " + text);
        // Null or empty text ends in a toast and no file is written.
        if (TextUtils.isEmpty(text)){
            Toast.makeText(activity, activity.getString(R.string.no_text_content), Toast.LENGTH_SHORT).show();
        }else{
            // The old NoteText.txt is removed first so the file holds only this note's text; every
            // text share reuses the same file name.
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
        if (!TextUtils.isEmpty(url)){
            // The shared path is built from the same NoteImage.png name under App.APP_FILE_PATH
            // that was passed to savePic.
            if (PicSaveUtil.savePic(url, mContext, 1002, "NoteImage.png")) {
                ShareUtils.shareImage(activity, "Share Image", App.APP_FILE_PATH + "NoteImage.png");
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.fail), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_image_tips), Toast.LENGTH_SHORT).show();
        }
        Log.d("TAG", "adapter===shareImage: " + url);
    }

    //分享pdf
    private void sharePdf(int position){
        // The PDF is made from the note's image URL, not its text, and always goes to the same
        // NotePDF.pdf, replacing any earlier export of that name.
        String sharePath = App.APP_FILE_PATH + "NotePDF.pdf";
        SearchContentResponse.SearchContentEntity entity = mDatas.get(position);
        String url = entity.getImage_url();
        FileUtils.imageToPDF(url, sharePath);
        ShareUtils.shareFile(activity, "Share File", sharePath);
    }
}

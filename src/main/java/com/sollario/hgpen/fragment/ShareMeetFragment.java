/*
 * Runs a shared pen whiteboard for a room of users, as either the room creator or a participant.
 * On the creator, each pen dot from the EventBus is filtered and shifted, scaled to view
 * coordinates, drawn in the DrawView and stored per page. It is then buffered until its stroke
 * ends, and the stroke goes out as one Base64-wrapped "say" message over a WebSocket. Participants
 * rescale received strokes from the sender's board size and only draw them. The socket connects
 * and logs in on a background thread, pings every 30 s and reconnects on close. On exit the
 * creator can screenshot the board, upload it, record a room log and finish the activity.
 */
package com.sollario.hgpen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.common.collect.ArrayListMultimap;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.MessageDialog;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.Dot;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.SearchActivity;
import com.sollario.hgpen.activity.ZYMainNoteActivity;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BindEventBus;
import com.sollario.hgpen.bean.NormalResponse;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.PostDotListBean;
import com.sollario.hgpen.bean.ReceiveMsgContentBean;
import com.sollario.hgpen.bean.ShareReceiveMsg;
import com.sollario.hgpen.bean.UploadFileResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.surfaceview.DrawView;
import com.sollario.hgpen.surfaceview.NormalPen;
import com.sollario.hgpen.util.AppUtils;
import com.sollario.hgpen.util.Base64Utils;
import com.sollario.hgpen.util.BitmapUtils;
import com.sollario.hgpen.util.ColorUtil;
import com.sollario.hgpen.util.DotUtils;
import com.sollario.hgpen.util.Events;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.view.CenterDialog;
import com.sollario.hgpen.view.PopupColor;
import com.sollario.hgpen.view.PopupDeviceInfo;
import com.sollario.hgpen.view.PopupEraserWidth;
import com.sollario.hgpen.view.PopupListener;
import com.sollario.hgpen.view.PopupRecord;
import com.sollario.hgpen.view.PopupWidth;
import com.sollario.hgpen.websocket.JWebSocketClient;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 多人会议
 */
@BindEventBus
public class ShareMeetFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ShareMeetFragment";
    /**
     * Set true in onResume and false in onPause, so it tracks whether the fragment is in the
     * resumed state.
     */
    private boolean isActiveActivity;
    private DrawView mPenView;
    private RelativeLayout pen_layout;
    private ImageView iv_color;

    /**
     * Measured pixel size of the pen view, read once on its first global layout. It is used only
     * to size the screenshot bitmap; dot scaling asks mPenView for its own board size instead.
     */
    private int BG_WIDTH, BG_HEIGHT;
    private double A5_WIDTH, A5_HEIGHT;
    /**
     * Holds whichever width, color or eraser popup was opened last. Each show call replaces it,
     * and dismissPopup and onDestroy close only this one.
     */
    private PopupWindow popup;
    private PopupRecord popupRecord;
    private PopupDeviceInfo popupDeviceInfo;
    /**
     * Starts from the intent's page id extra (-1 when absent), then takes the PageID of every pen
     * dot processed.
     */
    private int gCurPageID = -1;
    private int gCurBookID = 100;
    /**
     * Color index 1-8 as understood by SetPenColor; default 1 is black.
     */
    private int gColor = 1;
    /**
     * Pen width index 1-4 chosen in the width popup; it is stamped into every PostDot the creator
     * records, and eraser sizes never overwrite it.
     */
    private int gWidth = 1;
    private LinearLayout ll_bottom, ll_tool_top_layout;
    private RelativeLayout rl_edit_top_layout;
    private ImageView iv_width, iv_clear, iv_back_hand_code_title_top;
    private ImageView iv_note_tool_share, iv_note_tool_collection, iv_note_tool_edit, iv_note_tool_clean, iv_note_tool_copy, iv_note_tool_play, iv_note_tool_mic, iv_pen_connect;

    private View layout_hand_code_title_top;
    private ZYMainNoteActivity activity;
    /**
     * Obtained lazily in onResume from the application context and dropped in onDestroy.
     */
    private PenCommAgent penCommAgent;
    private Switch swDrawStroke;
    private Switch swFilterAlgorithm;
    private List<PostDot> postDotAllList;


    private TextView tv_copy_room_num, tv_top_title;

    long currentTimeMillis = System.currentTimeMillis();
    //保存坐标值
    private float pointX;
    private float pointY;
    /**
     * Every raw Dot kept by saveData, grouped by PageID; cleanPage empties it.
     */
    private ArrayListMultimap<Integer, Dot> dot_number = ArrayListMultimap.create();
    /**
     * Maps each BookID seen to the single dot_number instance, so all book entries point to the
     * same multimap and see the same clears.
     */
    private HashMap<Integer, ArrayListMultimap> map = new HashMap<>();
    //画笔存储的对象集合
    private HashMap<Integer, PostDotListBean> allPageMap = new HashMap<>();
    //保存每页的数据
    private PostDotListBean postDotListBean = new PostDotListBean();
    //设置画笔
    private boolean isTypeDoodlePen = false;
    /**
     * Copied from the host activity in onAttach; it decides creator versus participant and which
     * room id the login messages carry.
     */
    private String where_from;
    /**
     * Read once when the fragment is constructed. It is the client_name on every outgoing message,
     * and it identifies this user's own login reply from the server.
     */
    private String userId = SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_ID);

    /**
     * 1000 * 30 = 30000 ms between heartbeat pings.
     */
    private static final long HEART_BEAT_RATE = 1000 * 30;
    /**
     * Created in initSocketClient. closeConnect sets it to null, after which sendMsg silently does
     * nothing and reconnectSocket skips its work.
     */
    public JWebSocketClient client;
    private Timer timer;
    private Dialog dialog;
    /**
     * Stays empty until the server's login reply for this userId arrives. After that it feeds the
     * title, clear messages, re-login after reconnect and the room log.
     */
    private String room_id = "";
    /**
     * True only when where_from equals Constants.from_share_creator. Creators draw from the pen
     * and broadcast; participants only render what the socket delivers.
     */
    private boolean isCreator;
    /**
     * Reused by showToast so a new message replaces the visible text instead of queueing another
     * toast.
     */
    private Toast mToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers a one-shot global layout listener so the pen view's real size can be read once
        // layout has run; before that its measured size is zero.
        View view = inflater.inflate(R.layout.fragment_share_meet, container, false);
        mPenView = view.findViewById(R.id.penview);
        mPenView.getViewTreeObserver().addOnGlobalLayoutListener(viewLayoutListener);
        ll_bottom = view.findViewById(R.id.ll_bottom);
        iv_width = view.findViewById(R.id.iv_width);
        iv_color = view.findViewById(R.id.iv_color);
        iv_clear = view.findViewById(R.id.iv_clear);
        pen_layout = view.findViewById(R.id.pen_layout);
        layout_hand_code_title_top = view.findViewById(R.id.layout_hand_code_title_top);
        iv_back_hand_code_title_top = view.findViewById(R.id.iv_back_hand_code_title_top);
        tv_top_title = view.findViewById(R.id.tv_top_title);
        iv_note_tool_copy = view.findViewById(R.id.iv_note_tool_copy);
        iv_note_tool_play = view.findViewById(R.id.iv_note_tool_play);
        iv_note_tool_mic = view.findViewById(R.id.iv_note_tool_mic);
        iv_note_tool_collection = view.findViewById(R.id.iv_note_tool_collection);
        iv_note_tool_share = view.findViewById(R.id.iv_note_tool_share);
        iv_note_tool_edit = view.findViewById(R.id.iv_note_tool_edit);
        iv_note_tool_clean = view.findViewById(R.id.iv_note_tool_clean);
        iv_pen_connect = view.findViewById(R.id.iv_pen_connect);

        tv_copy_room_num = view.findViewById(R.id.tv_copy_room_num);
        iv_back_hand_code_title_top.setOnClickListener(this);
        iv_note_tool_copy.setOnClickListener(this);
        iv_note_tool_play.setOnClickListener(this);
        iv_note_tool_mic.setOnClickListener(this);
        iv_note_tool_collection.setOnClickListener(this);
        iv_note_tool_share.setOnClickListener(this);
        iv_note_tool_edit.setOnClickListener(this);
        iv_note_tool_clean.setOnClickListener(this);
        iv_pen_connect.setOnClickListener(this);
        tv_copy_room_num.setOnClickListener(this);
        iv_width.setOnClickListener(this);
        iv_color.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        tv_top_title.setOnClickListener(this);
        ll_tool_top_layout = view.findViewById(R.id.ll_tool_top_layout);
        rl_edit_top_layout = view.findViewById(R.id.rl_edit_top_layout);

        // A long press copies only the bare room_id, while tapping tv_copy_room_num in onClick
        // copies the whole title text including the room-number label.
        tv_top_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppUtils.copyText(activity, room_id);
                // Returning false leaves the long press unconsumed, so the click that may follow
                // reaches onClick, which has no case for this view.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be ZYMainNoteActivity; any other host throws
        // ClassCastException here.
        activity = (ZYMainNoteActivity) context;
        where_from = activity.where_from;
        // isCreator must be settled here, before onActivityCreated runs initData, because initData
        // hides the tools based on it.
        if (Constants.from_share_creator.equals(where_from)) {
            isCreator = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field used by initData and the socket callbacks
        // is already bound.
        initData();
    }

    private void initData() {
        Log.d(TAG, "initData: ");
        // The socket is started first; its callbacks later touch tv_top_title and mPenView, which
        // onCreateView has already set.
        initSocketClient();
        EventBus.getDefault().register(this);
        gCurPageID = activity.getIntent().getIntExtra(Constants.EXTRA_KEY_PAGE_ID, -1);
        //画笔模式，写字或描边
        if (App.isDrawStoke) {
            mPenView.setPenMode(0);
        } else {
            mPenView.setPenMode(1);
        }
        // Participants lose the top tools, and the bottom bar becomes INVISIBLE rather than GONE,
        // so it keeps its space. Combined with receiveDot ignoring non-creators, they cannot draw
        // or change pen settings.
        if (!isCreator) {//参与者
            ll_tool_top_layout.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.INVISIBLE);
            ll_bottom.setEnabled(false);
        }
        initListener();
    }


    private void initListener() {
        // The observer is bound to this fragment's lifecycle, so LiveEventBus delivers only while
        // the fragment is active. Each PostDot's width is mapped back to the 1-11 index scale
        // before sendDot. For example, 2.5f becomes 4.0f, and a width not in the table, such as
        // 1.0f, is sent unchanged.
        LiveEventBus.get("refresh_hand_dot", PostDot.class)
                .observe(this, new Observer<PostDot>() {
                    @Override
                    public void onChanged(PostDot postDot) {
                        float oldWidth = getOldWidth(postDot.getPendWidth());
                        Log.e("shareMeet", "postDot oldWidth " + oldWidth + "postDot.getPendWidth()" + postDot.getPendWidth());
                        postDot.setPendWidth(oldWidth);
                        sendDot(postDot);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Back asks a creator whether to save the board and asks a participant to confirm leaving;
        // the other cases change pen settings or the device connection.
        switch (v.getId()) {
            case R.id.iv_back_hand_code_title_top:
                if (isCreator) {
                    showSaveDialog();
                } else {
                    showClosePageDialog();
                }

                break;
            case R.id.tv_copy_room_num://复制房间号
                String trim = tv_top_title.getText().toString();
                AppUtils.copyText(activity, trim);
                break;
            case R.id.iv_width:
                // Leaving eraser mode first replays the eraser strokes and restores the normal pen
                // mode. Without it, the width or color picked next would apply to the eraser.
                if (mIsEraser) {//橡皮状态下点击的
                    iv_clear.setSelected(false);
                    switchEraser(false);
                }
                showWidthPopup();
                break;
            case R.id.iv_color:
                if (mIsEraser) {
                    iv_clear.setSelected(false);
                    switchEraser(false);
                }
                showColorPopup();
                break;
            case R.id.iv_clear:
                // The button's selected state is the toggle: each tap flips it and enters or
                // leaves eraser mode to match.
                if (iv_clear.isSelected()) {
                    iv_clear.setSelected(false);
                    switchEraser(false);
                } else {
                    iv_clear.setSelected(true);
                    switchEraser(true);
                }
                break;
            case R.id.iv_note_tool_clean:
                //清屏
                showClearDialog();
                break;

            case R.id.iv_pen_connect:
                // When a pen is connected the tap shows its info popup; otherwise it opens the
                // device search screen.
                if (App.getInstance().isDeviceConnected()) {
                    showDeviceInfoPopup();
                } else {
                    activity.goToActivity(SearchActivity.class);
                }
                break;
        }
    }

    /**
     * Mirrors the iv_clear selected state; switchEraser sets it after the mode change.
     */
    private boolean mIsEraser;
    /**
     * Eraser size index 7-11, kept separately from gWidth so the eraser popup can mark the last
     * chosen size.
     */
    int gEraserIndex = 7;

    //是否是橡皮
    private void switchEraser(boolean isEraser) {
        // Eraser mode uses pen mode 2 with a transparent color and width 6. That width stays until
        // the user taps a size in the popup, even though the popup marks gEraserIndex.
        if (isEraser) {
            mPenView.setPenMode(2);
            mPenView.setPenColor(ColorUtil.int2Hex(Color.TRANSPARENT));
            mPenView.setPenWidth(6);
            showEraserWidthPopup();
        } else {
            outDoodleModeRefreshData();//设置新画笔，原有数据依然存在
        }
        mIsEraser = isEraser;
    }

    private void outDoodleModeRefreshData() {
        // Gathers the dots of every doodle path held by the NormalPen, which are the strokes drawn
        // while in mode 2. If mPen is not a NormalPen, the list stays empty and only the pen mode,
        // color and width are reset.
        List<PostDot> removeDotList = new ArrayList<>();
        if (mPenView.mPen instanceof NormalPen) {
            NormalPen normalPen = (NormalPen) mPenView.mPen;
            for (NormalPen.DrawPath drawPath : normalPen.getDoodlePathList()) {
                removeDotList.addAll(drawPath.dotList);
            }
            if (removeDotList.size() > 0) {
                // Eraser dots join the page's stored strokes so the page record matches what was
                // drawn, and they are filed under the current page id.
                postDotListBean.getPostDotPenList().addAll(removeDotList); //保存数据
                allPageMap.put(gCurPageID, postDotListBean);  //保存所有页数据
            }
            // The doodle paths are cleared after their dots are copied, so the same strokes are
            // not replayed again on a later exit from eraser mode.
            normalPen.clearDoodleData();
        }
        //画笔模式，写字或描边
        if (App.isDrawStoke) {
            mPenView.setPenMode(0);
        } else {
            mPenView.setPenMode(1);
        }

        // Replays the eraser dots in their original order as normal drawing, each with its own
        // color and width. Because sendDot sends only when it meets a type-2 dot, every replayed
        // stroke reaches participants as a whole once its up dot is passed.
        for (int i = 0; i < removeDotList.size(); i++) {
            PostDot postDot = removeDotList.get(i);
            mPenView.setPenColor(postDot.getLineHexColor());
            mPenView.setPenWidth(postDot.getPendWidth());
            mPenView.processDot(postDot.getDrawPointX(), postDot.getDrawPointY(), postDot.getDrawForce(),
                    postDot.getDrawType(), Color.parseColor(postDot.getLineHexColor()));
            //发送服务器
            Log.e("shareMeet", "outDoodleModeRefreshData postDot width " + postDot.getPendWidth());
            sendDot(postDot);
        }
        // The replay leaves the view with the last replayed dot's color and width, so the user's
        // current choice is restored afterwards.
        SetPenColor(gColor);
        mPenView.setPenWidth(gWidth);
    }

    private void showEraserWidthPopup() {
        // Creates a new popup on each call instead of reusing one, and stores it in popup so
        // popupListener's dismissPopup can close it.
        popup = new PopupEraserWidth(activity);
        PopupEraserWidth popupEraserWidth = (PopupEraserWidth) popup;
        popupEraserWidth.setListener(popupListener);
        ((PopupEraserWidth) popup).setSelectIndex(gEraserIndex);
        int popupWidth = ((PopupEraserWidth) popup).getPopupWidth();
        int popupHeight = ((PopupEraserWidth) popup).getPopupHeight();

        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);
        Log.d(TAG, "showPopup:location=" + location[0] + "," + location[1]
                + ",popupWidth=" + popupWidth + ",popupHeight=" + popupHeight);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the popup's top edge one popup height above the bottom bar. For example, a bar at
        // screen y=1800 with a 200 px popup shows it at y=1600, resting on the bar.
        popup.showAtLocation(ll_bottom, Gravity.TOP, location[0], location[1] - popupHeight);
    }


    /**
     * Both connection events re-read App's current state rather than trusting the event type, so
     * the icon always shows the latest known state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePenStatus(Events.DeviceConnected translate) {
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePenStatus(Events.DeviceDisconnected translate) {
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isActiveActivity = true;
        // The agent singleton is fetched once per fragment instance and kept until onDestroy.
        if (penCommAgent == null) {
            Log.i(TAG, "onResume penCommAgent==null");
            penCommAgent = PenCommAgent.GetInstance(activity.getApplication());
        }
        String deviceName = SharePreferencesUtils.getInstance().getStringValue(SPKey.LAST_CONNECTED_DEVICE_NAME);
        String deviceAddress = SharePreferencesUtils.getInstance().getStringValue(SPKey.LAST_CONNECTED_DEVICE_ADDRESS);
        Log.d(TAG, "ShareMeetFragment==onResume==deviceName: " + deviceName + ",,,deviceAddress: " + deviceAddress);
        // Reconnects to the last used pen only when none is connected and both the saved name and
        // address are non-empty.
        if (!App.getInstance().isDeviceConnected() && !deviceName.isEmpty() && !deviceAddress.isEmpty()) {
            activity.deviceConnect(deviceName, deviceAddress);
        }
        // The icon shows the state as of this call; later connect or disconnect events update it
        // through receivePenStatus.
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }
    }

    private boolean isDeviceDisconnect() {
        // Returns true after showing the go-connect dialog when no pen is connected, and false
        // otherwise.
        if (!App.getInstance().isDeviceConnected()) {
            showGoConnectDialog();
            return true;
        }
        return false;
    }

    /**
     * Guards measurePenView so BG_WIDTH and BG_HEIGHT keep the size from the first layout, even if
     * the view is later resized.
     */
    private boolean hasMeasured = false;

    private void measurePenView() {
        if (!hasMeasured) {
            hasMeasured = true;//只测量一次
            BG_WIDTH = mPenView.getMeasuredWidth();
            BG_HEIGHT = mPenView.getMeasuredHeight();
            Log.d(TAG, "measureImgView: BG_WIDTH=" + BG_WIDTH + ",BG_HEIGHT=" + BG_HEIGHT);
        }
    }


    /**
     * The listener removes itself after its first callback, so the measurement happens on the
     * first layout pass only.
     */
    private ViewTreeObserver.OnGlobalLayoutListener viewLayoutListener = new ViewTreeObserver
            .OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            measurePenView();
            //测量完后不再监听
            mPenView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };


    /**
     * Priority 1 makes this handler run before lower-priority MAIN-thread subscribers to the same
     * event. Only the creator turns pen dots into strokes; a participant's own pen input is
     * ignored here.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void receiveDot(Events.ReceiveDot event) {
        if (isCreator) {
            Log.i(TAG, "---receiveDot---" + event);
            processDots(event.dot);
        }
    }

    /**
     * Summary:处理Dot数据，首先保存至相应列表，在draw()中绘制
     */
    private void processDots(Dot dot) {
        processEachDot(dot);
    }

    /**
     * Summary:处理每个Dot,筛选出BookID,PageID符合规则的dot
     */
    private void processEachDot(Dot dot) {

        // Dots with negative force or no type are dropped before anything is drawn, stored or
        // sent.
        if (dot.force < 0 || dot.type == null) {

            return;
        }
        int dotBookId = dot.BookID;
        int dotPageId = dot.PageID;

        // Negative book or page ids are rejected, so every stored dot has usable keys for
        // dot_number and allPageMap.
        if (dotPageId < 0 || dotBookId < 0) {
            return;
        }
        //大小看板dot区域处理
        if (dot.SectionID == 2 && dot.OwnerID == 200) {//小共享白板   ownerId=200
            // The bounds are strict, so a dot exactly on an edge is dropped. The dot is shifted in
            // place, so the stored Dot keeps the shifted values. For example, x=500, y=100 lies in
            // the first window and becomes x=95, y=80, while x=100, y=300 falls in the second and
            // becomes x=100, y=100. Dots in this section outside both windows are discarded; dots
            // from any other section or owner pass through unshifted.
            if (dot.x > 405 && dot.y > 20 && dot.x < 615 && dot.y < 175) {
                Log.d(TAG, "processEachDot: 小尺寸板");
                dot.x -= 405;
                dot.y -= 20;
            } else if (dot.x > 0 && dot.y > 200 && dot.x < 260 && dot.y < 390) {
                Log.d(TAG, "processEachDot: 大尺寸板");
                dot.x += 0;
                dot.y -= 200;
            } else {//只做小和大白板
                Log.d(TAG, "processEachDot: return");
                return;
            }
        }

        // The page id is taken from the dot itself, so pen input moves the fragment to whatever
        // page the pen is writing on.
        savePointData(dot, dotBookId, dotPageId);
    }

    /**
     * Summary:计算PointX, PointY保存Dot
     *
     * @param dot     接收到的点对象
     * @param dotBook bookID
     * @param dotPage pageID
     */
    private void savePointData(Dot dot, int dotBook, int dotPage) {
        // The integer and fractional parts of each raw coordinate are joined into one float. Both
        // joined coordinates are then passed through DotUtils.getPoint with the view's board width
        // to get drawing positions.
        float dotPointX = DotUtils.joiningTogether(dot.x, dot.fx);
        float dotPointY = DotUtils.joiningTogether(dot.y, dot.fy);
        pointX = DotUtils.getPoint(dotPointX, mPenView.getBG_WIDTH());
        pointY = DotUtils.getPoint(dotPointY, mPenView.getBG_WIDTH());
        Log.e("NULL_W_H", "BG_WIDTH " + mPenView.getBG_WIDTH() + " -BG_HEIGHT-- "
                + mPenView.getBG_HEIGHT() + "pointX " + pointX + " pointY " + pointY
                + " x " + dotPointX + " y " + dotPointY);
        // savePostData draws and broadcasts the dot with the current pen settings, then saveData
        // keeps the raw Dot. Both run for every accepted dot.
        savePostData(dot, pointX, pointY);
        saveData(dot, gColor, gWidth);
    }

    /**
     * Hex form of the current pen color, black until SetPenColor changes it. It is copied into
     * every new PostDot, so a color change affects only dots recorded afterwards.
     */
    String postDotColor = ColorUtil.int2Hex(Color.BLACK);

    /**
     * Summary:保存Dot对象,用于后期上传数据
     *
     * @param dot    接收到的点对象
     * @param pointX 处理过后的x点坐标
     * @param pointY 处理过后的y点坐标
     */
    private void savePostData(Dot dot, float pointX, float pointY) {
        // Each dot is drawn locally, appended to the page's stroke list and passed to sendDot.
        // Local drawing and the broadcast therefore use the same color, width and coordinates.
        PostDot postDot = new PostDot();
        postDot.setDrawPointX(pointX);
        postDot.setDrawPointY(pointY);
        postDot.setPendWidth(gWidth);
        postDot.setLineHexColor(postDotColor);
        postDot.setTimelong(System.currentTimeMillis());
        postDot.setDrawForce(dot.force);
        // Pen-down, move and up become draw types 0, 1 and 2, the codes that sendDot and the
        // receivers' processDot expect.
        if (dot.type == Dot.DotType.PEN_DOWN) {
            postDot.setDrawType(0);
        } else if (dot.type == Dot.DotType.PEN_MOVE) {
            postDot.setDrawType(1);
        } else if (dot.type == Dot.DotType.PEN_UP) {
            postDot.setDrawType(2);
        }
        //画到本地view使用
        mPenView.setPenColor(postDot.getLineHexColor());
        mPenView.setPenWidth(postDot.getPendWidth());
        mPenView.processDot(postDot.getDrawPointX(), postDot.getDrawPointY(),
                postDot.getDrawForce(), postDot.getDrawType(), Color.parseColor(postDot.getLineHexColor()));
        postDotListBean.getPostDotPenList().add(postDot); //保存数据
        gCurPageID = dot.PageID; //页码改变
        allPageMap.put(gCurPageID, postDotListBean); //保存所有页数据
        Log.e("shareMeet", "savePostData postDot width " + postDot.getPendWidth());
        //发送服务器
        sendDot(postDot);
    }

    /**
     * 待发送的dots
     */
    List<PostDot> sendDotList = new ArrayList<>();

    // TYPE 0==>DOWN  1==>MOVE   2==>UP
    public void sendDot(PostDot postDot) {
        // Builds strokes in sendDotList: down and move dots are buffered, and an up dot completes
        // the stroke. The whole buffer then goes out as one message and is cleared. For example, a
        // down, five moves and an up produce one message with seven dots. Gson serializes the list
        // inside sendContentMsg before clear runs, so the message keeps its dots. Dots of any
        // other type are neither buffered nor sent. The buffer is shared by pen input,
        // LiveEventBus dots and eraser replay.
        if (postDot.getDrawType() == 0) { // 0==>DOWN
            sendDotList.add(postDot);
        } else if (postDot.getDrawType() == 1) { // 1==>MOVE
            sendDotList.add(postDot);
        } else if (postDot.getDrawType() == 2) {//  2==>UP
            sendDotList.add(postDot);
            sendContentMsg(sendDotList);
            sendDotList.clear();
        }
    }

    /**
     * Summary:
     * map = {book1: dot_number1, book2: dot_number1, book3: dot_number2, ...}
     * dot_number = {page1: dot1, page2: dot2, page3: dot3, ...}
     */
    private void saveData(Dot dot, int color, int width) {
        // Files the raw dot under its PageID in dot_number, then points map at dot_number for the
        // dot's BookID. The color and width arguments are not read.
        gCurPageID = dot.PageID;
        dot_number.put(dot.PageID, dot);
        if (dot.BookID != gCurBookID) {
            map.put(dot.BookID, dot_number);
        } else {
            map.put(dot.BookID, dot_number);
        }
    }

    private void showWidthPopup() {
        // Each call builds a fresh popup marked with the current color and width index.
        popup = new PopupWidth(activity);
        PopupWidth popupWidth = (PopupWidth) popup;
        popupWidth.setListener(popupListener);
        ((PopupWidth) popup).setSelectColor(gColor);
        ((PopupWidth) popup).setSelectIndex(gWidth);
        int popupWidth1 = ((PopupWidth) popup).getPopupWidth();
        int popupHeight = ((PopupWidth) popup).getPopupHeight();

        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);
        Log.d(TAG, "showPopup:location=" + location[0] + "," + location[1]
                + ",popupWidth=" + popupWidth1 + ",popupHeight=" + popupHeight);
        // Below API 24 the popup wraps its content, takes focus and is anchored 105 px above the
        // bottom of the screen. From API 24 it is placed directly above the bottom bar, as in
        // showEraserWidthPopup.
        if (Build.VERSION.SDK_INT < 24) {
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//宽度自适应
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//高度自适应
            popup.setFocusable(true);
            popup.showAtLocation(ll_bottom, Gravity.BOTTOM, 0, 105);
        } else {
            popup.showAtLocation(ll_bottom, Gravity.TOP, location[0],
                    location[1] - popupHeight);
        }
    }


    private void showColorPopup() {
        // Built fresh on each call and marked with the current color index, then positioned the
        // same way as the width popup.
        popup = new PopupColor(activity);
        PopupColor popupColor = (PopupColor) popup;
        popupColor.setListener(popupListener);
        ((PopupColor) popup).setSelectIndex(gColor);
        int popupWidth = ((PopupColor) popup).getPopupWidth();
        int popupHeight = ((PopupColor) popup).getPopupHeight();
        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);
        if (Build.VERSION.SDK_INT < 24) {
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//宽度自适应
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//高度自适应
            popup.setFocusable(true);
            popup.showAtLocation(ll_bottom, Gravity.BOTTOM, 0, 105);
        } else {
            popup.showAtLocation(ll_bottom, Gravity.TOP, location[0],
                    location[1] - popupHeight);
        }
    }


    /**
     * One listener serves the width, color and eraser popups and dispatches on the id of the
     * tapped item. Every branch closes the popup afterwards.
     */
    PopupListener popupListener = new PopupListener() {
        @Override
        public void click(int i) {
            switch (i) {
                case R.id.iv_width_1: {//笔宽度
                    // A width pick takes effect on the view at once and is also stored in gWidth,
                    // so later PostDots and the post-eraser restore use it.
                    gWidth = 1;
                    mPenView.setPenWidth(gWidth);
                    dismissPopup();
                    break;
                }
                case R.id.iv_width_2: {
                    gWidth = 2;
                    mPenView.setPenWidth(gWidth);
                    dismissPopup();
                    break;
                }
                case R.id.iv_width_3: {
                    gWidth = 3;
                    mPenView.setPenWidth(gWidth);
                    dismissPopup();
                    break;
                }
                case R.id.iv_width_4: {
                    gWidth = 4;
                    mPenView.setPenWidth(gWidth);
                    dismissPopup();
                    break;
                }

                case R.id.iv_color_black: {
                    // Color picks go through SetPenColor, which updates postDotColor, the toolbar
                    // icon and the view together.
                    gColor = 1;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                }
                case R.id.iv_color_red: {

                    gColor = 2;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                }
                case R.id.iv_color_blue: {
                    gColor = 3;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                }
                case R.id.iv_color_green: {
                    gColor = 4;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                }
                case R.id.iv_color_yellow: {
                    gColor = 5;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                }
                case R.id.iv_color_orange: {
                    gColor = 6;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                }
                case R.id.iv_color_purple: {
                    gColor = 7;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                }
                case R.id.iv_color_pink: {
                    gColor = 8;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                }

                case R.id.iv_eraser_1: {//橡皮粗细  7-11
                    // Eraser sizes set the view width directly and only update gEraserIndex, so
                    // gWidth is untouched and is restored when eraser mode ends.
                    gEraserIndex = 7;
                    mPenView.setPenWidth(gEraserIndex);
                    dismissPopup();
                    break;
                }
                case R.id.iv_eraser_2: {
                    gEraserIndex = 8;
                    mPenView.setPenWidth(gEraserIndex);
                    dismissPopup();
                    break;
                }
                case R.id.iv_eraser_3: {
                    gEraserIndex = 9;
                    mPenView.setPenWidth(gEraserIndex);
                    dismissPopup();
                    break;
                }
                case R.id.iv_eraser_4: {
                    gEraserIndex = 10;
                    mPenView.setPenWidth(gEraserIndex);
                    dismissPopup();
                    break;
                }
                case R.id.iv_eraser_5: {
                    gEraserIndex = 11;
                    mPenView.setPenWidth(gEraserIndex);
                    dismissPopup();
                    break;
                }
            }
        }
    };

    private void showClearDialog() {
        // The dialog field is shared with showGoConnectDialog; each call creates it only once and
        // then replaces its content view and button handlers.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.customDialog);
        }
        View viewDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_clear, null);
        TextView tv_cancel = viewDialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = viewDialog.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The board is cleared locally first and then the clear message is broadcast.
                // Participants clear when it arrives; the creator ignores clear messages from the
                // socket.
                dialog.dismiss();
                cleanPage();
                sendClearMsg();
            }
        });
        dialog.setContentView(viewDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //清空页面
    private void cleanPage() {
        // mPenView is null after onDestroy, hence the check. Only dot_number and the current
        // stroke lists are emptied; entries in allPageMap and map remain, though map's entries
        // share the emptied dot_number.
        if (mPenView != null) {
            mPenView.reset();
        }
        dot_number.clear();
        postDotListBean.getPostDotPenList().clear();
        postDotListBean.getPostDotHandList().clear();
    }

    private void showGoConnectDialog() {
        // Reuses the same Dialog instance as the clear dialog, with this layout and its own
        // handlers swapped in.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.customDialog);
        }
        View viewDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_go_connect, null);
        TextView tv_cancel = viewDialog.findViewById(R.id.cancel);
        TextView tv_ok = viewDialog.findViewById(R.id.connect);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before SearchActivity is started, so it is not left showing
                // when the user returns.
                dialog.dismiss();
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            }
        });
        dialog.setContentView(viewDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDeviceInfoPopup() {
        // The popup is created once and then reused, but its listener is set again on every show.
        // Changing pens disconnects the current device before opening the search screen.
        if (popupDeviceInfo == null) {
            popupDeviceInfo = new PopupDeviceInfo(activity);
        }
        popupDeviceInfo.setListener(new PopupDeviceInfo.PopupDeviceInfoListener() {
            @Override
            public void clickChangePen() {
                App.getInstance().deviceDisConnect();
                activity.goToActivity(SearchActivity.class);
            }
        });
        popupDeviceInfo.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    private void showToast(String string) {
        // Reusing one Toast means rapid messages replace each other's text instead of stacking up.
        if (mToast == null) {
            mToast = Toast.makeText(activity, string, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(string);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void showToastSync(String str) {
        // Meant for a thread that has no Looper; Looper.prepare throws if the thread already has
        // one, so this cannot be called from the main thread. Looper.loop does not return until
        // that looper quits, so the calling thread stays inside it after the toast shows.
        Looper.prepare();
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
        Looper.loop();
    }

    //设置笔的颜色
    public void SetPenColor(int nColor) {
        // Maps color indexes 1-8 to a color, a toolbar icon and the view's pen color. Any other
        // value leaves all three unchanged.
        switch (nColor) {
            case 1://黑色
                postDotColor = ColorUtil.int2Hex(Color.BLACK);
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_bk);
                mPenView.setPenColor(postDotColor);
                break;
            case 2:
                postDotColor = ColorUtil.int2Hex(Color.RED);//笔颜色
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_r);
                mPenView.setPenColor(postDotColor);
                break;
            case 3:
                postDotColor = ColorUtil.int2Hex(Color.BLUE);//笔颜色
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_bl);
                mPenView.setPenColor(postDotColor);
                break;
            case 4:
                postDotColor = ColorUtil.int2Hex(Color.GREEN);//笔颜色
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_g);
                mPenView.setPenColor(postDotColor);
                break;
            case 5://黄色
                postDotColor = ColorUtil.int2Hex(Color.rgb(254, 208, 47));//笔颜色
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_y);
                mPenView.setPenColor(postDotColor);
                break;
            case 6://橙色
                postDotColor = ColorUtil.int2Hex(Color.rgb(255, 143, 33));//笔颜色
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_o);
                mPenView.setPenColor(postDotColor);
                break;
            case 7://紫色
                postDotColor = ColorUtil.int2Hex(Color.rgb(145, 75, 140));//笔颜色
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_pu);
                mPenView.setPenColor(postDotColor);
                break;
            case 8://粉色
                postDotColor = ColorUtil.int2Hex(Color.rgb(216, 141, 156));//笔颜色
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_pi);
                mPenView.setPenColor(postDotColor);
                break;

        }
    }


    private void dismissPopup() {
        // Closes only the popup currently in the field, and only if it is still showing, so
        // calling it twice has no effect.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void initSocketClient() {
        Log.d(TAG, "===initSocketClient===");
        // The address comes from ApiConfig.SOCKET_URL; URI.create throws IllegalArgumentException
        // if it is malformed.
        URI uri = URI.create(com.sollario.hgpen.api.ApiConfig.SOCKET_URL);
        // The anonymous subclass supplies the socket callbacks. They run on the socket library's
        // own threads, so message handling is moved to the UI thread before touching views.
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(final String message) {
                Log.i(TAG, "WebSocketService收到的消息：" + message);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gson returns null for an empty message, which the null check below
                        // skips. Only five message types are acted on, and all others are ignored.
                        ShareReceiveMsg shareReceiveMsg = new Gson().fromJson(message, ShareReceiveMsg.class);
                        if (shareReceiveMsg != null) {
                            //登录成功
                            if ("login".equals(shareReceiveMsg.getType()) && userId.equals(shareReceiveMsg.getClient_name())) {
                                room_id = shareReceiveMsg.getRoom_id();
                                tv_top_title.setText(getString(R.string.room_number) + ": " + room_id);
                                //房间解散的广播
                            } else if ("logout".equals(shareReceiveMsg.getType()) && "1".equals(shareReceiveMsg.getIs_owner())) {//logout
                                showMeetEndDialog(getString(R.string.the_share_has_ended));
                            } else if ("login_fail".equals(shareReceiveMsg.getType())) {
                                showMeetEndDialog(getString(R.string.the_share_does_not_exist));
                                //设置清空
                            } else if ("clear".equals(shareReceiveMsg.getType()) && !isCreator) {//clear 清屏
                                //清空操作
                                cleanPage();
                                //接收数据的解析
                            } else if ("say".equals(shareReceiveMsg.getType()) && !isCreator) {//say
                                //点阵数据显示
                                ReceiveMsgContentBean contentBean = new Gson().fromJson(Base64Utils.decodeWord(shareReceiveMsg.getContent()), ReceiveMsgContentBean.class);
                                if (contentBean != null) {
                                    Log.d(TAG, "==contentBean.getDotList().size===" + contentBean.getDotList().size());
                                    List<PostDot> dotList = contentBean.getDotList();

                                    String wSender = contentBean.getPhonew();
                                    String hSender = contentBean.getPhoneh();
                                    // If the message lacks either sender dimension, the whole
                                    // stroke is skipped, because the dots cannot be mapped onto
                                    // this board.
                                    if (!TextUtils.isEmpty(wSender) && !TextUtils.isEmpty(hSender)) {
                                        // Scaled from the sender's board to this one and drawn, whatever the two sizes
                                            for (int i = 0; i < dotList.size(); i++) {
                                                PostDot postDot = dotList.get(i);
                                                float drawPointX = postDot.getDrawPointX();
                                                float drawPointY = postDot.getDrawPointY();
                                                // X is rescaled from the sender's width to this
                                                // view's board width, and Y from the sender's height
                                                // to this view's board height, before drawing.
                                                float screenPoint = DotUtils.getScreenPoint(drawPointX, Double.parseDouble(wSender), mPenView.getBG_WIDTH());
                                                float screenPoint1 = DotUtils.getScreenPoint(drawPointY, Double.parseDouble(hSender), mPenView.getBG_HEIGHT());
                                                postDot.setDrawPointX(screenPoint);
                                                postDot.setDrawPointY(screenPoint1);
                                                postDot.setPendWidth(postDot.getPendWidth());
                                                //处理显示数据
                                                mPenView.setPenColor(postDot.getLineHexColor());
                                                mPenView.setPenWidth(postDot.getPendWidth());
                                                mPenView.processDot(postDot.getDrawPointX(), postDot.getDrawPointY(),
                                                        postDot.getDrawForce(), postDot.getDrawType(), Color.parseColor(postDot.getLineHexColor()));
                                            }
                                            Log.d(TAG, "==接收==dotList===" + new Gson().toJson(dotList).toString());
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.i(TAG, "WebSocket 连接成功");
                // Runs on every successful open, including after a reconnect. startHeartbeat
                // cancels any previous timer, so pings never double up.
                startHeartbeat();
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.e("TAG", "onClose() 连接断开_reason：" + reason);
                // Every close, whether remote or local, starts a reconnect attempt on a new
                // thread.
                reconnectSocket();
            }

            @Override
            public void onError(Exception ex) {
                // Errors are only logged here; recovery depends on onClose being called.
                Log.e("TAG", "onError() 连接出错：");
                ex.printStackTrace();
            }
        };
        // Called last, after client is assigned, because the connect thread uses that field.
        connectSocket();
    }

    /**
     * {
     * "type" : "say",
     * "to_client_id" : "all",
     * "to_client_name" : "所有人",
     * "client_name" : userId,
     * "content" : Base64编码的点阵数据
     * }
     */
    //发送点阵数据
    public void sendContentMsg(List<PostDot> dotList) {
        // The sender's own board size travels with the dots so each receiver can rescale them to
        // its board. Both sizes are sent as strings, and the receiver parses them with
        // Double.parseDouble.
        HashMap<String, Object> contentMap = new HashMap<>();

        int sWidth = mPenView.getBG_WIDTH();
        int sHeight = mPenView.getBG_HEIGHT();
        contentMap.put("phonew", String.valueOf(sWidth));
        contentMap.put("phoneh", String.valueOf(sHeight));
        contentMap.put("dotList", dotList);
        String toJson = new Gson().toJson(contentMap);
        // The inner JSON is Base64-encoded and placed as a string in the outer "say" message,
        // addressed to all clients in the room.
        String content = Base64Utils.encodeWord(toJson);
        //发送消息
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("type", "say");
        messageMap.put("to_client_id", "all");
        messageMap.put("client_name", userId);
        messageMap.put("to_client_name", "所有人");
        messageMap.put("content", content);

        String toJson1 = new Gson().toJson(messageMap);
        sendMsg(toJson1);
    }

    ///清屏的发送
    public void sendClearMsg() {
        // Carries room_id and the owner flag but no content; participants react to the type alone.
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("type", "clear");
        messageMap.put("is_owner", "1");
        messageMap.put("client_name", userId);
        messageMap.put("room_id", room_id);
        String content = new Gson().toJson(messageMap);
        sendMsg(content);
    }

    //连接socket
    private void connectSocket() {
        // connectBlocking waits for the handshake, so it runs off the UI thread. A failed connect
        // does nothing further, since onClose handles retries.
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean flag = client.connectBlocking();
                    if (flag) {
                        //连接成功，登录
                        HashMap<String, String> messageMap = new HashMap<>();
                        messageMap.put("type", "login");
                        messageMap.put("client_name", userId);//创建者自己
                        if (Constants.from_share_creator.equals(where_from)) {//共享创建者
                            // A creator asks for a new room from the last six digits of the
                            // current milliseconds; a value ending in ...4321098 gives "321098".
                            // This local variable shadows the field, and the field is set only
                            // from the server's login reply.
                            String room_id = String.valueOf(System.currentTimeMillis());
                            messageMap.put("room_id", room_id.substring(room_id.length() - 6));
                            messageMap.put("is_owner", "1");//房主
                        } else if (Constants.from_share_join.equals(where_from)) {//加入共享
                            // A joiner uses the shared Constants.join_meet_room_id. For any other
                            // where_from value the login carries no room id.
                            messageMap.put("room_id", Constants.join_meet_room_id);
                        }
                        String json = new Gson().toJson(messageMap);
                        sendMsg(json);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //重新连接socket   连接关闭时调用此方法
    private void reconnectSocket() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "开启重连");
                    // onClose runs before the library marks the connection closed, so one that
                    // is still closing is reconnected too.
                    if (client != null && !client.isOpen()) {
                        // After reconnecting, the creator logs back into the server-assigned
                        // room_id rather than asking for a new room, so participants stay in the
                        // same room.
                        if (client.reconnectBlocking()) {
                            //重连成功，重新登录
                            HashMap<String, String> messageMap = new HashMap<>();
                            messageMap.put("type", "login");
                            messageMap.put("client_name", userId);
                            if (Constants.from_share_creator.equals(where_from)) {//共享创建者
                                messageMap.put("room_id", room_id);
                                messageMap.put("is_owner", "1");//房主
                            } else if (Constants.from_share_join.equals(where_from)) {//加入共享
                                messageMap.put("room_id", Constants.join_meet_room_id);
                            }
                            sendMsg(new Gson().toJson(messageMap));
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    //  发送消息
    public void sendMsg(String msg) {
        // Does nothing once closeConnect has cleared client. A send on a connection that is not
        // open throws; the exception is caught and logged, so that message is dropped.
        if (null != client) {
            Log.i(TAG, "发送的消息：" + msg);
            try {
                client.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 断开连接
     */
    public void closeConnect() {
        // client is set to null in finally even if close throws, so later sends and reconnects
        // skip it.
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    private void showMeetEndDialog(String title) {
        // These DialogSettings values are static library settings, so they also apply to later
        // dialogs from the same library. The dialog cannot be dismissed except through its OK
        // button, which finishes the activity.
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.cancelable = false;
        MessageDialog.show(activity, title, "")
                .setButtonOrientation(LinearLayout.VERTICAL)
                .setOkButton(getString(R.string.confirm), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        activity.finish();
                        return false;
                    }
                });
    }

    private void showClosePageDialog() {
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        // Cancel only closes the dialog; OK finishes the activity, which leads to onDestroy
        // closing the socket.
        MessageDialog.show(activity, getString(R.string.sure_to_exit_sharing_tips), "")
                .setCancelButton(getString(R.string.cancel), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                })
                .setButtonOrientation(LinearLayout.HORIZONTAL)
                .setOkButton(getString(R.string.confirm), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        activity.finish();
                        return true;
                    }
                });

    }

    Bitmap mScreenBitmap = null;

    /**
     * 截屏保存并上传
     */
    public void screenshot(SurfaceView view) {
        // The bitmap takes the size measured once at first layout. From API 24, PixelCopy reads
        // the SurfaceView's pixels, and the Handler created on the calling thread receives the
        // callback. A failed copy is only logged, and no upload follows.
        mScreenBitmap = Bitmap.createBitmap(BG_WIDTH, BG_HEIGHT, Bitmap.Config.ARGB_8888);
        if (Build.VERSION.SDK_INT >= 24) {
            PixelCopy.request(view, mScreenBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int i) {
                    if (i == PixelCopy.SUCCESS) {
                        Log.i("TAG", "===screenshot===SUCCESS ");
                        File file1 = BitmapUtils.viewSaveToFile(mScreenBitmap, App.APP_FILE_PATH, "NoteImage.png");
                        uploadImageFile(file1);
                    } else {
                        Log.i("TAG", "===screenshot===FAILED");
                    }
                }
            }, new Handler());

        } else {
            // Below API 24 the bitmap comes from AppUtils.createViewBitmap instead. Both branches
            // write to the same NoteImage.png in App.APP_FILE_PATH, replacing any earlier file.
            mScreenBitmap = AppUtils.createViewBitmap(mPenView);
            //保存截图
            File file = BitmapUtils.viewSaveToFile(mScreenBitmap, App.APP_FILE_PATH, "NoteImage.png");
            uploadImageFile(file);
        }

    }

    String screenshotUrl = "";

    //接口：上传图片   type=image   base64_img
    private void uploadImageFile(File file) {
        // The image is sent inline as a PNG data URI built from the saved file's Base64 text.
        String fileToBase64 = "data:image/png;base64," + Base64Utils.fileToBase64(file.getAbsolutePath());


        HashMap<String, String> params = new HashMap<>();
        params.put("base64_img", fileToBase64);
        params.put("type", "image");

        Api.configForm("/api/index/base64Img", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                UploadFileResponse normalResponse = new Gson().fromJson(res, UploadFileResponse.class);
                // Only a response code of "200" continues to addRoomLog with the returned image
                // path; any other reply, or a request failure, reports failure and closes the
                // screen.
                if (normalResponse != null && "200".equals(normalResponse.getCode())) {
                    screenshotUrl = normalResponse.getData().getImg_path();
                    addRoomLog(screenshotUrl);
                } else {
                    Log.d("TAG", "===uploadScreenshotFile===fail: " + (normalResponse != null ? normalResponse.getMsg() : null));
                    saveFailed();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("TAG", "uploadScreenshotFile===onFailure: " + e.getMessage());
                saveFailed();
            }
        });
    }

    //接口：保存房间记录
    private void addRoomLog(String img_url) {

        // The room id serves as both the record's id and its title.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("room_id", room_id);//房间号
        paramsMap.put("img_url", img_url);
        paramsMap.put("title", room_id);


        Api.configForm("/api/index/addRoomLog", paramsMap).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                // The result is handled on the UI thread. The activity finishes whether the server
                // accepted the log or not; only the toast text differs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalResponse normalResponse = new Gson().fromJson(res, NormalResponse.class);
                        if (normalResponse != null && "200".equals(normalResponse.getCode())) {
                            showToast(getString(R.string.save_success));
                        } else {
                            showToast(getString(R.string.save_fail));
                        }
                        activity.finish();
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                saveFailed();
            }
        });
    }

    /** Says the save failed and closes the screen, on the UI thread. */
    private void saveFailed() {
        // Runs the toast and finish on the UI thread, because it is reached from network
        // callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(R.string.save_fail));
                activity.finish();
            }
        });
    }

    //退出时是否保存的弹窗
    private void showSaveDialog() {
        // Offers save, leave without saving, or cancel. Save starts the screenshot and upload
        // chain, and that chain finishes the activity when it completes or fails.
        CenterDialog dialog = new CenterDialog(activity, R.style.customDialog);
        dialog.setCenterStr1(getString(R.string.exit_share_meet_tips));
        dialog.setOnMoreOnclickListener(getString(R.string.save), new CenterDialog.onMoreOnclickListener() {
            @Override
            public void onMoreClick() {
                screenshot(mPenView);
                dialog.dismiss();
            }
        });
        dialog.setOnCenterOnclickListener(getString(R.string.no_save), new CenterDialog.onCenterOnclickListener() {
            @Override
            public void onCenterClick() {
                activity.finish();
                dialog.dismiss();
            }
        });
        dialog.setOnNoOnclickListener(getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The mode is set after show.
        dialog.setDialogMode("MORE_CHECK");
    }

    /**
     * 开启定时器 发送ping给服务器
     */
    private void startHeartbeat() {
        // Any earlier timer is cancelled first, so repeated opens leave only one ping schedule
        // running.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Pings run on the Timer's thread, the first one at once and then every
                // HEART_BEAT_RATE milliseconds, and only while the socket is open.
                if (client != null && client.isOpen()) {
                    if (client.isOpen()) {
                        HashMap<String, String> shareReceiveMsg = new HashMap<>();
                        shareReceiveMsg.put("type", "ping");
                        String toJson = new Gson().toJson(shareReceiveMsg);
                        sendMsg(toJson);
                    }
                }
            }
        }, 0, HEART_BEAT_RATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        isActiveActivity = false;
    }

    /**
     * Teardown order: stop the ping timer, close any popup or dialog, unregister from EventBus,
     * drop stored stroke data and the pen view, then close the socket. Any close it triggers also
     * calls onClose.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (penCommAgent != null) {
            penCommAgent = null;
        }
        EventBus.getDefault().unregister(this);
        postDotListBean = null;
        mPenView = null;
        map.clear();
        closeConnect();
    }

    /**
     * 把旧的Dot数据转换成新的宽度
     */
    private float getNewWidths(float newWidths) {
        // Converts width indexes into drawing widths; the float is truncated first, so 2.7 is
        // treated as 2 and becomes 1.5. Pen sizes map 2→1.5, 3→2.0, 4→2.5 and eraser sizes 7→4,
        // 8→11, 9→18, 10→25, 11→32. Any other value, such as 1, is returned unchanged.
        switch ((int) newWidths) {//笔迹粗细
            case 2:
                newWidths = 1.5f;
                break;
            case 3:
                newWidths = 2.0f;
                break;
            case 4:
                newWidths = 2.5f;
                break;

            case 7://橡皮粗细
                newWidths = 4;
                break;
            case 8:
                newWidths = 11f;
                break;
            case 9:
                newWidths = 18f;
                break;
            case 10:
                newWidths = 25f;
                break;
            case 11:
                newWidths = 32f;
                break;
        }
        return newWidths;
    }

    //把新的散点数据转换成旧的模式
    private float getOldWidth(float newWidth) {
        // Reverses getNewWidths by exact float comparison. For example, 18f becomes 9f and 1.5f
        // becomes 2.0f, so getOldWidth(getNewWidths(w)) gives back w for 1-4 and 7-11. An input of
        // 4 is treated as the render width 4 and comes back as index 7, not as pen width 4.
        if (newWidth == 1.5f) {
            newWidth = 2.0f;
        } else if (newWidth == 2.0f) {
            newWidth = 3f;
        } else if (newWidth == 2.5f) {
            newWidth = 4.0f;
        } else if (newWidth == 4) {
            newWidth = 7f;
        } else if (newWidth == 11f) {
            newWidth = 8f;
        } else if (newWidth == 18f) {
            newWidth = 9f;
        } else if (newWidth == 25f) {
            newWidth = 10f;
        } else if (newWidth == 32f) {
            newWidth = 11f;
        }
        return newWidth;
    }
}

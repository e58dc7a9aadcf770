/*
 * Shows the signed-in user's note pages for one notebook and opens them, or a new blank page, in
 * ZYMainNoteActivity. It also hosts the navigation drawer, the pen-connection controls and the
 * shared-meeting entry points. At start, initView either downloads the synced database (first
 * login only) or calls loadData directly. The book id and page list then come back through
 * LiveEventBus keys, which set bookID, fill mDatas and compute newPageID. Pen events arrive
 * through @Subscribe methods on the main thread: each dot is grouped by page in allPageMap, and
 * when the transfer reports it has finished, every page is saved through PageLocalModel. Renames
 * and deletes change both the local model and the adapter list, and a delete from the long-press
 * dialog then uploads the local database.
 */
package com.sollario.hgpen.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.squareup.picasso.Picasso;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.pen.PenUtils;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYHomeNoteListAdapter;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.base.BindEventBus;
import com.sollario.hgpen.bean.AddBookResponse;
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.bean.GetBooksResponse;
import com.sollario.hgpen.bean.NormalResponse;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.PostDotListBean;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.listener.NotDoubleClickListener;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.manager.CallbackManage;
import com.sollario.hgpen.manager.UpdateSynchronizeManage;
import com.sollario.hgpen.model.AudioLocalModel;
import com.sollario.hgpen.model.BookLocalModel;
import com.sollario.hgpen.model.PageLocalModel;
import com.sollario.hgpen.util.ColorUtil;
import com.sollario.hgpen.util.DotUtils;
import com.sollario.hgpen.util.Events;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.OnMyNavigationItemSelectedListener;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.util.Timeutils;
import com.sollario.hgpen.view.CenterDialog;
import com.sollario.hgpen.view.CircleTransform;
import com.sollario.hgpen.view.PopupDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class ZYHomeActivity extends BaseActivity {
    public static final int RC_CAMERA_AND_LOCATION = 1;
    /**
     * Self-reference assigned in initView and used as the Context for dialogs and the local
     * models; it is null until initView has run.
     */
    ZYHomeActivity activity;

    private NavigationView navigation_view;
    private DrawerLayout drawerLayout;
    private ImageView iv_menu, iv_pen_connect, iv_new_page;
    private LinearLayout ll_search;
    private LinearLayout ll_menu_header;
    private ImageView iv_head;
    private TextView tv_name;
    /**
     * Read from shared preferences when the activity is constructed, and read again on
     * refresh_user_info and refresh_local_pages. Several paths call getUid() on it without a null
     * check, so they assume a user is logged in.
     */
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();//用户信息

    private ZYHomeNoteListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * List behind the adapter. Most paths change it in place, but searchContent replaces the
     * reference with the server list and then hands it to the adapter through setDatas.
     */
    private List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();
    /**
     * Window size in pixels, taken in initView. Width scales both axes of incoming pen dots, and
     * is stored on saved offline notes as phonew.
     */
    private int width, height;


    /***
     * 空界面
     */
    private View rl_welcome_tips, line_title;
    /**
     * Local data access for books, pages and audio. Their results mostly come back through the
     * LiveEventBus observers registered in initData.
     */
    private BookLocalModel bookLocalModel;
    private PageLocalModel pageLocalModel;
    private AudioLocalModel audioLocalModel;
    /**
     * Dialog for the shared-meeting menu, created on first use. Its content view is inflated again
     * on every show.
     */
    private Dialog dialog;


    /**
     * new page id
     */
    private int newPageID = 0;
    /**
     * book id
     */
    private int bookID = -1;

    private double PAPER_WIDTH;//pt
    private double PAPER_HEIGHT;//pt

    /**
     * Set to true in initView so the first onResume does not reload pages, because loadData
     * already does that. Every later resume reloads the page list.
     */
    private boolean firstRun;//点阵笔相关
    /**
     * Read once, when the activity is constructed.
     */
    public boolean isAutoGetOfflineData = SharePreferencesUtils.getInstance().getBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA);

    /**
     * Scratch reference to the page bean that the current dot is appended to. It is reassigned
     * from allPageMap on every dot.
     */
    private PostDotListBean mPostDotListBean = new PostDotListBean();
    /**
     * Offline strokes grouped by the pen's PageID, one PostDotListBean per page. It is filled by
     * processOfflineDot, then emptied after every page has been saved.
     */
    private HashMap<Integer, PostDotListBean> allPageMap = new HashMap<>();
    /**
     * Obtained in the first onResume and kept, so offline events that arrive while another screen
     * is on top can use it.
     */
    private PenCommAgent penCommAgent;
    /**
     * True between onResume and onPause.
     */
    private boolean isActiveActivity;
    private PopupDeviceInfo popupDeviceInfo;

    /**
     * Transfer flags, all three set together whenever an offline transfer is requested.
     */
    private boolean endOffline;
    private boolean startOffline;
    private boolean showProgress;

    /**
     * Created on the thread that constructs the activity, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler = new Handler();

    //    总界面初始化
    @Override
    protected void initView() {
        // Raw window size. It is used for dot scaling and for the phone size recorded on saved
        // notes.
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        activity = this;
        firstRun = true;
        ll_search = findViewById(R.id.ll_search);
        rl_welcome_tips = findViewById(R.id.rl_welcome_tips);
        line_title = findViewById(R.id.line_title);
        iv_pen_connect = findViewById(R.id.iv_pen_connect);
        iv_new_page = findViewById(R.id.iv_new_page);

        // The adapter is created before the local models so that any early LiveEventBus result
        // finds the list ready.
        initRecycleView();
        //获取本地笔记页面
        bookLocalModel = new BookLocalModel();
        pageLocalModel = new PageLocalModel();
        audioLocalModel = new AudioLocalModel();
        checkBitMap();

        // Must run before initUserData, which writes into tv_name and iv_head, and those views are
        // looked up in initMenu.
        initMenu();
        //如果是第一次登陆 同步最新数据
        if (SharePreferencesUtils.getInstance().getBooleanValue(SPKey.USER_FIRST_LOGIN)) {
            hideLoadingDialog();
            //清除首次登录标记
            SharePreferencesUtils.getInstance().putBooleanValue(SPKey.USER_FIRST_LOGIN, false);
            //获取用户同步过来的sql数据库
            UpdateSynchronizeManage.downLoadSQL(userInfoEntity.getUid(), new CallbackManage.Callback() {
                @Override
                public void onFinish(Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.synchronization_success));
                            // The database is initialised only after the download finishes, and
                            // the user header and book load follow. Local queries therefore run
                            // after the sync has completed.
                            App.initDataBase(false);//创建数据库
                            initUserData();
                            loadData();
                        }
                    });

                }

                @Override
                public void onFail(Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.synchronization_fail));
                            initUserData();
                            loadData();
                        }
                    });
                }
            });
        } else {
            // Every later launch skips the download and goes straight to the header and the
            // delayed book load.
            initUserData();
            loadData();
        }
    }

    /***
     * 适配首页控件占比
     */
    @SuppressLint("ResourceType")
    private void checkBitMap() {
        // Reads the current size of iv_new_page, converts width and then height through the
        // FileUtils helpers (height is derived using the new width), and writes both back into the
        // layout params.
        int ivW = iv_new_page.getWidth();
        ivW = FileUtils.getNewWidth(activity, ivW);
        int ivH = iv_new_page.getHeight();
        ivH = FileUtils.getNewHeight(activity, ivH, ivW);
        ViewGroup.LayoutParams lp = iv_new_page.getLayoutParams();
        lp.width = ivW;
        lp.height = ivH;
        iv_new_page.setLayoutParams(lp);
    }


    /***
     * 获取数据 延迟0.1秒
     */
    private void loadData() {
        // Defers the book lookup by 100 ms. The book id is not returned here; it arrives later on
        // LOCAL_BOOK_ID_RESULT.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLocalBook();//本地获取笔记本id
            }
        }, 100);
    }


    /***
     * 列表初始化
     */
    private void initRecycleView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turns off the RecyclerView's own nested scrolling so the list scrolls together with its
        // parent layout.
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter = new ZYHomeNoteListAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {
                int id = view.getId();
                // Only taps on the whole-row view open a page; clicks reported for any other child
                // view are ignored.
                if (id == R.id.item_all) {
                    // The loading dialog stays up until onPause hides it when the note screen
                    // covers this one. An entry with a null page number starts nothing.
                    Intent intent = new Intent(ZYHomeActivity.this, ZYMainNoteActivity.class);
                    if (mDatas.get(position).getPageNum() != null) {
                        showLoadingDialog(activity, "");
                        // Page numbers are stored as strings, so parseInt throws
                        // NumberFormatException if one is not numeric.
                        int pageId = Integer.parseInt(mDatas.get(position).getPageNum());
                        intent.putExtra(Constants.EXTRA_KEY_PAGE_ID, pageId);
                        // bookID comes from the LOCAL_BOOK_ID_RESULT observer and stays -1 until
                        // that result arrives.
                        intent.putExtra(Constants.EXTRA_KEY_BOOK_ID, bookID);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {
                //长按编辑
                showEditDialog(position);
            }
        });
    }

    // 长按更多
    private void showEditDialog(int position) {
        // Long-press dialog with three actions. Each listener captures the position, so the list
        // must not change while the dialog is open.
        CenterDialog dialog = new CenterDialog(activity, R.style.customDialog);
        dialog.setOnTitleOnclickListener(getResources().getString(R.string.rename), new CenterDialog.onTitleOnclickListener() {
            @Override
            public void onTitleClick() {
                showInputDialog(position);
                dialog.dismiss();
            }
        });
        dialog.setOnCenterOnclickListener(getResources().getString(R.string.delete), new CenterDialog.onCenterOnclickListener() {
            @Override
            public void onCenterClick() {
                // Delete order: remove the entry from local storage, then from the in-memory list,
                // then refresh visibility and the adapter, and finally push the local database.
                SearchContentResponse.SearchContentEntity searchContent = mDatas.get(position);
                Log.e("delete", "searchContent " + searchContent.toString());
                // 如果本地页面存在删除
                pageLocalModel.deleteLocalNoteById(searchContent);
                // 从当前 list 中删除
                mDatas.remove(position);
                // Deleting the only entry gives a size of 0, which brings back the welcome tips
                // and hides the title and list.
                checkDataIsNull(mDatas.size());
                mAdapter.setDatas(mDatas);
                mAdapter.notifyDataSetChanged();
                // Pushes the local database after the delete so the synced copy no longer has the
                // page.
                uploadLocalData();
                dialog.dismiss();
            }
        });
        dialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setDialogMode("CHECK");
    }

    // 更新合并本地数据
    private void uploadLocalData() {
        // Nothing is uploaded when no user is stored.
        if (userInfoEntity != null) {
            UpdateSynchronizeManage.uploadLocalSQL(userInfoEntity.getUid(), new CallbackManage.Callback() {
                @Override
                public void onFinish(Object data) {
                    // A null or empty result from the first stage stops the chain without any
                    // toast.
                    if (data == null || data.equals("")) {
                        return;
                    }
                    //上传txt
                    UpdateSynchronizeManage.updateTxt((String) data, userInfoEntity.getUid() + ".txt",
                            new CallbackManage.Callback() {
                                @Override
                                public void onFinish(Object data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(getResources().getString(R.string.synchronization_success));
                                        }
                                    });
                                }

                                @Override
                                public void onFail(Object data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(getResources().getString(R.string.synchronization_fail));
                                        }
                                    });
                                }
                            });
                }

                @Override
                public void onFail(Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(R.string.synchronization_fail));
                        }
                    });
                }
            });

        }
    }

    /**
     * 输入框对话框
     */
    private void showInputDialog(int position) {
        CenterDialog dialog = new CenterDialog(activity, R.style.customDialog);
        dialog.setCenterStr1(getResources().getString(R.string.rename));
        dialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.setOnSureOnclickListener(getResources().getString(R.string.confirm), new CenterDialog.onSureOnclickListener() {
            @Override
            public void onSureClick(String message) {
                // The entry is changed in place, saved through the page model, and written back to
                // the same index. Only the title changes.
                SearchContentResponse.SearchContentEntity localnote = mDatas.get(position);
                // 修改标题
                localnote.setTitle(message);
                pageLocalModel.updateLocalNote(localnote);
                // 修改数据
                mDatas.set(position, localnote);

                mAdapter.setDatas(mDatas);
                mAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setDialogMode("INPUT");
    }

    /**
     * 底部删除菜单
     *
     * @param position
     */
    private void showDeleteDialong(int position) {
        // Single-item bottom menu, so any tap deletes the entry at the captured position. Unlike
        // the long-press dialog, this path does not call uploadLocalData.
        String[] items = {getResources().getString(R.string.delete)};

        // DialogSettings.style is a static setting, so the iOS style also applies to later dialogs
        // from the same library.
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        BottomMenu menu = BottomMenu.show(this, items, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                SearchContentResponse.SearchContentEntity searchContent = mDatas.get(position);
                Log.e("delete", "searchContent " + searchContent.toString());
                // 如果本地页面存在删除
                pageLocalModel.deleteLocalNoteById(searchContent);
                // 从当前 list 中删除
                mDatas.remove(position);
                checkDataIsNull(mDatas.size());
                mAdapter.setDatas(mDatas);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Delete text in red, cancel text in blue, both taken from colour resources.
        menu.setMenuTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.color_F34440)));
        menu.setCancelButtonTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.color_4189EF))).setCancelButtonText(getResources().getString(R.string.cancel));
    }

    /***
     * 数据逻辑实现
     */
    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        //获取手机分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Stores the display size in static fields on Constants, where code outside this activity
        // can read it.
        Constants.screenWidth = dm.widthPixels;//宽
        Constants.screenHeight = dm.heightPixels;//高
        Log.e(" TAG", "==screenWidth==" + Constants.screenWidth + ",,,screenHeight==" + Constants.screenHeight);

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivity(ZYSearchActivity.class);
            }
        });

        // 配对笔
        iv_pen_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A connected pen opens the device info popup; otherwise the pen search screen
                // opens.
                if (App.getInstance().isDeviceConnected()) {
                    //show popup
                    showDeviceInfoPopup();
                } else {
                    //跳转配笔界面搜索设备
                    goToSearchActivity();
                }
            }
        });

        iv_new_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constants.BACKSTAGE_BOOK_ID is set by the book-id observer below (and by
                // getBooks/addBook). Until a book exists, tapping here only shows the initialising
                // toast.
                if (Constants.BACKSTAGE_BOOK_ID.isEmpty()) {
                    showToast(getString(R.string.initializing_tips));
                } else {
                    gotoZYMainNoteActivity();
                }
            }
        });

        // Every observer is bound to this activity's lifecycle, so LiveEventBus delivers events
        // only while the activity is active and drops the observers when it is destroyed.
        LiveEventBus
                .get("refresh_user_info", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String string) {
                        userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();
                        initUserData();
                    }
                });

        // 获取本地笔记本id
        // 获取不到 直接创建一本
        LiveEventBus
                .get("LOCAL_BOOK_ID_RESULT", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String bookId) {
                        // A real id such as "12" sets the static and local book ids, is stored in
                        // preferences and starts the page load. A null id or "0" asks
                        // BookLocalModel to add a default book for the user instead.
                        // Integer.valueOf throws on a non-numeric id.
                        if (bookId != null && !bookId.equals("0")) {
                            Constants.BACKSTAGE_BOOK_ID = bookId;
                            bookID = Integer.valueOf(bookId);
                            // 存储笔记id
                            SharePreferencesUtils.getInstance().putStringValue(Constants.EXTRA_KEY_BOOK_ID, bookId);
                            // 获取 页面列表
                            pageLocalModel.loadLocalNote(activity, userInfoEntity.getUid());
                        } else {
                            //添加默认本地笔记本
                            bookLocalModel.addDefultBook(userInfoEntity.getUid());
                        }
                    }
                });

        //刷新数据
        LiveEventBus
                .get("refresh_local_pages", Serializable.class)
                .observe(this, new Observer<Serializable>() {
                    @Override
                    public void onChanged(Serializable localNotes) {
                        // Unchecked cast: the payload must be a List of SearchContentEntity, and a
                        // null payload fails at size() below.
                        List<SearchContentResponse.SearchContentEntity> searchList = (List<SearchContentResponse.SearchContentEntity>) localNotes;
                        userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();
                        // 更新界面
                        Log.e("save", " 刷新 REFRESH_LOCAL_PAGES-- " + searchList.size());
                        long timeMillis = System.currentTimeMillis();
                        // The list is shown first; the next free page number is then computed from
                        // the same list.
                        updatePageUi(searchList);
                        Log.i("save", "加载耗时 updatePageUi ：" + (System.currentTimeMillis() - timeMillis) + " ms");
                        // 获取新页面ID号
                        getNewPageID(searchList);
                    }
                });

        LiveEventBus
                .get("DELETE_LOCAL_AUDIOS", Serializable.class)
                .observe(this, new Observer<Serializable>() {
                    @Override
                    public void onChanged(Serializable audios) {
                        // For each audio entry, only the local file at getVideo_url() is deleted;
                        // nothing else is touched here.
                        if (audios != null) {
                            List<GetAudioListResp.AudioEntity> audioList = (List<GetAudioListResp.AudioEntity>) audios;
                            for (GetAudioListResp.AudioEntity audio : audioList) {
                                FileUtils.deleteFile(audio.getVideo_url());

                                Log.e("delete", "删除本地文件  " + audio.getVideo_url());
                            }
                        }
                    }
                });
    }

    /**
     * 判空赋值
     */
    public void checkDataIsNull(int listsize) {
        // With data, the welcome tips are GONE and take no space. Without data, the title and list
        // become INVISIBLE, which keeps their layout space while the tips show.
        if (listsize > 0) {
            rl_welcome_tips.setVisibility(View.GONE);
            line_title.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            rl_welcome_tips.setVisibility(View.VISIBLE);
            line_title.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载本地 activity更新条数
     */
    private void updatePageUi(List<SearchContentResponse.SearchContentEntity> searchList) {
        Log.i("save", " 加载本地 activity更新条数" + searchList.size());
        // Updates visibility from the incoming size, replaces the list contents in place and
        // redraws every row.
        checkDataIsNull(searchList.size());
        mDatas.clear();
        mDatas.addAll(searchList);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 跳转到笔记页面
     */
    private void gotoZYMainNoteActivity() {
        // Page numbers run from 0 to 63 (64 pages). A larger newPageID shows the limit toast
        // instead of opening the editor.
        if (newPageID > 63) {
            showToast(getString(R.string.notes_has_max_number_tips));
            return;
        }
        Log.e("824", "无则新增 -- bookId " + bookID + " -- newPageNum " + newPageID);
        Intent intent = new Intent(ZYHomeActivity.this, ZYMainNoteActivity.class);
        //传递页面id
        intent.putExtra(Constants.EXTRA_KEY_PAGE_ID, newPageID);
        //传递册id
        intent.putExtra(Constants.EXTRA_KEY_BOOK_ID, bookID);
        startActivity(intent);
    }


    /**
     * gotoSearchActivity
     */
    private void goToSearchActivity() {
        // Request code 10. onActivityResult reacts only to this code paired with result code 11.
        Intent intent = new Intent(ZYHomeActivity.this, SearchActivity.class);
        startActivityForResult(intent, 10);
    }

    /**
     * 初始化菜单栏
     */
    private void initMenu() {
        navigation_view = findViewById(R.id.navigation_view);
        // The drawer header is the first header view. ll_menu_header may be missing from it, which
        // is why it is null-checked below.
        View headerView = navigation_view.getHeaderView(0);
        ll_menu_header = headerView.findViewById(R.id.ll_menu_header);
        iv_head = headerView.findViewById(R.id.iv_head);
        tv_name = headerView.findViewById(R.id.tv_name);

        drawerLayout = findViewById(R.id.drawer_home);
        iv_menu = findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                drawerLayout.openDrawer(navigation_view);
            }
        });
        // Items are matched by comparing titles with localized strings, so menu titles must equal
        // these resources exactly. Every selection returns true, including titles that match
        // nothing.
        navigation_view.setNavigationItemSelectedListener(new OnMyNavigationItemSelectedListener() {
            @Override
            public boolean onmNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.getTitle().equals(getString(R.string.notebook))) {
                    drawerLayout.closeDrawer(navigation_view);
                    goToActivity(ZYNoteHistoryActivity.class);
                } else if (menuItem.getTitle().equals(getString(R.string.collection))) {
                    drawerLayout.closeDrawer(navigation_view);
                    goToActivity(ZYCollectListActivity.class);
                } else if (menuItem.getTitle().equals(getString(R.string.course))) {
                    drawerLayout.closeDrawer(navigation_view);
                    goToActivity(ZYCalendarActivity.class);
                } else if (menuItem.getTitle().equals(getString(R.string.tab))) {
                    drawerLayout.closeDrawer(navigation_view);
                    // The tag screen receives the same newPageID and bookID that the new-page
                    // button would use.
                    Intent intent = new Intent(ZYHomeActivity.this, ZYTagActivity.class);
                    intent.putExtra(Constants.EXTRA_KEY_PAGE_ID, newPageID);
                    intent.putExtra(Constants.EXTRA_KEY_BOOK_ID, bookID);
                    startActivity(intent);

                } else if (menuItem.getTitle().equals(getString(R.string.shared_meeting))) {
                    drawerLayout.closeDrawer(navigation_view);
                    showShareMeetingDialog();
                } else if (menuItem.getTitle().equals(getString(R.string.lxsj))) {
                    drawerLayout.closeDrawer(navigation_view);
                    goToActivity(ZYOfflineActivity.class);
                } else if (menuItem.getTitle().equals(getString(R.string.setting))) {
                    drawerLayout.closeDrawer(navigation_view);
                    goToActivity(ZYSettingActivity.class);
                }
                return true;
            }
        });

        if (null != ll_menu_header) {
            ll_menu_header.setOnClickListener(new NotDoubleClickListener() {
                @Override
                public void onNotDoubleClick(View v) {
                    goToActivity(ZYUserInfoActivity.class);
                }
            });
        }

        LiveEventBus
                .get("DOWNLOAD_SUCCESS_RESULT", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String pageNum) {
                    }
                });
    }

    /**
     * 初始化用户数据
     */
    private void initUserData() {
        // The name and avatar are applied only when present, so a missing value leaves what the
        // view already shows. When the avatar fails to load, Picasso shows the default head icon,
        // and the image is cropped by CircleTransform.
        Log.d("TAG", "==initUserData===userInfoEntity.getAvatar()===" + (userInfoEntity != null ? userInfoEntity.getAvatar() : null));
        if (userInfoEntity != null && userInfoEntity.getName() != null) {
            tv_name.setText(userInfoEntity.getName());
        }
        if (userInfoEntity != null && userInfoEntity.getAvatar() != null && !userInfoEntity.getAvatar().isEmpty()) {
            Picasso.with(this)
                    .load(userInfoEntity.getAvatar())
                    .transform(new CircleTransform())
                    .error(R.mipmap.head_normal_icon)
                    .into(iv_head);
        }
    }

    /**
     * 点阵笔相关
     **************************************************************************************
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePenStatus(Events.DeviceConnected deviceConnected) {
        // Both handlers ask App for the current state instead of trusting the event type, so the
        // icon always matches the real connection even if events arrive out of order.
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
            // With auto-fetch on, the pen is asked for its offline data count; receiveOfflineNumber
            // then starts the transfer.
            if (SharePreferencesUtils.getInstance().getBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA)) {
                penCommAgent.getPenOfflineDataList();
            }
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePenStatus(Events.DeviceDisconnected deviceDisconnected) {
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, " 主界面   onResume");
        isActiveActivity = true;
        getToken();//获取token
        if (null == penCommAgent) {
            penCommAgent = PenCommAgent.GetInstance(getApplication());
        }
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }

        String deviceName = SharePreferencesUtils.getInstance().getStringValue(SPKey.LAST_CONNECTED_DEVICE_NAME);
        String deviceAddress = SharePreferencesUtils.getInstance().getStringValue(SPKey.LAST_CONNECTED_DEVICE_ADDRESS);
        Log.d("TAG", "ZYHomeActivity==onResume==deviceName: " + deviceName + ",,,deviceAddress: " + deviceAddress);
        // Reconnects automatically when no pen is connected and both the saved name and address
        // are non-empty. getStringValue must return non-null here, because isEmpty() is called on
        // the result.
        if (!App.getInstance().isDeviceConnected() && !deviceName.isEmpty() && !deviceAddress.isEmpty()) {
            //如果蓝牙没有链接，上次链接记忆不为空，则自动重连
            deviceConnect(deviceName, deviceAddress);
        }

        // Every resume except the first reloads the page list, which picks up notes changed on
        // other screens.
        if (!firstRun) {
            pageLocalModel.loadLocalNote(activity, userInfoEntity.getUid());
        }
        firstRun = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOfflineNumber(Events.ReceiveOffline receiveOffline) {
        Log.e("offline", "离线数据 总量" + receiveOffline.offlineNum);
        // Only a positive count starts a transfer; zero does nothing.
        if (receiveOffline.offlineNum > 0) {
            getOfflineData();
        }
    }

    /**
     * Sets the transfer flags and the static PenUtils.isReqOfflineData, asks the pen to send its
     * stored data, and shows a loading dialog. The dialog is hidden when progress reports that the
     * transfer finished, or in onPause.
     */
    private void getOfflineData() {
        startOffline = true;
        endOffline = false;
        showProgress = true;
        PenUtils.isReqOfflineData = true;
        penCommAgent.ReqOfflineDataTransfer(true);
        showLoadingDialog(activity,getString(R.string.loading));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveOfflineStrokes(Events.ReceiveDot event) {
        //得到点阵
        final Dot dot = event.dot;
        // Only events whose flag b is false are converted and stored; any other event is dropped
        // here.
        boolean isOffline = event.b;
        if (!isOffline) {
            processOfflineDot(dot);
            Log.e("offline", "离线数据 " + dot.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOfflineProgress(Events.ReceiveOfflineProgress receiveOfflineProgress) {
        // Progress events that are not finished are ignored. On finish, every buffered page is
        // saved first; only then are the buffers cleared and the pen told to remove its stored
        // data.
        if (receiveOfflineProgress.finished) {
            Log.d(TAG, "offline  " + "离线数据 下载完成");
            if (allPageMap.size() > 0) {
                for (Map.Entry<Integer, PostDotListBean> entry : allPageMap.entrySet()) {
                    Integer pageId = entry.getKey();
                    PostDotListBean value = entry.getValue();
                    addLocalContent(String.valueOf(pageId), value);
                }
            }
            // Setting this to null is harmless, because processOfflineDot always reassigns it from
            // allPageMap or creates a new bean.
            mPostDotListBean = null;
            allPageMap.clear();
            penCommAgent.RemoveOfflineData();
            hideLoadingDialog();
        }
    }

    /**
     * Confirmation dialog. Pressing OK with type 2 requests the offline transfer again using the
     * same flag sequence as getOfflineData; any other type just closes the dialog.
     */
    private void showDialogTip(String message, int type) {
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        MessageDialog.show(activity, message, "")
                .setButtonOrientation(LinearLayout.HORIZONTAL)
                .setCancelButton(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                })
                .setOkButton(getString(R.string.confirm), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        if (type == 2) {
                            startOffline = true;
                            endOffline = false;
                            showProgress = true;
                            PenUtils.isReqOfflineData = true;
                            penCommAgent.ReqOfflineDataTransfer(true);
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the loading dialog here keeps it from staying on screen after this activity
        // leaves the foreground.
        isActiveActivity = false;
        hideLoadingDialog();
    }

    /**
     * //界面跳转回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 11 from the pen search screen (request 10) is checked. It shows the
        // initialising toast if no book id has been received yet.
        if (requestCode == 10 && resultCode == 11) {
            if (Constants.BACKSTAGE_BOOK_ID.isEmpty()) {
                showToast(getString(R.string.initializing_tips));
            }
        }

    }


    private void processOfflineDot(Dot dot) {
        // Rejects dots with negative force, with no type, or with a negative page or book id
        // before any conversion.
        if (dot.force < 0) {
            return;
        }

        final Dot.DotType dotType = dot.type;
        if (dotType == null) return;

        int bookId = dot.BookID;
        int pageId = dot.PageID;

        if (pageId < 0 || bookId < 0) {
            return;
        }

        // For this section and owner pair, a dot must fall strictly inside one of two windows and
        // is shifted to that window's origin. For example, (500,100) becomes (95,80), and
        // (100,300) becomes (100,100). A dot at (300,100) fits neither window and is discarded.
        if (dot.SectionID == 2 && dot.OwnerID == 200) {
            //用户代码200
            //部件编码2
            if ((dot.x > 405 && dot.y > 20 && dot.x < 615 && dot.y < 175)) {
                Log.e(TAG, "processEachDot: " + "小尺寸板");
                dot.x = dot.x - 405;
                dot.y = dot.y - 20;
            } else if (dot.x > 0 && dot.y > 200 && dot.x < 260 && dot.y < 390) {
                Log.e(TAG, "processEachDot: " + "大尺寸板");
                dot.x = dot.x - 0;
                dot.y = dot.y - 200;
            } else {
                Log.e(TAG, "processEachDot: " + "return");
                return;
            }
        }

        // Merges the integer coordinate with its fractional part (fx/fy) through DotUtils before
        // scaling.
        float penX = DotUtils.joiningTogether(dot.x, dot.fx);
        float penY = DotUtils.joiningTogether(dot.y, dot.fy);

        // 坐标换算到屏幕
        float drawPointX;
        float drawPointY;
        // When PenUtils.penDotType is 18, the dot's absolute ab_x/ab_y values are used instead of
        // the merged coordinates. Both branches scale by width only.
        if (PenUtils.penDotType == 18) {
            drawPointX = DotUtils.getPoint(dot.ab_x, width);
            drawPointY = DotUtils.getPoint(dot.ab_y, width);
        } else {
            drawPointX = DotUtils.getPoint(penX, width);
            drawPointY = DotUtils.getPoint(penY, width);//以Y轴为长按照x的比例算出y值
        }

        PostDot postDot = new PostDot();
        postDot.setDrawPointX(drawPointX);
        postDot.setDrawPointY(drawPointY);
        // Offline strokes are always stored with pen width 1.
        postDot.setPendWidth(1f);

        // A positive colour is converted to hex; zero or a negative value falls back to black.
        if (dot.color > 0) {
            postDot.setLineHexColor(ColorUtil.int2Hex(dot.color));
        } else {
            postDot.setLineHexColor(ColorUtil.int2Hex(Color.BLACK));
        }


        // The timestamp is the time the app received the dot, not a time reported by the pen.
        postDot.setTimelong(System.currentTimeMillis());

        postDot.setDrawForce(dot.force);
        // Down, move and up map to draw types 0, 1 and 2; any other dot type keeps the PostDot
        // default.
        if (dot.type == Dot.DotType.PEN_DOWN) {
            postDot.setDrawType(0);
        } else if (dot.type == Dot.DotType.PEN_MOVE) {
            postDot.setDrawType(1);
        } else if (dot.type == Dot.DotType.PEN_UP) {
            postDot.setDrawType(2);
        }
        //获取当前的列表
        if (null == (mPostDotListBean = allPageMap.get(pageId))) {
            mPostDotListBean = new PostDotListBean();
        }
        mPostDotListBean.setBook_id(String.valueOf(bookID));
        mPostDotListBean.setPageNum(String.valueOf(pageId));
        mPostDotListBean.getPostDotPenList().add(postDot);
        // Putting the bean back is a no-op for an existing page but registers a new one.
        allPageMap.put(pageId, mPostDotListBean);
    }


    /**
     * 绘制笔记本本地存储
     */
    private void addLocalContent(String pageId, PostDotListBean value) {
        // Builds a complete note record for one offline page. The book id is the string copied
        // from bookID when the dots were collected; the title is the current date. The record is
        // saved through updateLocalOfflineNote, so userInfoEntity must be non-null.
        String book_id = value.getBook_id();

        SearchContentResponse.SearchContentEntity localNoteModel = new SearchContentResponse.SearchContentEntity();

        localNoteModel.setNote_id(null);
        localNoteModel.setVoice_url("");
        localNoteModel.setImage_url("");
        localNoteModel.setContent(value.getPostDotPenList());
        // Offline notes carry only drawn content; hand content, audio, image and bookmark fields
        // start empty.
        localNoteModel.setHandContent(new ArrayList<>());
        String _currentMillis = "" + System.currentTimeMillis();
        localNoteModel.setAddtime(_currentMillis);
        localNoteModel.setVoice_id("");
        localNoteModel.setRemark("");
        localNoteModel.setBookmarkID("");
        localNoteModel.setUserId(userInfoEntity.getUid());
        localNoteModel.setBook_id(book_id);

        localNoteModel.setPageNum(pageId);


        localNoteModel.setUpdatetime("" + System.currentTimeMillis());
        // The dots were scaled by the width alone, so the canvas they belong to is as tall as the
        // page image is at that width.
        BitmapFactory.Options page = new BitmapFactory.Options();
        page.inJustDecodeBounds = true; // its size alone, not its pixels
        BitmapFactory.decodeResource(getResources(), App.getImagePageId(Integer.parseInt(pageId)), page);
        localNoteModel.setPhoneh("" + width * page.outHeight / page.outWidth);
        localNoteModel.setPhonew("" + width);
        localNoteModel.setIs_collect("0");
        localNoteModel.setMessage("");
        localNoteModel.setIsDelete("0");

        String currentDate = Timeutils.millSecondsFormatDate(System.currentTimeMillis(), "");
        localNoteModel.setTitle(currentDate);
        pageLocalModel.updateLocalOfflineNote(localNoteModel, userInfoEntity.getUid());

    }


    //获取本地笔记本
    private void getLocalBook() {
        // Wraps the book load in the loading dialog. With no stored user, no load is started and
        // the book-id observer never fires.
        showLoadingDialog(this, getString(R.string.loading));
        if (null != userInfoEntity) {
            bookLocalModel.loadBooks(userInfoEntity.getUid());
        }

        hideLoadingDialog();
    }

    /**
     * 获取笔记本
     */
    private void getBooks() {
        // Server path. A response code of "200" with books takes the first book's id and queries
        // its notes; a "200" response with no books creates one. Any other code only hides the
        // loading dialog.
        showLoadingDialog(this, getString(R.string.loading));
        HashMap<String, String> params = new HashMap<>();
        Api.configForm("/api/index/getBooks", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetBooksResponse getBooksResponse = new Gson().fromJson(res, GetBooksResponse.class);
                        if (getBooksResponse != null && "200".equals(getBooksResponse.getCode())) {//获取笔记本成功
                            if (getBooksResponse.getData() != null && getBooksResponse.getData().size() > 0) {
                                Constants.BACKSTAGE_BOOK_ID = getBooksResponse.getData().get(0).getBook_id();
                                //查询笔记列表
                                searchContent();
                            } else {//没有笔记本
                                //添加笔记本
                                addBook();
                            }
                        }
                        hideLoadingDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                hideLoadingDialog();
            }
        });
    }

    private void addBook() {
        if (null != userInfoEntity && null != userInfoEntity.getUid()) {
            HashMap<String, String> params = new HashMap<>();
            // The new book is named after the user's uid. Response codes "200" and "202" are both
            // accepted as success; failures are ignored.
            params.put("bookName", userInfoEntity.getUid());
            Api.configForm("/api/index/addBooks", params).postFormRequest(new ApiCallback() {
                @Override
                public void onSuccess(String res) {
                    AddBookResponse addBookResponse = new Gson().fromJson(res, AddBookResponse.class);
                    if (addBookResponse != null && ("202".equals(addBookResponse.getCode()) || "200".equals(addBookResponse.getCode()))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Constants.BACKSTAGE_BOOK_ID = addBookResponse.getData().getBook_id();
                                //查询笔记列表
                                searchContent();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        } else {
            Log.e(" TAG", "==用户信息为空==");
        }
    }

    /**
     * 查询笔记列表
     */
    private void searchContent() {
        // With no book id yet, nothing is requested. Notes are requested newest first.
        if (Constants.BACKSTAGE_BOOK_ID.isEmpty()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        params.put("time_sort", "desc");
        params.put("is_simple", Constants.BACKSTAGE_IS_SIMPLE);

        Api.configForm("/api/index/searchContent", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchContentResponse searchContentResponse = new Gson().fromJson(res, SearchContentResponse.class);
                        if (searchContentResponse != null && "200".equals(searchContentResponse.getCode())) {
                            // The list is cleared before parsing. A response with null data
                            // therefore leaves an empty adapter, and visibility is not updated in
                            // that case.
                            mDatas.clear();
                            if (searchContentResponse.getData() != null) {

                                checkDataIsNull(searchContentResponse.getData().size());
                                if (searchContentResponse.getData().size() > 0) {
                                    // Replaces the list reference with the server list, which is
                                    // why setDatas is needed below.
                                    mDatas = searchContentResponse.getData();
                                    //获取最新空页面
                                    getNewPageID(searchContentResponse.getData());
                                }
                            }

                            mAdapter.setDatas(mDatas);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 获取单个page对象数据
     *
     * @param list
     * @param newPageID -- 所要查找的 page id
     * @return
     */
    private SearchContentResponse.SearchContentEntity getOnePage(List<SearchContentResponse.SearchContentEntity> list, int newPageID) {
        // Returns the last entry whose page number matches, or a new empty entity rather than null
        // when none matches.
        SearchContentResponse.SearchContentEntity _content = new SearchContentResponse.SearchContentEntity();
        for (SearchContentResponse.SearchContentEntity _model : list) {
            if (_model.getPageNum().equals(newPageID)) {
                _content= _model;
            }
        }
        return _content;
    }

    /**
     * 获取最新ID
     */
    private int getNewPageID(List<SearchContentResponse.SearchContentEntity> searchContentList) {
        //最多64页
        for (int i = 0; i < 64; i++) {
            // Finds the lowest page number from 0 to 63 that no entry uses. For example, pages
            // "0", "1" and "3" give 2. If all 64 numbers are taken, newPageID becomes 64, past the
            // limit. A null or non-numeric page number throws NumberFormatException.
            boolean isEmptyPage = true;
            for (SearchContentResponse.SearchContentEntity model : searchContentList) {
                if (i == Integer.parseInt(model.getPageNum())) {
                    isEmptyPage = false;
                }
            }
            if (isEmptyPage) {
                newPageID = i;
                return i;
            }
        }
        newPageID = 64;
        return newPageID;
    }

    /**
     * 显示设备信息PopupWindow
     */
    private void showDeviceInfoPopup() {
        // The popup is created once, but its listener is reset on every show.
        if (popupDeviceInfo == null) {
            popupDeviceInfo = new PopupDeviceInfo(this);
        }
        popupDeviceInfo.setListener(new PopupDeviceInfo.PopupDeviceInfoListener() {
            @Override
            public void clickChangePen() {
                // 断开连接
                App.getInstance().deviceDisConnect();
                goToSearchActivity();
            }
        });
        popupDeviceInfo.updateData();
        popupDeviceInfo.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * 删除笔记
     */
    private void delContent(int position) {
        // The note id is read at call time and the position is used again when the response
        // returns. Code "200" removes the entry locally; any other code shows the server message,
        // or a generic failure text. Network failures are ignored.
        HashMap<String, String> params = new HashMap<>();
        params.put("note_id", mDatas.get(position).getNote_id());

        Api.configForm("/api/index/delContent", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalResponse normalResponse = new Gson().fromJson(res, NormalResponse.class);
                        if (normalResponse != null && "200".equals(normalResponse.getCode())) {//删除成功
                            mDatas.remove(position);
                            mAdapter.setDatas(mDatas);
                        } else if (normalResponse != null) {
                            showToast(normalResponse.getMsg());
                        } else {
                            showToast(getString(R.string.fail));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 显示共享会议
     */
    @SuppressLint("NewApi")
    private void showShareMeetingDialog() {
        // The Dialog object is reused, but a fresh content view with new listeners is inflated on
        // each call. The dialog stays open after an option starts another screen.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.customDialog);
        }

        View centerView = LayoutInflater.from(this).inflate(R.layout.dialog_share_meeting, null);
        LinearLayout ll_create_meeting = (LinearLayout) centerView.findViewById(R.id.ll_create_meeting);
        LinearLayout ll_join_meeting = (LinearLayout) centerView.findViewById(R.id.ll_join_meeting);
        LinearLayout ll_history_meetings = (LinearLayout) centerView.findViewById(R.id.ll_history_meetings);

        //创建会议
        ll_create_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转会议笔记界面
                Intent intent = new Intent(ZYHomeActivity.this, ZYMainNoteActivity.class);
                // Starts the note screen in meeting-creator mode; no page or book id is passed.
                intent.putExtra(Constants.EXTRA_KEY_WHERE_FROM, Constants.from_share_creator);
                startActivity(intent);
            }
        });
        //加入会议
        ll_join_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //新建输入房间号界面
                showInputRoomNumDialog();
            }
        });
        //历史会议
        ll_history_meetings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ZYHomeActivity.this, ZYMeetHistoryListActivity.class));
            }
        });

        dialog.setContentView(centerView);
        dialog.show();
    }

    /**
     * 输入会议室消息面板
     */
    private void showInputRoomNumDialog() {
        CenterDialog dialog = new CenterDialog(this, R.style.customDialog);
        dialog.setCenterStr1(getResources().getString(R.string.join_meeting));
        dialog.setEditTextHint(getString(R.string.please_input_room_number));
        dialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.setOnSureOnclickListener(getResources().getString(R.string.confirm), new CenterDialog.onSureOnclickListener() {
            @Override
            public void onSureClick(String inputStr) {
                // Empty input only closes the dialog. Otherwise the room number is stored in the
                // static Constants.join_meet_room_id, not in the intent, before the note screen
                // starts in join mode.
                if (!TextUtils.isEmpty(inputStr)) {
                    Log.d("TAG", "===showInputRoomNumDialog==inputStr==" + inputStr);
                    //加入会议
                    Constants.join_meet_room_id = inputStr;
                    Intent intent = new Intent(ZYHomeActivity.this, ZYMainNoteActivity.class);
                    intent.putExtra(Constants.EXTRA_KEY_WHERE_FROM, Constants.from_share_join);
                    startActivity(intent);
                }
                dialog.dismiss();
            }

        });
        dialog.show();
        dialog.setDialogMode("INPUT");
    }


    @Override
    protected int getLayoutId() {
        // Layout used by BaseActivity for this screen.
        return R.layout.activity_zyhome;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

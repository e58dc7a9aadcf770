/*
 * Launch screen that picks a permission set by Android version and asks for it through
 * RxPermissions each time the activity resumes, except the resume right after a follow-up request
 * was denied. On a full grant, gotoMainActivity sends the user
 * onward and finishes the splash. On any denial, rePermission picks a version-specific follow-up
 * that re-requests a narrower set through rexPermission2. That follow-up also leads to
 * gotoMainActivity on success and only sets isCheckPermission on failure. The public static
 * permissions array is overwritten on every request, so other classes see whichever set was
 * requested last.
 */
package com.sollario.hgpen.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.util.LanguageUtils;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.util.statusbar.ImmersiveUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {


    private static final String TAG = "Tag_" + SplashActivity.class.getSimpleName();
    private static boolean ISFIRST = true;


    private static final int REQ_PERMISSION_CODE = 1001;
    public static final int REQUEST_CODE_PERMISSIONS = 106;
    /**
     * Starts empty and is reassigned in requestPermission to one of the three per-version arrays
     * below; public and static, so its contents depend on the last request made.
     */
    public static String[] permissions = {};


    private boolean isRefuse = false;
    private boolean isCheckPermission = false;

    /**
     * Used on API 33 (TIRAMISU) and above, where the three READ_MEDIA_* permissions take the place
     * of the legacy external-storage pair.
     */
    private String[] permissions_13 = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,

            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
    };

    /**
     * Used on API 31 and 32, which have the split Bluetooth scan/connect/advertise permissions but
     * still the legacy storage permissions.
     */
    private String[] permissions_12 ={
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Used below API 31, with BLUETOOTH and BLUETOOTH_ADMIN instead of the split Bluetooth
     * permissions.
     */
    private String[] permissions_6 ={
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,

            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    public ArrayList<String> requestList = new ArrayList<>();

    public static BluetoothAdapter mBluetoothAdapter = null;//获取本地蓝牙适配器，即蓝牙设备。


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When an existing task is brought to the front, this instance would sit on top of the
        // running app; finishing before setContentView keeps the splash from showing and from
        // starting the permission flow again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        ImmersiveUtils.setStatusBar(this, false, false);
        ImmersiveUtils.setStatusTextColor(false, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so coming back from settings starts a fresh
        // request; the resume that closes a denied follow-up request's dialog asks nothing.
        if (!isCheckPermission) {
            requestPermission();
        }
        isCheckPermission = false;
    }

    RxPermissions rxPermissions;
    private void requestPermission() {
        rxPermissions = new RxPermissions(this);

        // The checks run from the highest API level down, so the first match wins. For example,
        // API 32 fails the first test (32 < 33) and passes the second (32 >= 31), so
        // permissions_12 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = permissions_13;
            Log.d(TAG, "检查权限 --permissions_13 ");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            permissions = permissions_12;
            Log.d(TAG, "检查权限 --permissions_12 ");
        }else {
            permissions = permissions_6;
            Log.d(TAG, "检查权限 --permissions_6 ");
        }

        // The Boolean is true only if every permission in the array was granted; a single denial
        // takes the else branch.
        rxPermissions.request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            //申请的权限全部允许
                            Log.d(TAG, "允许了所有权限!");
                            gotoMainActivity();
                        } else {
                            Log.d(TAG, "未授权部分权限，部分功能不能使用!");
                            rePermission();
                        }
                    }

                });
    }


    /**
     * Same grant/deny split as requestPermission, but for a subset chosen by the caller. On denial
     * it sets isCheckPermission and stays on the splash instead of retrying. It reuses the
     * RxPermissions instance and creates one only if requestPermission has not run yet.
     */
    private void rexPermission2(String[] permissions) {
        if(rxPermissions == null){
            rxPermissions = new RxPermissions(this);
        }

        rxPermissions.request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            // All requested permissions are granted
                            Log.d(TAG, "rexPermission2 允许了所有权限!");
                            gotoMainActivity();
                        } else {
                            // At least one permission is denied
                            Log.d(TAG, "rexPermission2 未授权部分权限，部分功能不能使用!");
                            isCheckPermission = true;
                        }
                    }
                });
    }

    /**
     * Called after the full request was denied; chooses the follow-up by the same API thresholds
     * that requestPermission uses.
     */
    private void rePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(TAG, "rePermission 检查授权  -- rePermission13");
            rePermission13();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            Log.d(TAG, "rePermission 检查授权  -- rePermission12");
            rePermission12();
        }else {
            Log.d(TAG, "rePermission 检查授权  -- rePermission6");
            rePermission6();
        }

    }

    /**
     * On API 33 and above without all-files access, only the three media permissions are
     * re-requested and the rest of permissions_13 is not checked. With all-files access, every
     * entry of permissions_13 that is still ungranted is collected and re-requested.
     */
    private void rePermission13(){
        //如果有管理所有文件权限就不需要才去其他权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !Environment.isExternalStorageManager()) {
            Log.d(TAG, "没有授权 权限 -- READ_MEDIA_* ");
            rexPermission2(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
            });
        } else {
            List<String> permissionList = new ArrayList<>();
            boolean hasNeed = false;
            for (String p : permissions_13) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(p);
                    hasNeed = true;
                    Log.d(TAG, "permissions_13 没有授权权限 -- " + p);
                }

            }
            // hasNeed is true exactly when permissionList is non-empty; if nothing is missing, no
            // request is made and the splash stays on screen.
            if (hasNeed) {
                rexPermission2(permissionList.toArray(new String[0]));
            }
        }
    }

    /**
     * Scans permissions_12 for ungranted entries; if at least one is missing, it asks again for
     * the two legacy storage permissions.
     */
    private void rePermission12(){
        List<String> permissionList = new ArrayList<>();
        boolean hasNeed = false;
        for (String p : permissions_12) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
                hasNeed = true;
                Log.d(TAG, "permissions_12 没有授权权限 -- " + p);
            }

        }
        if (hasNeed) {
            rexPermission2(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
        }
    }

    /**
     * Collects every ungranted entry of permissions_6 and re-requests exactly those.
     */
    private void rePermission6(){
        List<String> permissionList = new ArrayList<>();
        boolean hasNeed = false;
        for (String p : permissions_6) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
                hasNeed = true;
                Log.d(TAG, "permissions_6 没有授权权限 -- " + p);
            }

        }
        if (hasNeed) {
            rexPermission2(permissionList.toArray(new String[0]));
        }
    }



    private void gotoMainActivity(){
        // The stored user token decides the destination: empty means the login-choice screen,
        // otherwise the home screen.
        String token = SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_TOKEN);
        LanguageUtils.isRefresh = true;
        if(token.isEmpty()){
            startActivity(new Intent(this, ZYLoginChoseActivity.class));
        }else {
            // The database is set up before the home screen starts, and only on the signed-in
            // path.
            App.initDataBase(false); // 初始化数据库

            startActivity(new Intent(this, ZYHomeActivity.class));
        }
        // Finishing the splash means Back from the next screen does not return here, and no
        // further permission requests come from this instance.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

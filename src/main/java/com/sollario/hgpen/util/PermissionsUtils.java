/*
 * Asks for runtime permissions through RxPermissions and, when the user refuses a permission for
 * good, shows a shared dialog whose button opens the system settings screen for this app. Control
 * starts in requestPermission: the combined result for all the permissions either runs the
 * caller's callback or leads to permissionRefuseDialog, which builds a static AlertDialog with the
 * current context unless one is showing. That dialog's positive button dismisses it and calls
 * openPermission.
 */
package com.sollario.hgpen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sollario.hgpen.R;

public class PermissionsUtils {
    private RxPermissions rxPermission;
    public static AlertDialog alertDialog;
    private String TAG = getClass().getName();


    public interface ICallBack {
        void callback();
    }

    //多个权限
    public static void requestPermission(Activity activity, ICallBack back, String... permissions) {
        // The cast means the Activity passed in must be a FragmentActivity, or a
        // ClassCastException is thrown here.
        RxPermissions rxPermission = new RxPermissions((FragmentActivity) activity);
        // requestEachCombined emits one combined result, so the callback runs once, only after all
        // of the permissions are granted.
        rxPermission.requestEachCombined(permissions).subscribe(permission -> {
            // A denial where the system would still show a rationale is ignored; only a denial
            // without one leads to the dialog.
            if (permission.granted) {
                back.callback();
            } else if (!permission.shouldShowRequestPermissionRationale) {
                permissionRefuseDialog(activity);
            }
        });
    }


    /**
     * 权限拒绝提示对话框
     */
    public static void permissionRefuseDialog(Context context) {
        // The dialog is kept in the static field while it shows, and is built again with the
        // current context whenever none is showing.
        if (alertDialog == null || !alertDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.permissions_tips1))
                    .setMessage(context.getString(R.string.location_information_not_opened))
                    .setPositiveButton(context.getString(R.string.toSet), (di, i) -> {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        //跳转到应用设置
                        openPermission(context);
                    })
                    .setOnDismissListener(di -> {
                        if (alertDialog == di) {
                            alertDialog = null;
                        }
                    });
            alertDialog = builder.create();
        }
        alertDialog.show();
    }


    //打开应用设置
    public static void openPermission(Context context) {
        Intent detailIntent = new Intent();
        // The new-task flag lets startActivity work when context is not an Activity.
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        detailIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        detailIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(detailIntent);
    }


}

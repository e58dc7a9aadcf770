/*
 * Lets the user change their nickname and avatar and save them to the server. initData fills the
 * form from the user-info JSON cached under SPKey.USER_INFO. A new avatar comes from the camera or
 * gallery through showAvatarDialog and onActivityResult, which leave the image in compressFile. On
 * confirm, that file (if any) is first uploaded as a base64 data URI and the returned URL kept in
 * headImageUrl; postUpdateInfo then sends the nickname and URL. On success the cached JSON is
 * rewritten and "refresh_user_info" is posted on LiveEventBus.
 */
package com.sollario.hgpen.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.squareup.picasso.Picasso;
import com.sollario.hgpen.R;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.HttpNormalResponse;
import com.sollario.hgpen.bean.UploadFileResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.listener.NotDoubleClickListener;
import com.sollario.hgpen.util.Base64Utils;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.view.CenterDialog;
import com.sollario.hgpen.view.CircleTransform;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ZYUserInfoActivity extends BaseActivity {

    private ImageView iv_avatar;
    private TextView tv_change_avatar;
    private EditText edit_nickname;
    private TextView tv_account_number;
    private Button btn_confirm;
    /**
     * Trimmed nickname, refreshed on every edit; while it is null postUpdateInfo sends no
     * nickname.
     */
    private String nickName;
    /**
     * URL returned by the avatar upload; stays null when nothing was uploaded, in which case
     * neither the request nor the cached avatar changes.
     */
    private String headImageUrl;

    /**
     * Request codes matched against requestCode in onActivityResult to tell the camera and gallery
     * results apart.
     */
    public static int REQUEST_CODE_TAKE_PHOTO = 22;
    public static int REQUEST_CODE_OPEN_ALBUM = 33;
    /**
     * Uri the camera app writes into, kept between takePhoto and onActivityResult because the
     * photo is read from there, not from the result intent.
     */
    private Uri mTakePhotoUri;
    /**
     * Non-null once an image has been picked or taken; on confirm it decides whether the upload
     * runs before the profile update.
     */
    private File compressFile;
    /**
     * Parsed from the cache in initData, then edited and written back after a successful update.
     */
    private UserInfoResponse userInfoResponse;

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zyuser_info;
    }

    @Override
    protected void initView() {
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_change_avatar = findViewById(R.id.tv_change_avatar);
        edit_nickname = findViewById(R.id.edit_nickname);
        tv_account_number = findViewById(R.id.tv_account_number);
        btn_confirm = findViewById(R.id.btn_confirm);

        iv_avatar.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {

            }
        });

        tv_change_avatar.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                showAvatarDialog();
            }
        });

        edit_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nickName = s.toString().trim();
            }
        });

        btn_confirm.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                // The loading dialog is hidden from the request callbacks, not here.
                showLoadingDialog(ZYUserInfoActivity.this,"");

                if( compressFile != null){
                    uploadAvatar();
                } else{
                    postUpdateInfo();
                }
            }
        });
    }

    @Override
    protected void initData() {

        String userInfoJson = SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_INFO);
        Gson gson = new Gson();
        // Gson returns null for a null or empty JSON string, so with nothing cached the form keeps
        // its layout defaults.
        userInfoResponse = gson.fromJson(userInfoJson, UserInfoResponse.class);
        Log.d("TAG", "ZYUserinfoActivity===userInfoJson=== 1 " + userInfoJson);
        if (userInfoResponse != null) {
            Log.d("TAG", "ZYUserinfoActivity===userInfoJson=== 2 userInfoResponse != null)");
            UserInfoResponse.UserInfoEntity data = userInfoResponse.getData();
            edit_nickname.setText(data.getName());
            if (data.getAvatar() != null && !data.getAvatar().isEmpty()) {
                Log.d("TAG", "ZYUserinfoActivity===userInfoJson=== 3 Picasso)"+data.getAvatar());
                // Drawn as a circle by CircleTransform, falling back to head_normal_icon if
                // loading fails; with no avatar URL the view keeps its layout image.
                Picasso.with(this).load(data.getAvatar())
                        .transform(new CircleTransform())
                        .error(R.mipmap.head_normal_icon)
                        .into(iv_avatar);
            }
            if (!TextUtils.isEmpty(data.getMobile())) {
                // Shows the mobile number prefixed with "ID:"; an empty number leaves the text
                // unchanged.
                tv_account_number.setText("ID:" + data.getMobile());
            }
        }
    }

    private void uploadAvatar() {
        String path = compressFile.getAbsolutePath();

        String res = Base64Utils.fileToBase64(path);
        // Builds a data URI of the form "data:image/png;base64," followed by the encoded file
        // bytes; the header is the same for every file.
        String base64 = "data:image/png;base64," + res;
        HashMap<String, String> param = new HashMap<>();
        param.put("base64_img", base64);
        param.put("type", "image");
        Api.configForm("/api/index/base64Img", param).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String model) {
                Gson gson = new Gson();
                UploadFileResponse uploadFileResponse = gson.fromJson(model, UploadFileResponse.class);
                // Success means a non-null body whose code is the string "200"; only then is the
                // returned path stored and the profile update started.
                if (uploadFileResponse != null && "200".equals(uploadFileResponse.getCode())) {
                    headImageUrl = uploadFileResponse.getData().getImg_path();

                    postUpdateInfo();
                }else{
                    showToastSync(getString(R.string.modify_fail));
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Logs only; no toast is shown and the profile update does not run.
                Log.e("TAG", "uploadAudioFile===onFailure: " + e.getMessage());
                hideLoadingDialog();
            }
        });
    }

    private void postUpdateInfo() {
        HashMap<String, String> params = new HashMap<>();
        // Only fields with values are sent; e.g. a changed nickname with no new avatar sends just
        // "nickname".
        if (nickName != null) {
            params.put("nickname", nickName);
        }
        if (headImageUrl != null) {
            params.put("headimgurl", headImageUrl);
        }

        Api.configForm("/api/index/memberUpdate", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String model) {
                hideLoadingDialog();
                Gson gson = new Gson();
                HttpNormalResponse entity = gson.fromJson(model, HttpNormalResponse.class);
                if( (entity!=null) && ("200".equals(entity.getCode())) ){
                    // The toast, cache write and event are posted to the UI thread whatever thread
                    // delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.modify_success));
                            if (userInfoResponse != null) {
                                userInfoResponse.getData().setName(nickName);
                                // keep the stored avatar when no new one was uploaded
                                if (headImageUrl != null) {
                                    userInfoResponse.getData().setAvatar(headImageUrl);
                                }

                                Gson gson = new Gson();
                                String info = gson.toJson(userInfoResponse);
                                // Replaces the cached JSON that initData reads, so the screen shows
                                // the new values when it is opened again.
                                SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_INFO, info);
                            }

                            // The payload is empty; the event name alone tells observers to reload
                            // the user info.
                            LiveEventBus.get("refresh_user_info").post("");
                        }
                    });
                } else{
                    showToastSync(getString(R.string.modify_fail));
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideLoadingDialog();
            }
        });
    }

    private void showAvatarDialog() {
        CenterDialog centerDialog = new CenterDialog(ZYUserInfoActivity.this, R.style.customDialog);
        // Three-button menu: the title button opens the camera, the centre button the gallery, and
        // the last one only closes the menu.
        centerDialog.setOnTitleOnclickListener(getResources().getString(R.string.camera), new CenterDialog.onTitleOnclickListener() {

            //第一个点击按钮
            @Override
            public void onTitleClick() {
                takePhoto();
                centerDialog.dismiss();
            }
        });

        centerDialog.setOnCenterOnclickListener(getResources().getString(R.string.album), new CenterDialog.onCenterOnclickListener() {
            @Override
            public void onCenterClick() {
                openAlbum();
                centerDialog.dismiss();
            }
        });
        centerDialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                centerDialog.dismiss();
            }
        });
        centerDialog.show();
        centerDialog.setDialogMode("CHECK");
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can handle the capture intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 创建保存图片的文件
            File mediaFile = createImageFile();
            // 判断版本是否在7.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mTakePhotoUri = FileProvider.getUriForFile(this, "com.sollario.hgpen.fileprovider", mediaFile);
            } else {
                mTakePhotoUri = Uri.fromFile(mediaFile);
            }
            // With EXTRA_OUTPUT the camera writes the full image to this Uri rather than returning
            // it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any image MIME type; the chosen item's Uri comes back in the result intent.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_OPEN_ALBUM);
    }

    private File createImageFile() {
        // 存储位置为应用专属的外部存储 Pictures 目录
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            // 传入指定的文件夹、文件名后缀，以及文件夹目录，创建一个临时文件
            return File.createTempFile("${System.currentTimeMillis()}", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after createTempFile throws; callers then receive null.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves compressFile as it was, so an image chosen earlier
        // is still uploaded on confirm.
        if( resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                // Above API 23 the image is compressed into a new file by
                // FileUtils.bitmapCompress; on API 23 and below the Uri is resolved to a path and
                // that file is used as it is.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    compressFile = FileUtils.bitmapCompress(this, mTakePhotoUri);
                } else {
                    compressFile = new File(FileUtils.getFileAbsolutePath(this, mTakePhotoUri));
                }
                // Previews the chosen file in the avatar view before any upload; placeholder shows
                // head_normal_icon while it loads.
                Picasso.with(ZYUserInfoActivity.this).load(compressFile) .placeholder(R.mipmap.head_normal_icon) .into(iv_avatar);
            } else if (requestCode == REQUEST_CODE_OPEN_ALBUM) {
                // Uri of the picked image, taken from the result intent, unlike the camera case
                // which uses mTakePhotoUri.
                Uri uri = data.getData();
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    compressFile = FileUtils.bitmapCompress(this, uri);
                } else {
                    compressFile = new File(FileUtils.getFileAbsolutePath(this, uri));
                }
                Picasso.with(ZYUserInfoActivity.this).load(compressFile) .placeholder(R.mipmap.head_normal_icon) .into(iv_avatar);
            }
        }
    }
}

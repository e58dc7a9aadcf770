/*
 * Moves a user's local record folder to and from the server as Base64 text. uploadLocalSQL zips
 * the user's folder on a pool thread, Base64-encodes the zip and hands the string to onFinish.
 * updateTxt posts such a string as a form field. downLoadSQL reverses the path: it downloads the
 * user's .txt file, decodes it back into a zip and unpacks it into RECORD_PATH. Each method
 * deletes its intermediate files along the way.
 */
package com.sollario.hgpen.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.api.ApiConfig;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.NormalResponse;
import com.sollario.hgpen.util.Base64Utils;
import com.sollario.hgpen.util.DownloadUtil;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.ThreadPoolManager;
import com.sollario.hgpen.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UpdateSynchronizeManage {
    /**
     * 上传当前用户下的笔记本数据
     */
    public static void uploadLocalSQL(String Uid,CallbackManage.Callback callback){
        // All the work runs on the normal pool thread, so callback is invoked on that thread, not
        // on the caller's.
        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // Example with Uid "42": the folder RECORD_PATH/42/ is zipped to
                // RECORD_PATH/42.zip, which sits beside the folder.
                String srcPath = App.RECORD_PATH + "/" + Uid + "/";
                String zipPath = App.RECORD_PATH + "/" + Uid + ".zip";

                //压缩用户文件夹
                try {
                    ZipUtils.zipFile(srcPath, zipPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("");
                    return;
                }
                File zip = new File(zipPath);
                // Whether the zip file exists decides whether encoding goes ahead.
                if (zip.exists()) {
                    Log.i("upload", "zip文件压缩成功 ======> " + Uid + ".zip");
                } else {
                    callback.onFail("");
                    return;
                }
                //将Zip文件转换成Base64
                String encode = Base64Utils.fileToBase64(zipPath);
                if (encode != null) {
                    Log.i("upload", "Base64文件转换成功 ======> length " + encode.length());
                } else {
                    callback.onFail("");
                    return;
                }
                // 删除原zip文件
                if (FileUtils.deleteFile(zipPath).equals("success")) {
                    Log.i("upload", "zip文件删除成功 ======> delete");
                }
                //上传
                callback.onFinish(encode);
            }
        });
    }

    /**
     * Sends the encoded payload and a name as the form fields content and name. A response with
     * code "200" gives onFinish("SUCCESS"). A null response or any other code gives
     * onFail("FAIL"), and a request failure gives onFail with an empty string.
     */
    public static void updateTxt(String encode,String notebookNoteName, CallbackManage.Callback callback){
        HashMap<String, String> param = new HashMap<>();
        param.put("content", encode);
        param.put("name", notebookNoteName);

        /// 上传
        Api.configForm("/api/index/appFileUpload", param).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(final String res) {
                NormalResponse normalResponse = new Gson().fromJson(res, NormalResponse.class);
                if (normalResponse != null && "200".equals(normalResponse.getCode())) {
                    Log.d("TAG", "===updateTxt=== 上传成功 SUCCESS! " + normalResponse.getMsg());
                    callback.onFinish("SUCCESS");

                } else {
                    Log.d("TAG", "===updateTxt===上传失败 fail: " + (normalResponse != null ? normalResponse.getMsg() : null));
                    callback.onFail("FAIL");
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("TAG", "updateTxt===上传失败 onFailure: " + e.getMessage());
                callback.onFail("");
            }
        });

    }

    /**
     * 下载用户下数据
     */
    public static void downLoadSQL(String Uid, CallbackManage.Callback callback){
        // Runs on the download pool; callback is invoked from inside the DownloadUtil listener
        // methods below.
        ThreadPoolManager.getDownloadPool().execute(new Runnable() {
            @Override
            public void run() {
                // With Uid "42", the URL ends in 42.txt and the text is saved as
                // RECORD_PATH/42.txt. It is then decoded into RECORD_PATH/42.zip and unpacked into
                // RECORD_PATH/.
                String txtUrl = ApiConfig.DOWNLOAD_FILE_APP + Uid + ".txt";
                String filePath = App.RECORD_PATH + "/";
                String fileName =  Uid + ".txt";
                String destFileDir = App.RECORD_PATH + "/" + Uid + ".zip";
                String destDirPath = App.RECORD_PATH + "/";
                String oldSqlPath = App.RECORD_PATH  + "/" + Uid + "/SmartPenDB.sqlite";

                DownloadUtil.get().download(txtUrl, filePath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        Log.i("TAG", "下载 =====> 成功！" );
                        // filePath already ends with "/", so joining it with fileName gives the
                        // downloaded file's full path.
                        String pathname = filePath + fileName;
                        String s = FileUtils.readRate(pathname);

                        // base64字符串还原成zip文件
                        boolean b1 = Base64Utils.base64ToFile(s, destFileDir);
                        if (b1){
                            Log.i("TAG", "下载解压完成" );

                            // 删除下载的txt文件
                            FileUtils.deleteFile(pathname);

                            // 解压缩zip
                            try {
                                // 覆盖前判断是否存在该路径文件
                                File zip = new File(oldSqlPath);
                                if (zip.exists()) {
                                    Log.i("TAG", "旧路径 "+oldSqlPath );
                                }
                                // Unpacks into RECORD_PATH itself, the parent of the user's
                                // folder. The existence check on oldSqlPath above only logs and
                                // never stops the unpack.
                                ZipUtils.unzipFile(destFileDir, destDirPath);
                                Log.i("TAG", "解压完成路径 "+destDirPath );

                            } catch (IOException e) {
                                e.printStackTrace();
                                FileUtils.deleteFile(destFileDir);
                                callback.onFail("");
                                return;
                            }

                            //删除zip文件
                            pathname = destFileDir;
                            // The decoded zip is removed after unpacking, so only the unpacked
                            // files remain.
                            FileUtils.deleteFile(pathname);

                            //成功回调
                            callback.onFinish("SUCCESS");
                        } else {
                            FileUtils.deleteFile(pathname);
                            callback.onFail("");
                        }

                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Progress is only logged; callback hears nothing until the download ends.
                        Log.i("TAG", "下载中 =====> "+progress );
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Log.i("TAG", "下载 =====> 失败" );
                        e.printStackTrace();

                        // A failed download reports onFail with an empty string, the same value
                        // the other failure paths here use.
                        callback.onFail("");
                    }
                });
            }
        });

    }


}

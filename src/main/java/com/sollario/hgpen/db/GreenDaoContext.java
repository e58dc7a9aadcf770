/*
 * Wraps the application context so that database files live in a folder named after the current
 * user id, giving each signed-in user a separate database. getDatabasePath builds that folder and
 * file, and both openOrCreateDatabase overrides open SQLite directly on the returned file. The
 * user id must be stored before a database is opened through this context, because the path is
 * computed at each open.
 */
package com.sollario.hgpen.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sollario.hgpen.app.App;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.util.SharePreferencesUtils;

import java.io.File;
import java.io.IOException;

/**
 * 按用户 id 分目录存放数据库文件的 Context
 * */

public class GreenDaoContext extends ContextWrapper {
    private Context mContext = null;

    /**
     * Wraps App.getInstance(), so the App instance must exist before this context is created.
     */
    public GreenDaoContext() {
        super(App.getInstance());
        this.mContext = App.getInstance();
    }


    @Override
    public File getDatabasePath(String name){
        // 获取用户 id
        String uid = SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_ID);
        // Example: uid "42" and name "notes.db" give <filesDir>/42/notes.db, so switching users
        // switches databases.
        String dbDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + uid;
        String dbPath = dbDir + "/" + name;//数据库路径
        Log.e("test", "getDatabasePath: ------数据库路径 2 = " + dbPath);
        File dirFile = new File(dbDir);
        //判断文件夹是否存在,不存在就创建
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        //数据库文件是否创建成功
        boolean isFileCreateSuccess = false;
        //判断文件是否存在，不存在则创建该文件
        File dbFile = new File(dbPath);
        Log.e("test", "getDatabasePath: db文件已经存在了吗？" + dbFile.exists());
        // An empty file is created up front, and SQLite treats a zero-length file as a new, empty
        // database. If creation fails, the method falls back to the platform's default database
        // path for the name.
        if (!dbFile.exists()) {
            try {
                isFileCreateSuccess = dbFile.createNewFile();//创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isFileCreateSuccess = true;
        }
        //返回数据库文件对象
        if (isFileCreateSuccess) {
            return dbFile;
        } else {
            return super.getDatabasePath(name);
        }
    }

    /**
     * 重写 openOrCreateDatabase
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,int mode, SQLiteDatabase.CursorFactory factory) {
        // Mode and factory are ignored; the database always opens at the per-user path with the
        // default cursor factory.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return result;
    }

    /**
     * 重写另一个open
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Same as the overload above; the errorHandler argument is not passed on.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return result;
    }
}

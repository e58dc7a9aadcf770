/*
 * Starts system share flows for images, text and files, either by building ACTION_SEND intents
 * directly or through the Share2 library. Paths become content Uris through getFileProvider, which
 * uses the app's FileProvider authority, or through Share2's FileUtil. The Uri-based helpers take
 * an already built Uri, so a caller can make the Uri once and share it later.
 */
package com.sollario.hgpen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;

public class ShareUtils {
    public static void shareImage(Activity activity, String title, String path) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this provider.
        Uri conditionUri = getFileProvider(activity, new File(path));
        Intent intent2 = new Intent("android.intent.action.SEND");
        intent2.setType("image/*");
        intent2.putExtra(Intent.EXTRA_STREAM, conditionUri);
        // createChooser shows the system picker with title as its heading, even when only one app
        // could handle the intent.
        activity.startActivity(Intent.createChooser(intent2, title));
    }

    public static void shareText(Activity activity, String title, String text) {
        Share2 share = new Share2.Builder(activity)
                .setContentType("text/plain")
                .setTextContent(text)
                .setTitle(title)
                .build();
        // Share2 builds and starts the send intent itself from the settings given to its Builder.
        share.shareBySystem();

    }

    public static void shareFile(Activity activity, String title, String path) {
        Uri conditionUri = ShareUtils.getFileProvider(activity, new File(path));
        Intent intent2 = new Intent("android.intent.action.SEND");
        intent2.setType("*/*");
        intent2.putExtra(Intent.EXTRA_STREAM, conditionUri);
        activity.startActivity(Intent.createChooser(intent2, title));
    }

    public static Uri getFileProvider(Context context, File file) {
        // The authority string must match the provider declared in the manifest, or getUriForFile
        // fails.
        return FileProvider.getUriForFile(context, "com.sollario.hgpen.fileprovider", file);
    }

    public static Uri getShareFileUri(Activity activity, String path) {
        // The Uri comes from Share2's FileUtil with a wildcard type, ready to pass to
        // shareFileUri.
        return FileUtil.getFileUri(activity, "*/*", new File(path));
    }

    public static Uri getShareImageUri(Activity activity, String path) {
        return FileUtil.getFileUri(activity, "image/*", new File(path));
    }

    /**
     * The Uri is used as given, with no path conversion, for example one from getShareImageUri.
     */
    public static void shareImageUri(Activity activity, String title, Uri conditionUri) {
        Share2 share = new Share2.Builder(activity)
                .setContentType("image/*")
                .setShareFileUri(conditionUri)
                .setTitle(title)
                .build();
        share.shareBySystem();
    }

    public static void shareFileUri(Activity activity, String title, Uri conditionUri) {
        Share2 share = new Share2.Builder(activity)
                .setContentType("*/*")
                .setShareFileUri(conditionUri)
                .setTitle(title)
                .build();
        share.shareBySystem();
    }
}

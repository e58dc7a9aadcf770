/*
 * Wraps one shared MediaPlayer. initMediaPlayer creates or resets the player, attaches the
 * listeners and prepares the given path synchronously; it must run before start. start, pause and
 * resume then drive playback, with the static isPause flag telling a paused player from one that
 * was never started. release frees the player so the next init builds a new one.
 */
package com.sollario.hgpen.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * description: 音乐播放单例帮助类
 */
public class MediaHelper {
    private static final String TAG = "MediaHelper";
    private static MediaHelper instance;
    private static boolean isPause;
    public MediaPlayer mPlayer;

    private MediaHelper() {

    }

    public static MediaHelper getInstance() {
        if (instance == null) {
            // Double-checked creation locks on the TAG string constant.
            synchronized (TAG) {
                if (instance == null) {
                    instance = new MediaHelper();
                }
            }
        }
        return instance;
    }

    /**
     * init MediaPlayer
     */
    public void initMediaPlayer(String path, MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            // reset returns an existing player to the idle state so setDataSource can accept a new
            // path.
            mPlayer.reset();
        }
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置媒体流类型
        mPlayer.setOnPreparedListener(onPreparedListener);
        mPlayer.setOnCompletionListener(onCompletionListener);
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On error the player is reset to idle. Returning false means MediaPlayer also
                // calls the completion listener.
                mPlayer.reset();
                return false;
            }
        });

        try {
            mPlayer.setDataSource(path);
            // prepare blocks until the source is ready. An IOException is rethrown unchecked,
            // while the other failures are printed and release the player, so start, pause and
            // resume stay no-ops until the next initMediaPlayer.
            mPlayer.prepare();// 缓冲
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            release();
        } catch (SecurityException e) {
            e.printStackTrace();
            release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            release();
        } catch (IOException e) {
            throw new RuntimeException("error：" + e.getMessage());
        }
    }

    /*
     * start
     */
    public void start() {
        // 开始播放音频
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();// 播放
                isPause = false;
            }
        }
    }

    /*
     * resume
     */
    public void resume() {
        // 继续播放音频
        if (mPlayer != null && isPause) {
            mPlayer.start();
            isPause = false;
        }
    }

    /*
     * pause
     */
    public void pause() {
        // 暂停播放
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            // A released MediaPlayer cannot be reused. Nulling the field makes start, pause and
            // resume no-ops and makes the next initMediaPlayer create a new player.
            mPlayer = null;
        }
    }
}

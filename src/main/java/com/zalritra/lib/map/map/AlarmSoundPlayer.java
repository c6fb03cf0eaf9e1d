/*
 * Plays one alarm sound at a time from either a raw resource or a file path, keeping the single
 * MediaPlayer and the resource id it plays in static fields shared by all callers. Each mutating
 * method is synchronized, and play and playFile call stop() first so the previous player is
 * released before a new one takes the field. The completion and error listeners also call stop(),
 * so a finished non-looping sound frees its player.
 */
package com.zalritra.lib.map.map;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalritra.lib.map.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 报警声音播放
 */
public class AlarmSoundPlayer {
    private static MediaPlayer mediaPlayer;
    private static Integer currentResId;

    // 播放 res/raw 中的音频
    public static synchronized void play(Context context, int resId, boolean isRepeat) {
        if (mediaPlayer != null && currentResId != null && currentResId == resId && mediaPlayer.isPlaying()) {
            // 已经在播放同一个声音（建议跳过重复播放）
            return;
        }

        // Playing a different resource, or the same one after it has stopped, releases the old
        // player before a new one is built.
        stop();

        mediaPlayer = MediaPlayer.create(context.getApplicationContext(), resId);
        // MediaPlayer.create returns null when the resource cannot be loaded; the field then stays
        // null and nothing plays.
        if (mediaPlayer == null) return;

        mediaPlayer.setLooping(isRepeat);

        mediaPlayer.setOnCompletionListener(mp -> stop());

        // Returning true marks the error as handled after the player has been released.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stop();
            return true;
        });

        mediaPlayer.start();
        currentResId = resId;
    }

    // 播放本地文件路径中的音频
    public static synchronized boolean playFile(Context context, String filePath, boolean isRepeat) {
        if (filePath == null) {
            return false;
        }
        // Unlike play, any sound in progress makes this method refuse rather than replace it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // 已经在播放声音，跳过
            return false;
        }

        stop();

        mediaPlayer = new MediaPlayer();
        // 设置音频源
        try {
            File audio_file=new File(filePath);
            if(!audio_file.exists()){
                LogUtils.info("文件不存在:" + audio_file.toString());
                return false;
            }else{
                LogUtils.info("文件路径:" + audio_file.getAbsolutePath());
            }
            mediaPlayer.setDataSource(audio_file.getAbsolutePath());
            // 准备播放,prepare() 为当前线程，prepareAsync() 为 开启新的线程，执行prepare。
            mediaPlayer.prepareAsync();

            mediaPlayer.setLooping(isRepeat);

            mediaPlayer.setOnCompletionListener(mp -> stop());

            mediaPlayer.setOnErrorListener((mp, what, extra) ->
            {
                LogUtils.info("播放失败2：" + mp.toString() + ";" + what + ":" + extra);
                stop();
                return false;
            });

            // A return of true means playback was queued; the sound actually starts here once
            // asynchronous preparation finishes.
            mediaPlayer.setOnPreparedListener(mp -> AlarmSoundPlayer.mediaPlayer.start());
        } catch (IOException e) {
            LogUtils.info("播放失败：" + e.toString());
            stop();
            return false;
        }
        return true;
    }

    public static synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fields are cleared even if release threw, so the next play always builds a new
            // player.
            mediaPlayer = null;
            currentResId = null;
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}

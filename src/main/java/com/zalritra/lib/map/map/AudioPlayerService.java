/*
 * Plays a single audio file named by the file_path extra as a started, unbound service, promoted
 * to the foreground with a low-importance notification on Android 8.0 and later. One MediaPlayer
 * is created in onCreate and reused: each start command resets it and loads the new file, so a
 * later start replaces the current track. onDestroy releases the player.
 */
package com.zalritra.lib.map.map;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.zalritra.lib.unimap.R;

import java.io.IOException;

public class AudioPlayerService extends Service {

    private MediaPlayer mediaPlayer;

    public static AudioPlayerService audioPlayerServiceInstance;

    private MediaSessionCompat mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化时创建 MediaPlayer
        createPlayer();
    }

    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    private void createNotification() {
        // Below API 26 no channel or notification is created, and startForeground is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_channel",
                    "Audio Playback",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            // 前台服务通知
            Notification notification = new Notification.Builder(this, "audio_channel")
                    .setContentTitle("音频播放中")
                    .setContentText("正在后台播放音频")
                    .setSmallIcon(R.drawable.icon)
                    .build();

            // 启动前台服务
            startForeground(1, notification);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A sticky restart after the system killed the service brings no file to play.
            stopSelf();
            return START_NOT_STICKY;
        }
        String filePath = intent.getStringExtra("file_path");
        createNotification();
        try {
            // reset returns the reused player to the idle state, so setDataSource is legal on a
            // second start command.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            // Prepares synchronously on the main thread; a read failure is logged and the service
            // stops.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed. That restart
        // comes with a null intent, which the first branch handles.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            audioPlayerServiceInstance = null;
        }
    }
}

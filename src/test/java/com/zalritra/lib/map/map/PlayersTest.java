/*
 * Starts the app, then drives the two audio players directly: AudioPlayerService plays the file
 * path from its intent as a foreground service, and the static AlarmSoundPlayer plays a raw
 * resource.
 */
package com.zalritra.lib.map.map;

import static com.zalritra.app.UniAppExample.service;
import static com.zalritra.app.UniAppExample.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.zalritra.app.UniAppExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /** A raw sound resource; the device decodes every sound as half a second long. */
    private static final int SOUND = 0x7f130000;

    private Context app;

    @Before
    public void startApp() throws Exception {
        UniAppExample.startPage();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void audioPlayerServicePlaysTheFileInTheForeground() throws Exception {
        File sound = File.createTempFile("music", ".mp3");
        app.startService(new Intent(app, AudioPlayerService.class).putExtra("file_path", sound.getPath()));
        settle();
        AudioPlayerService service = service(AudioPlayerService.class);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Reads the service's private mediaPlayer field by reflection to check that it is playing.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(service, "mediaPlayer").isPlaying());
    }

    @Test
    public void aStickyRestartWithoutAnIntentStopsTheService() {
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // A null intent is what Android passes on a sticky restart; with no file path to play, the
        // service must stop itself.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void alarmPlaysARawSoundAndDoesNotRestartTheSameOne() {
        AlarmSoundPlayer.play(app, SOUND, false);
        assertTrue(AlarmSoundPlayer.isPlaying());
        // At 300 ms the half-second sound still plays. The second play of the same resource must
        // not restart it, so after 300 ms more, 600 ms in all, the sound has ended.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AlarmSoundPlayer.play(app, SOUND, false);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(AlarmSoundPlayer.isPlaying());
    }
}

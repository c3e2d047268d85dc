/*
 * Robolectric tests for VideoPlayActivity, the single-video player, which the constructor opens on
 * the local sample video before every test. waitUntilReady() is the shared check that playback is
 * ready, the loader hidden and the video view shown. The tests pause and resume playback with
 * taps, hand the running activity a new intent with a "videourl", and go home to enter
 * picture-in-picture. Each time, they expect a fresh Player in place of the old one.
 */
package com.jalvomex.statuscreatorandownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jalvomex.statuscreatorandownloader.india.activity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** The single player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final AppDriver app = new AppDriver();

    public PlayerTest() throws IOException {
        // The relative path resolves against the JVM's working directory, so these tests must run
        // from the project root.
        app.open(new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("path", new File("stubs/server/video.mp4").getAbsolutePath()));
    }

    private Player player() {
        return ((PlayerView) app.top().findViewById(R.id.video_view)).getPlayer();
    }

    private void waitUntilReady() {
        app.waitFor(() -> player().getPlaybackState() == Player.STATE_READY);
        assertEquals(View.GONE, app.top().findViewById(R.id.loader).getVisibility());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.video_view).getVisibility());
    }

    @Test
    public void playsThePathPausesOnTapAndSwitchesOnANewIntent() {
        waitUntilReady();
        app.tap("video_view", 1, 1);
        assertFalse(player().getPlayWhenReady());
        app.tap("video_view", 1, 1);
        assertTrue(player().getPlayWhenReady());
        Player first = player();
        // VideoServer serves the same video.mp4 for any videos/<n>.mp4 path, so this URL plays the
        // sample too.
        app.stack.peek().newIntent(new Intent().putExtra("videourl", "http://videohub.example/api/videos/2.mp4"));
        assertNotSame(first, player());
        waitUntilReady();
    }

    @Test
    public void leavingEntersPictureInPictureAndResumeSetsUpAgain() {
        waitUntilReady();
        Activity activity = app.top();
        app.home();
        assertTrue(activity.isInPictureInPictureMode());
        Player released = player();
        app.stack.peek().resume();
        assertNotSame(released, player());
        waitUntilReady();
    }
}

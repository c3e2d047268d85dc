/*
 * Robolectric tests that drive the online feed activity, and the search grid that opens it,
 * through an AppDriver against the local VideoServer. Most tests open the feed on one video id and
 * wait for its player to be ready. They then read like, download and share counts from view text
 * with count(). VideoServer.fail is switched on only around the step whose request should fail,
 * and set back to null right after, so later steps meet a working server. The server's counts
 * change with every call, so tests compare against the count read at the start rather than against
 * fixed numbers.
 */
package com.jalvomex.statuscreatorandownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jalvomex.statuscreatorandownloader.india.activity.SearchActivity;
import com.jalvomex.statuscreatorandownloader.india.videostatus.VideoStatusListActivityOnline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import videohub.VideoServer;

/** The video feed and its like, download, share and WhatsApp buttons. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private final AppDriver app = new AppDriver();

    /**
     * The field initializer runs inside this constructor, so the IOException that AppDriver's
     * constructor declares must be declared here too.
     */
    public FeedTest() throws IOException {
    }

    /**
     * Opens the feed with the given id in the "videoId" extra and returns only once the first
     * player_view's player reports STATE_READY, so callers can read the title and counts of a
     * playing item.
     */
    private void feed(int videoId) {
        app.open(new Intent(RuntimeEnvironment.getApplication(), VideoStatusListActivityOnline.class).putExtra("videoId", videoId));
        app.waitFor(() -> player().getPlaybackState() == Player.STATE_READY);
    }

    private Player player() {
        return ((PlayerView) app.find("player_view", 1)).getPlayer();
    }

    private int count(String id) {
        // Drops every non-digit and parses what is left, so "1,204 likes" gives 1204; a minus sign
        // is dropped too, and text with no digits leaves an empty string, which makes parseInt
        // throw.
        return Integer.parseInt(app.text(id).replaceAll("\\D", ""));
    }

    @Test
    public void gridVideoOpensTheFeedFromItAndPlaysIt() {
        app.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("tag_search", "Motivation"));
        // The grid is filled only after the search response arrives, so clicking before the
        // adapter is set would find no tile.
        app.waitFor(() -> ((RecyclerView) app.top().findViewById(R.id.all_videos)).getAdapter() != null);
        app.click("Stay Strong", 1);
        // The clicked tile must hand its video's id to the feed; 11 is the id the server's data
        // gives this title.
        assertEquals(11, app.top().getIntent().getIntExtra("videoId", 0));
        app.waitFor(() -> player().getPlaybackState() == Player.STATE_READY);
        assertEquals("Stay Strong", app.text("title"));
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void swipingToTheEndAppendsTheNextPage() {
        // Records every MediaPlayer the app creates during the test; each must have reached END,
        // that is been released, by the end.
        List<ShadowMediaPlayer> sizeProbes = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sizeProbes.add(shadow));
        feed(1);
        RecyclerView list = app.top().findViewById(R.id.recyclerview);
        int firstPage = list.getAdapter().getItemCount();
        app.swipe("recyclerview", true);
        assertEquals("Coffee First", app.text("title"));
        // From here the server drops every connection, so the page request made at the end of the
        // list fails as a network error would.
        VideoServer.fail(0);
        // Jumps to the first page's last item so the next swipe reaches the end of the loaded
        // list.
        list.scrollToPosition(firstPage - 1);
        app.swipe("recyclerview", true);
        VideoServer.fail(null);
        // With the server answering again, swiping back and waiting checks that a next page still
        // arrives after the failed attempt.
        app.swipe("recyclerview", false);
        app.waitFor(() -> list.getAdapter().getItemCount() > firstPage);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.settle();
        assertEquals("One More Step", app.text("title"));
        for (ShadowMediaPlayer probe : sizeProbes) {
            assertEquals(ShadowMediaPlayer.State.END, probe.getState());
        }
    }

    @Test
    public void offlineAsksToTryAgainOrLater() {
        app.offline();
        app.open(new Intent(RuntimeEnvironment.getApplication(), VideoStatusListActivityOnline.class).putExtra("videoId", 1));
        Activity first = app.top();
        assertEquals("Internet Connection Error", app.text("alertTitle"));
        app.click("Try Again", 1);
        // Try Again must recreate the screen, so the top activity is a new instance rather than
        // the same one with the dialog dismissed.
        assertNotSame(first, app.top());
        app.click("Later", 1);
        // Later must close the feed and leave no activity on top.
        assertEquals(null, app.top());
    }

    @Test
    public void likeAndUnlikeShowTheServersCount() {
        feed(2);
        // VideoServer keeps one instance per JVM, so counts carry over between tests; the starting
        // value is read first.
        int likes = count("like");
        // The server adds a like only for a device not yet among the video's likers and removes
        // one only for a device among them, so each click moves the count by exactly one.
        app.click("like_button", 1);
        assertEquals(likes + 1, count("like"));
        // Compares the resource id the drawable was created from, as recorded by Robolectric's
        // shadow, since the drawables themselves can't be compared directly.
        assertEquals(R.drawable.ic_like_fill, shadowOf(((ImageView) app.find("like_button", 1)).getDrawable()).getCreatedFromResId());
        // Clicking the count text rather than the button must also unlike.
        app.click("like", 1);
        assertEquals(likes, count("like"));
        assertEquals(R.drawable.ic_like, shadowOf(((ImageView) app.find("like_button", 1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void doubleTapPlaysAndLikesOnce() {
        feed(3);
        int likes = count("like");
        app.tap("player_view", 1, 2);
        // A second double tap must not add a second like; the server itself also ignores a repeat
        // like from the same device.
        app.tap("player_view", 1, 2);
        assertEquals(likes + 1, count("like"));
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void downloadSavesOnceAndCounts() {
        feed(4);
        int downloads = count("download");
        // The download request gets a 503, so the count must stay unchanged.
        VideoServer.fail(503);
        app.click("download", 1);
        VideoServer.fail(null);
        assertEquals(downloads, count("download"));
        app.click("download", 1);
        // The saved file goes into the public Pictures directory under Status Creator, named by
        // the video id.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Status Creator/4.mp4").length() > 0);
        assertEquals(downloads + 1, count("download"));
        // A third click must only show a toast and leave the count as it was.
        app.click("download", 1);
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(downloads + 1, count("download"));
    }

    @Test
    public void shareAndWhatsAppSendTheSavedFile() {
        feed(5);
        int shares = count("share");
        app.click("share", 1);
        // The share is expected as the first intent sent: a chooser whose EXTRA_INTENT is the
        // actual send, carrying the saved file as its stream.
        Intent chooser = app.sentOut.get(0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Status Creator/5.mp4"));
        assertEquals(shares + 1, count("share"));
        app.click("wpDownload", 1);
        // The WhatsApp button's intent comes second and must be aimed at WhatsApp's package.
        assertEquals("com.whatsapp", app.sentOut.get(1).getPackage());
    }
}

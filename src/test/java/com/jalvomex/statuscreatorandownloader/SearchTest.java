/*
 * Robolectric tests for the start screen's search field and SearchActivity's video grid, driven
 * through AppDriver against VideoServer. search() types a term on MainActivity and presses search,
 * while grid() and tile() read the grid on the top activity. Tests cover how the term is passed
 * on, the latest list for an empty term, and ad slots set by the server's ad setting. They also
 * cover paging, failed requests and refresh, the offline screen, and going back from a
 * notification.
 */
package com.jalvomex.statuscreatorandownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.statuscreatorandownloader.india.activity.MainActivity;
import com.jalvomex.statuscreatorandownloader.india.activity.SearchActivity;
import com.jalvomex.statuscreatorandownloader.india.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import videohub.VideoServer;

/** The start screen and the search grid. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final AppDriver app = new AppDriver();

    public SearchTest() throws IOException {
    }

    private RecyclerView grid() {
        return app.top().findViewById(R.id.all_videos);
    }

    /**
     * Casts the laid-out view at that position to TextView, so each tile's root must be one;
     * findViewByPosition gives null for a position not laid out, which makes this throw.
     */
    private String tile(int position) {
        return ((TextView) grid().getLayoutManager().findViewByPosition(position)).getText().toString();
    }

    private void search(String term) {
        app.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.type("search_field", term);
        app.click("search_button", 1);
    }

    @Test
    public void typedTermIsSearched() {
        search("love");
        assertEquals("love", app.top().getIntent().getStringExtra("tag_search"));
        app.waitFor(() -> grid().getAdapter() != null);
        // VideoServer puts each match at the front of its list, so tile 0 is the last match in its
        // data.
        assertEquals("My Sweet Love", tile(0));
    }

    @Test
    public void emptyFieldListsLatest() {
        search("");
        assertTrue(app.top() instanceof SearchActivity);
        // An empty term must send no extras at all, not even an empty "tag_search".
        assertNull(app.top().getIntent().getExtras());
        app.waitFor(() -> grid().getAdapter() != null);
        assertEquals("One More Step", tile(0));
    }

    @Test
    public void serverSettingPlacesAdSlotsAndScrollingAppendsTheNextPage() {
        // Set apart from the server's values, so the wait below only ends once the fetched setting
        // has overwritten these static fields.
        AppUtils.adPosition = -1;
        AppUtils.adInterval = 1;
        app.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        app.waitFor(() -> AppUtils.adInterval == 4);
        assertTrue(app.top().getSharedPreferences("ads", 0).getString("adConfig", "").contains("\"adPosition\":2"));
        app.swipe("refreshLayout", false);
        // 10 counts one page's videos together with the ad slots placed among them, the first at
        // position 2.
        app.waitFor(() -> grid().getAdapter().getItemCount() == 10);
        assertEquals("Ad", tile(2));
        // At most five swipes, stopping once the count changes, so a page that never arrives fails
        // the assertion instead of looping forever.
        for (int i = 0; i < 5 && grid().getAdapter().getItemCount() == 10; i++) {
            app.swipe("all_videos", true);
        }
        assertEquals(15, grid().getAdapter().getItemCount());
    }

    @Test
    public void failedRequestsShowTheErrorAndLaterOnesLoadFromTheRightPage() {
        AppUtils.adPosition = 2;
        AppUtils.adInterval = 4;
        // The opening request is dropped, so the spinner must be hidden again and exactly one
        // error toast shown.
        VideoServer.fail(0);
        app.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        VideoServer.fail(null);
        assertEquals(View.GONE, app.top().findViewById(R.id.progreee).getVisibility());
        assertEquals(1, ShadowToast.shownToastCount());
        app.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        app.waitFor(() -> grid().getAdapter() != null);
        int firstPage = grid().getAdapter().getItemCount();
        VideoServer.fail(0);
        for (int i = 0; i < 5 && ShadowToast.shownToastCount() == 1; i++) {
            app.swipe("all_videos", true);
        }
        int toasts = ShadowToast.shownToastCount();
        VideoServer.fail(null);
        // With the server back, swiping away and back must retry; a count above the first page
        // shows that the next page loaded.
        for (int i = 0; i < 5 && grid().getAdapter().getItemCount() == firstPage; i++) {
            app.swipe("all_videos", false);
            app.swipe("all_videos", true);
        }
        assertTrue(toasts > 1);
        assertTrue(grid().getAdapter().getItemCount() > firstPage);
        grid().scrollToPosition(0);
        // Pull to refresh must drop the appended items and show the first page again from its
        // start.
        app.swipe("refreshLayout", false);
        assertEquals(firstPage, grid().getAdapter().getItemCount());
        assertEquals("One More Step", tile(0));
        toasts = ShadowToast.shownToastCount();
        // A 503 reply must give exactly one "Something went wrong" toast.
        VideoServer.fail(503);
        app.swipe("refreshLayout", false);
        VideoServer.fail(null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineShowsTheAnimationAndAsksNothing() {
        app.offline();
        app.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.animationView).getVisibility());
        assertNull(grid().getAdapter());
    }

    @Test
    public void backFromANotificationOpensMain() {
        app.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("tag_search", "love").putExtra("notify", true));
        app.click("back", 1);
        assertTrue(app.top() instanceof MainActivity);
        // Back from a screen opened by a notification must leave MainActivity as the only
        // activity.
        assertEquals(1, app.stack.size());
    }
}

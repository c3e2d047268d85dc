/*
 * Shows a two-column staggered grid of videos for the search term in the launching intent and
 * loads further pages as the user scrolls. onCreate wires the views, requests the ad settings,
 * reads the term, and calls setupRecycleView. setupRecycleView attaches the paging scroll listener
 * and, when online, calls loadCategory for the first page; otherwise it shows a Lottie animation.
 * loadCategory (the getCatVideo endpoint) replaces the list, adapter and layout manager, while
 * init (the getSearchedVideo endpoint) appends to videosList and refreshes the existing adapter.
 * Both share page, loading and videosList, and both insert null entries where ads go.
 */
package com.jalvomex.statuscreatorandownloader.india.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.jalvomex.statuscreatorandownloader.R;
import com.jalvomex.statuscreatorandownloader.india.a.VideoAdapter;
import com.jalvomex.statuscreatorandownloader.india.ads.AdConfig;
import com.jalvomex.statuscreatorandownloader.india.videostatus.model.VideoItem;
import com.jalvomex.statuscreatorandownloader.india.d.VideoResponse;
import com.jalvomex.statuscreatorandownloader.india.retrofit.ApiClient;
import com.jalvomex.statuscreatorandownloader.india.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    /**
     * These three fields are refreshed on every scroll event: the child views currently laid out,
     * the adapter item count, and the first visible position in the first span.
     */
    private int visible_item_count;
    private int total_item_count;
    private int span_first_position;
    private Activity activity;
    /**
     * no_data is hidden on each successful response. progress is the bar shown while a first page
     * or a next page is pending.
     */
    private LinearLayout no_data,progress;
    private LottieAnimationView loader;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Set when a scroll requests another page and cleared after a successful page response or a
     * failed request, so scrolling cannot start a second request while one is pending.
     */
    private boolean loading = false;
    /**
     * Read from the "notify" extra; it decides whether back rebuilds the task around MainActivity.
     */
    boolean fromNotification = false;
    /**
     * Holds VideoItem entries plus null entries at ad slots. It is replaced by refreshData and
     * loadCategory and appended to by init.
     */
    private ArrayList<VideoItem> videosList = new ArrayList<>();
    /**
     * 1-based page number sent with every request. It is incremented before each scroll-triggered
     * request, so init always asks for the next page; a failed request takes it back and a refresh
     * starts again at 1.
     */
    private int page = 1;
    private VideoAdapter adapter;
    /**
     * Stays "Latest" when the intent has no extras; otherwise it is replaced by the trimmed
     * "tag_search" extra.
     */
    private String term = "Latest";
    private ImageView back;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView all_videos;
    private TextView searched_term;

    @Override
    public void onBackPressed() {

        if (fromNotification) {
            // NEW_TASK with CLEAR_TASK clears the current task and starts MainActivity as its new
            // root, so back does not leave the app.
            startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /*
     * Initializing ui components
     *
     */
    private void findId() {
        back = findViewById(R.id.back);
        searched_term = findViewById(R.id.searched_term);
        refreshLayout = findViewById(R.id.refreshLayout);
        all_videos = findViewById(R.id.all_videos);
        no_data = findViewById(R.id.no_data);
        progress = findViewById(R.id.progreee);
        loader = findViewById(R.id.animationView);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findId();
        // activity must be assigned before loadAds and setupRecycleView, because their callbacks
        // and the isConnected check use it.
        activity = this;
        loadAds();
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            searched_term.setText(getIntent().getStringExtra("tag_search"));
            // requireNonNull throws if extras exist without "tag_search", which ends onCreate with
            // a NullPointerException.
            term = Objects.requireNonNull(getIntent().getStringExtra("tag_search")).trim();
            fromNotification = getIntent().getBooleanExtra("notify", false);
        }

        refreshLayout.setOnRefreshListener(this::refreshData);


        back.setOnClickListener(this::backclick);

        // Runs last because it triggers the first load, which needs the term and fromNotification
        // already read.
        setupRecycleView();

    }

    /*
     * Swiperefresh listener
     *
     */
    private void refreshData() {
        // Page resets to 1 so loadCategory asks for the first page again; loadCategory then builds
        // its own new list and adapter.
        videosList = new ArrayList<>();
        page = 1;
        loadCategory(term);
        // The swipe indicator is cleared at once, not when the response arrives; progress shows
        // the pending request instead.
        refreshLayout.setRefreshing(false);
    }

    /*
     * Click listener for back button
     *
     */
    private void backclick(View view) {
        if (fromNotification) {
            startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else {
            // Only reached when fromNotification is false, so the override above falls through to
            // the default back behaviour.
            onBackPressed();
        }
    }

    /*
     * Calling search api for the current page and appending the results.
     *
     */
    private void init(String searched) {

        // Same JSON shape as in loadCategory, but sent to the search endpoint with the already
        // incremented page.
        JsonObject params = new JsonObject();
        params.addProperty("app", "com.jalvomex.statuscreatorandownloader");
        params.addProperty("search", searched);
        params.addProperty("page", page);

        try {
            ApiClient.getInstance().getSearchedVideo(params).enqueue(new Callback<VideoResponse>() {
                @Override
                public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                    // On a non-success response or an empty body, loading stays true, so later
                    // scrolls request no further pages.
                    if (response.isSuccessful() && response.body() != null) {
                        VideoResponse res = response.body();
                        no_data.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        all_videos.setVisibility(View.VISIBLE);
                        for (int i = 0; i < res.getVideos().size(); i++) {
                            // For example, with adInterval 5 and adPosition 0, a null is added
                            // before videos 0 and 5, so 8 videos become 10 list entries.
                            if (i % AppUtils.adInterval == AppUtils.adPosition) {

                               videosList.add(null);

                            }
                            videosList.add(res.getVideos().get(i));
                        }
                        // The adapter gets the same growing list, and notifyDataSetChanged redraws
                        // every item rather than only the appended range.
                        adapter.setItems(videosList);
                        adapter.notifyDataSetChanged();

                        loading = false;
                    } else {
                        Toast.makeText(activity, "No More videos Found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<VideoResponse> call, Throwable t) {
                    // Undoes the increment made by the scroll listener, so the next qualifying
                    // scroll asks for the same page again.
                    page--;
                    loading = false;
                    Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Implementing pagination for recyclerview.
     *
     */
    private void setupRecycleView() {
        // loadCategory later replaces this manager; the listener reads the field on each event, so
        // it always measures the current one.
        layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);

        all_videos.setLayoutManager(layoutManager);
        all_videos.setHasFixedSize(true);


        all_videos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visible_item_count = layoutManager.getChildCount();

                total_item_count = layoutManager.getItemCount();

                // Passing null makes the manager allocate an array with one entry per span; only
                // the first span's position is used.
                int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    span_first_position = firstVisibleItems[0];
                }
                if (!loading) {
                    // Loads more once the sum reaches the item count. For example, 20 items with
                    // 10 visible from position 10 gives 20 >= 20 and triggers.
                    if (visible_item_count + span_first_position >= total_item_count) {
                        loading = true;
                        page++;
                        progress.setVisibility(View.VISIBLE);
                        // The 100 ms delay lets the progress bar appear first. progress is hidden
                        // in the same runnable right after init enqueues, so it shows only during
                        // the delay.
                        new Handler(getMainLooper()).postDelayed(() -> {
                            init(term);
                            progress.setVisibility(View.GONE);


                        }, 100);

                    }

                }

            }
        });


        // Connectivity is checked only here. When offline nothing loads until a pull-to-refresh
        // calls loadCategory, which does not check again.
        if (AppUtils.isConnected(activity)) {
            loader.setVisibility(View.GONE);
            loader.pauseAnimation();
            loadCategory(term);
        } else {
            loader.setVisibility(View.VISIBLE);
            loader.playAnimation();
        }

    }

    /*
     * Loading the first list of videos for the term.
     *
     */
    public void loadCategory(String searched) {
        // Stays visible until the response is handled or the request fails.
        progress.setVisibility(View.VISIBLE);

        JsonObject params = new JsonObject();
        params.addProperty("app", "com.jalvomex.statuscreatorandownloader");
        params.addProperty("search", searched);
        // page is 1 on the first load and after refreshData, so this always requests the first
        // page.
        params.addProperty("page", page);


        try {
            ApiClient.getInstance().getCatVideo(params).enqueue(new Callback<VideoResponse>() {
                @Override
                public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                    try {
                        VideoResponse res = response.body();
                        no_data.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        all_videos.setVisibility(View.VISIBLE);
                        // Builds a fresh list and adapter and a new layout manager. Any exception,
                        // such as a missing body, is caught here, shows the error and leaves the
                        // previous list on screen.
                        videosList = new ArrayList<>();
                       for(int i = 0;i < res.getVideos().size();i++){
                           // An adInterval of 0 makes this modulo throw ArithmeticException; the
                           // surrounding catch turns that into the error toast.
                           if (i % AppUtils.adInterval == AppUtils.adPosition) {

                               videosList.add(null);

                           }
                           videosList.add(res.getVideos().get(i));
                       }

                        // A new adapter is built on each call; init later appends through this
                        // instance.
                        adapter = new VideoAdapter(activity, videosList);
                        // A fresh layout manager puts the grid back at the top.
                        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        all_videos.setLayoutManager(layoutManager);
                        all_videos.setAdapter(adapter);

                    } catch (Exception e) {
                       Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<VideoResponse> call, Throwable t) {
                    // page and loading are left unchanged, so a refresh retries from page 1.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *Getting ads details here.
     */
    public void loadAds() {

        // The response arrives asynchronously, so any page parsed earlier uses the AppUtils ad
        // values held at that moment.
        ApiClient.getInstance().getAdsData("com.jalvomex.statuscreatorandownloader").enqueue(new Callback<List<AdConfig>>() {
            @Override
            public void onResponse(Call<List<AdConfig>> call, Response<List<AdConfig>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<AdConfig> adConfigList = response.body();
                    // Only the first config is used; an empty list makes get(0) throw inside this
                    // callback.
                    AdConfig adConfig = adConfigList.get(0);
                    AppUtils.saveAdConfig(activity, adConfig);
                    // These static values set where null ad slots are inserted by both
                    // loadCategory and init.
                    AppUtils.adPosition = adConfig.getAdPosition();
                    AppUtils.adInterval = adConfig.getAdInterval();
                }
            }

            @Override
            public void onFailure(Call<List<AdConfig>> call, Throwable t) {
            }
        });
    }


}

/*
 * Shows a vertical feed of online video statuses that snaps one item per screen and auto-plays
 * whichever page is visible. loadVideos fetches the first page from the video API, and addVideos
 * turns the results into VideoItem entries in videoList, inserting null ad slots. setupAdapter
 * then binds that list. The scroll listener loads further pages through loadMoreVideos and
 * replaces the single ExoPlayer whenever the current page changes; lifecycle callbacks pause,
 * resume and release that player. Download, share and like actions post counters to the server on
 * background tasks and write the returned counts back into videoList.
 */
package com.jalvomex.statuscreatorandownloader.india.videostatus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.jalvomex.statuscreatorandownloader.R;
import com.jalvomex.statuscreatorandownloader.india.MyApplication;
import com.jalvomex.statuscreatorandownloader.india.ads.AdConfig;
import com.jalvomex.statuscreatorandownloader.india.retrofit.ApiClient;
import com.jalvomex.statuscreatorandownloader.india.utils.AppUtils;
import com.jalvomex.statuscreatorandownloader.india.utils.VideoDownloader;
import com.jalvomex.statuscreatorandownloader.india.videostatus.adapter.VideoStatusAdapter;
import com.jalvomex.statuscreatorandownloader.india.videostatus.model.VideoItem;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoStatusListActivityOnline extends AppCompatActivity implements Player.EventListener {



    /**
     * Set to this activity in onCreate and used as the Context for toasts, dialogs, players, ads
     * and device-id lookups.
     */
    Activity activity;
    LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;


    /**
     * The one player kept at a time; playVideoAt replaces it, releaseExoPlayer releases it, and
     * GestureListener and the lifecycle callbacks toggle its playWhenReady.
     */
    SimpleExoPlayer exoPlayer;


    RelativeLayout progressLayout;

    private int totalItemCount;
    private int visibleItemCount;
    /**
     * Set when the list comes to rest and cannot scroll further down; nothing in this class resets
     * it.
     */
    boolean scrolledToEnd;


    VideoStatusAdapter adapter;
    /**
     * Shared with the adapter; null entries are ad slots from addVideos, and indices here are the
     * positions used by playVideoAt and the counter updates.
     */
    ArrayList<VideoItem> videoList = new ArrayList<>();
    /**
     * Index of the page now playing; -1 means none yet, so the first computed position of 0
     * differs and starts playback.
     */
    int currentPosition = -1;
    /**
     * 1-based page number sent with each list request; onScrolled increments it before
     * loadMoreVideos, and failures decrement it so the same page is asked for again.
     */
    int page = 1;
    /**
     * Blocks overlapping page loads; onScrolled sets it, and only loadMoreVideos' callbacks clear
     * it.
     */
    private boolean loading = false;
    private int firstVisibleItem;
    /**
     * Comes from the launching intent's "videoId" extra (0 when absent) and is sent with every
     * list request.
     */
    private int videoId;
    /**
     * Null until loadAds gets a loaded ad, and set back to null once that ad has been shown.
     */
    private InterstitialAd interstitialAd;
    private AdConfig adConfig;
    private ImageView backButton;
    private CacheDataSourceFactory dataSourceFactory;
    private SimpleCache mediaCache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(VideoStatusListActivityOnline.this);
        // Keeps the display awake while videos play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);
        // Must be assigned before bindViews and loadAds, because their code and later callbacks
        // use it as the Context.
        activity = VideoStatusListActivityOnline.this;

        bindViews();

        loadAds();


        Toast.makeText(activity, "Swipe Up for More Videos!", Toast.LENGTH_SHORT).show();

        Intent intent=getIntent();
        if (null != intent) {
            // getIntExtra falls back to 0 when the extra is missing.
            videoId = intent.getIntExtra("videoId", 0);
        }

        backButton.setOnClickListener(this::onBackClicked);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // Snapping makes each fling settle on exactly one full-height item, which the
        // offset-to-page division in onScrolled relies on.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        //Set a scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returning false means there is no more content below.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolledToEnd = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Triggers when the last adapter item is on screen: for example, with 10 items,
                // first visible 9 and 1 child, 9 + 1 >= 10 starts a load. The loading flag
                // suppresses further triggers until the request answers.
                if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    page++;
                    progressLayout.setVisibility(View.VISIBLE);
                    // Shows the progress layout, then enqueues the asynchronous request 100 ms
                    // later; the layout is hidden again right after enqueueing, not when the data
                    // arrives.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        loadMoreVideos();
                        progressLayout.setVisibility(View.GONE);
                    }, 100);

                }

                // Derives the page index from the total scroll offset, which works because every
                // item is as tall as the RecyclerView. For example, an offset of 3200 px with a
                // height of 1600 px gives page 2. Integer division rounds down, so a half-scrolled
                // page keeps the earlier index.
                int position = recyclerView.computeVerticalScrollOffset() / recyclerView.getHeight();

                if (position != currentPosition) {
                    currentPosition = position;
                    // The old player is released before the new one is built, so only one player
                    // holds decoders at a time.
                    releaseExoPlayer();
                    playVideoAt(currentPosition);
                }


            }


        });


        // setupAdapter runs only inside this request's successful response, so the list has no
        // adapter and cannot scroll until then.
        loadVideos();


    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void loadMoreVideos() {
        // Sends the page number that onScrolled has already incremented.
        ApiClient.getVideoApi().getVideosListByVideoId(page, AppUtils.getDeviceId(activity), "video-list-by-id", videoId).enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                // Rolls back the increment and clears loading, so the next scroll near the end
                // asks for the same page again.
                page--;
                loading = false;
                progressLayout.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    addVideos(response);
                    // Hands the grown list to the adapter and rebinds every item.
                    adapter.updateList(videoList);
                    adapter.notifyDataSetChanged();
                    loading = false;
                    progressLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Unsuccessful or empty-body responses roll back the page and clear loading in
                    // the same way as a network failure.
                    page--;
                    loading = false;
                }
            }
        });
    }

    /**
     * Copies each server item into a new VideoItem, adds the API base to the video and playback
     * paths, and appends the result to videoList. The list is never cleared, so each page extends
     * the same list.
     */
    private void addVideos(Response<List<VideoItem>> response) {
        for (int i = 0; i < response.body().size(); i++) {
            VideoItem videoItem = new VideoItem();
            videoItem.id = response.body().get(i).id;
            videoItem.setVideoUrl("http://videohub.example/api/" + response.body().get(i).getVideoUrl());
            videoItem.setPlaybackUrl("http://videohub.example/api/" + response.body().get(i).getPlaybackUrl());
            videoItem.setDownloads(response.body().get(i).downloads);
            videoItem.setLiked(response.body().get(i).liked);
            videoItem.setLikes(response.body().get(i).likes);
            videoItem.setShares(response.body().get(i).shares);
            videoItem.setCategory(response.body().get(i).category);
            videoItem.setTitle(response.body().get(i).getTitle());
            // an empty slot for an ad is inserted at the configured position
            if (i % AppUtils.adInterval == AppUtils.adPosition)
                videoList.add(null);
            videoList.add(videoItem);
        }
    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void bindViews() {

        recyclerView = findViewById(R.id.recyclerview);
        progressLayout = findViewById(R.id.progressbar_rl);
        backButton = findViewById(R.id.back);
    }


    /**
     * Creates the adapter over videoList with a single click callback that branches on the clicked
     * view's id; loadVideos calls it once, on its first successful response.
     */
    public void setupAdapter() {

        adapter = new VideoStatusAdapter(activity, videoList, (int position, VideoItem item, View v) -> {
            switch (v.getId()) {
                case R.id.download:
                    // Guesses a file name from the video URL and checks whether a file with that
                    // name already exists under Pictures/Status Creator to decide if this item was
                    // already downloaded.
                    String name = URLUtil.guessFileName(item.videoUrl, "", "video/*");
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES) + "/Status Creator/" + name;

                    File f = new File(path);
                    if (!f.exists()) {
                        // Starts the download and, at the same time, asks the server to raise this
                        // item's download count.
                        new VideoDownloader(activity, item.videoUrl, 0, 0, item.id);
                        addDownload(item.id, position, item);
                    } else {
                        Toast.makeText(activity, "Already Downloaded", Toast.LENGTH_SHORT).show();
                        // Returns early, so no interstitial is shown when the file already exists.
                        return;
                    }

                    AppUtils.showInterstitial(interstitialAd, activity);
                    break;


                case R.id.share:
                    new VideoDownloader(activity, item.videoUrl, 1, 1, item.id);
                    // Posts the share count 3000 ms after the share download is started; the delay
                    // is fixed and does not wait for the download to finish.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addShare(item.id, position, item);
                        }
                    }, 3000);

                    AppUtils.showInterstitial(interstitialAd, activity);
                    break;

                case R.id.like:
                // Both like views go through onLikeClicked, which chooses add or remove from the
                // item's current liked flag.
                case R.id.like_button:
                    onLikeClicked(position, item.id, item);
                    break;

                case R.id.wpDownload:
                    new VideoDownloader(activity, item.videoUrl, 1, 2, item.id);
                    break;

            }
        });

        adapter.setHasStableIds(true);


        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a fresh player for the item at position and attaches it to that page's PlayerView. It
     * streams the playback URL through the shared media cache, picks a resize mode from the source
     * video's height, and installs the touch handler for taps and double taps. Null entries are ad
     * slots, and nothing is played for them. Position must be a valid index into videoList, and
     * the page's view must already be laid out, because its child views are looked up directly.
     */
    public void playVideoAt(int position) {
        VideoItem videoItem = videoList.get(position);
        if (videoItem != null) {
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
            View view = layoutManager.findViewByPosition(position);
            PlayerView playerView = view.findViewById(R.id.player_view);
            this.mediaCache = MyApplication.mediaCache;
            // Reads go through MyApplication.mediaCache backed by an HTTP source;
            // FLAG_IGNORE_CACHE_ON_ERROR makes cache errors fall back to the network instead of
            // failing playback.
            this.dataSourceFactory = new CacheDataSourceFactory(this.mediaCache, new DefaultHttpDataSourceFactory(Util.getUserAgent(activity, "BubbleTok")), CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory).createMediaSource(Uri.parse(videoItem.getPlaybackUrl()));
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            if (player.getPlaybackState() == Player.STATE_ENDED)
                player.seekTo(player.getCurrentWindowIndex(), 0L);
            // REPEAT_MODE_ALL loops the single video endlessly.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // Registering this activity makes onPlayerStateChanged show and hide the progress
            // layout for this player.
            player.addListener(this);
            exoPlayer = player;

            // A separate MediaPlayer reads only the dimensions of videoUrl, not the playback URL,
            // and is released in finally whether or not that succeeds.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(activity, Uri.parse(videoItem.videoUrl));
                int videoWidth=mp.getVideoWidth();
                int videoHeight=mp.getVideoHeight();
                // A height of 900 or more fills the view by cropping with ZOOM; shorter videos,
                // and any exception while reading the source, use FIXED_WIDTH. For example, 1280
                // gives zoom and 720 gives fixed width.
                if (videoHeight>=900){
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                }
                else{
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                }

            }
            catch (Exception e){
                e.printStackTrace();
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            }
            finally {
                mp.release();
            }



            // Passes resetPosition true and resetState false; because playWhenReady is already
            // true, playback starts as soon as enough data is buffered.
            player.prepare(videoSource, true, false);
            final RelativeLayout mainlayout = view.findViewById(R.id.mainlayout);

            // The handler captures this player, item and position, so gestures act on this page
            // even after exoPlayer moves on.
            playerView.setOnTouchListener(new VideoTouchListener(VideoStatusListActivityOnline.this, player, videoItem, mainlayout, position));

        }
    }

    /**
     * Removes this activity as listener first, so the released player sends no more state
     * callbacks; does nothing before any player exists.
     */
    public void releaseExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.removeListener(this);
            exoPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses instead of releasing, so onResume continues the same player from its position.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }

    }

    // This Video List Method Retrieves the Videos List From Server & API
    public void loadVideos() {
        // Requests only when a network is reported; otherwise shows a dialog offering to relaunch
        // the activity or close it.
        if (AppUtils.isNetworkAvailable(activity)) {
            ApiClient.getVideoApi().getVideosListByVideoId(page, AppUtils.getDeviceId(activity), "video-list-by-id", videoId).enqueue(new Callback<List<VideoItem>>() {
                @Override
                public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                    // On failure no adapter is created, so the screen stays empty apart from the
                    // toast.
                    progressLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        addVideos(response);
                        setupAdapter();
                        progressLayout.setVisibility(View.INVISIBLE);

                    }
                }
            });
        } else {
            AlertDialog.Builder initDialog = new AlertDialog.Builder(activity);
            initDialog.setTitle("Internet Connection Error");
            initDialog.setIcon(R.drawable.logo);
            // Not cancelable, so the user has to choose one of the two buttons.
            initDialog.setCancelable(false);
            initDialog.setMessage("Please turn on Internet to Enjoy " + getString(R.string.app_name));
            initDialog.setPositiveButton("Try Again", (dialog, which) -> restartActivity(dialog, which));
            initDialog.setNegativeButton("Later", (dialog, which) -> exitActivity(dialog, which));
            initDialog.create().show();

        }
    }

    private void restartActivity(DialogInterface dialog, int which) {

        // Finishes and relaunches with the same intent, so the videoId extra carries over and
        // onCreate checks the network again.
        finish();
        startActivity(getIntent());
    }

    private void exitActivity(DialogInterface dialog, int which) {
        finish();
    }

    // This Ads Load Method Retrieves the Ads in the form of id's & data from Server REST API
    public void loadAds() {
        // Fetches ad configuration for this package; failures are ignored, leaving interstitialAd
        // null and AppUtils' ad slot values as they were.
        ApiClient.getAdsApi().getAdsData("com.jalvomex.statuscreatorandownloader").enqueue(new Callback<List<AdConfig>>() {
            @Override
            public void onFailure(Call<List<AdConfig>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<List<AdConfig>> call, Response<List<AdConfig>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only the first entry is used; get(0) on an empty list throws
                    // IndexOutOfBoundsException.
                    adConfig = response.body().get(0);

                    // Ad slots and the interstitial are set up only when both flags are 0.
                    if (adConfig.getAdsDisabled() == 0) {
                        if (adConfig.getAdsHidden() == 0) {
                            // These static values control where addVideos inserts null slots, so
                            // only pages added after this response use them.
                            AppUtils.adPosition = adConfig.getAdPosition();
                            AppUtils.adInterval = adConfig.getAdInterval();

                            // Saves the configuration through AppUtils so that code outside this
                            // class can read it.
                            AppUtils.saveAdConfig(activity, adConfig);


                            AdRequest adRequest = new AdRequest.Builder().build();
                            InterstitialAd.load(activity, adConfig.getInterstitialId(), adRequest, new InterstitialAdLoadCallback() {

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdLoaded(InterstitialAd loadedAd) {
                                    interstitialAd = loadedAd;
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {

                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Cleared once the ad has shown; this activity
                                            // requests no further interstitial afterwards.
                                            interstitialAd = null;
                                        }
                                    });
                                }
                            });

                        }

                    }

                }
            }
        });
    }

    /**
     * Sends the download-count update on an AsyncTask. doInBackground makes a blocking GET and
     * reads "downloads" from the first object of the JSON array it gets back. onPostExecute runs
     * on the main thread, stores the count in videoList at position and rebinds the adapter. Any
     * IO or JSON error returns null, which leaves the list unchanged.
     */
    public void addDownload(final int id, int position, VideoItem videoItem) {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            public Integer doInBackground(Integer... integers) {
                OkHttpClient client = new OkHttpClient();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                List<Protocol> protocols = new ArrayList<>();
                protocols.add(Protocol.HTTP_1_1);
                protocols.add(Protocol.HTTP_2);
                builder.protocols(protocols);
                Request request = new Request.Builder().url("http://videohub.example/api/addDownloads.php?id=" + id).build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    // An empty array makes getJSONObject(0) throw JSONException, which ends in the
                    // null result.
                    return new JSONArray(response.body().string()).getJSONObject(0).getInt("downloads");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Integer integer) {
                if (integer == null) return;
                videoList.get(position).setDownloads(integer);
                // Replaces the entry at position with videoItem at the same index; the new count
                // is set on the entry that was there before.
                videoList.remove(position);
                videoList.add(position, videoItem);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Works like addDownload, but the request also carries the device id and reads the like count.
     * videoItem.liked is set to the given flag only after the server answers, so a failed request
     * leaves the like state as it was.
     */
    public void addLike(int position, final int id, VideoItem videoItem, boolean liked) {
        new AsyncTask<String, String, Integer>() {

            @Override
            public Integer doInBackground(String... strings) {
                OkHttpClient client = new OkHttpClient();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                List<Protocol> protocols = new ArrayList<>();
                protocols.add(Protocol.HTTP_1_1);
                protocols.add(Protocol.HTTP_2);
                builder.protocols(protocols);
                String url = "http://videohub.example/api/addLike.php?id=" + id + "&device-id=" + AppUtils.getDeviceId(activity);
                Request request = new Request.Builder().url(url).build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    int likes = 0;
                    // Keeps the "likes" value of the last object; an empty array gives 0.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        likes = jsonArray.getJSONObject(i).getInt("likes");
                    }
                    return likes;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }


            @Override
            public void onPostExecute(Integer integer) {
                if (integer == null) return;
                videoList.get(position).setLikes(integer);
                videoList.remove(position);
                videoItem.liked = liked;
                videoList.add(position, videoItem);
                adapter.notifyDataSetChanged();
            }
        }.execute();

    }

    /**
     * Mirrors addLike against the remove-like endpoint; onLikeClicked calls it with liked false.
     */
    public void removeLike(int position, final int id, VideoItem videoItem, boolean liked) {
        new AsyncTask<String, String, Integer>() {

            @Override
            public Integer doInBackground(String... strings) {
                OkHttpClient client = new OkHttpClient();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                List<Protocol> protocols = new ArrayList<>();
                protocols.add(Protocol.HTTP_1_1);
                protocols.add(Protocol.HTTP_2);
                builder.protocols(protocols);
                String url = "http://videohub.example/api/removeLike.php?id=" + id + "&device-id=" + AppUtils.getDeviceId(activity);
                Request request = new Request.Builder().url(url).build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    int likes = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        likes = jsonArray.getJSONObject(i).getInt("likes");
                    }
                    return likes;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Integer integer) {
                if (integer == null) return;
                videoList.get(position).setLikes(integer);
                videoList.remove(position);
                videoItem.liked = liked;
                videoList.add(position, videoItem);
                adapter.notifyDataSetChanged();
            }
        }.execute();

    }

    /**
     * Works like addDownload for the "shares" counter; setupAdapter calls it 3 s after starting a
     * share download.
     */
    public void addShare(final int id, int position, VideoItem videoItem) {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            public Integer doInBackground(Integer... integers) {
                OkHttpClient client = new OkHttpClient();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                List<Protocol> protocols = new ArrayList<>();
                protocols.add(Protocol.HTTP_1_1);
                protocols.add(Protocol.HTTP_2);
                builder.protocols(protocols);
                Request request = new Request.Builder().url("http://videohub.example/api/addShares.php?id=" + id).build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    return new JSONArray(response.body().string()).getJSONObject(0).getInt("shares");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Integer integer) {
                if (integer == null) return;
                videoList.get(position).setShares(integer);
                videoList.remove(position);
                videoList.add(position, videoItem);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Chooses add or remove from the item's current liked flag. That flag changes only when the
     * server answers, so a second tap before then repeats the same request.
     */
    public void onLikeClicked(int position, final int id, VideoItem videoItem) {
        if (videoItem.liked) {
            removeLike(position, id, videoItem, false);
        } else {
            addLike(position, id, videoItem, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last player so its decoders and network connections are freed when the
        // activity goes away.
        releaseExoPlayer();
    }

    /**
     * Adds a temporary ImageView to the page's layout near the tap point and fades it out;
     * FadeAnimationListener removes it 100 ms after the fade ends.
     */
    public void showLikeAnimation(VideoItem item, RelativeLayout layout, MotionEvent e) {

        // Shifts the image 100 px up and to the left of the touch; for example, a tap at (400,
        // 700) gives left and top margins of 300 and 600.
        int x = (int) e.getX() - 100;
        int y = (int) e.getY() - 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageView view = new ImageView(activity);


        params.setMargins(x, y, 0, 0);
        view.setLayoutParams(params);
        // The filled heart is set only if item.liked is already true when this is called;
        // otherwise the ImageView has no drawable.
        if (item.liked) view.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_fill));
        layout.addView(view);
        // Uses the platform fade_out animation, which ends with the view fully transparent.
        Animation fadeAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        fadeAnimation.setAnimationListener(new FadeAnimationListener(this, layout, view));
        view.startAnimation(fadeAnimation);

    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Shows the progress layout while buffering and hides it once ready; ended and idle states
        // leave it unchanged.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressLayout.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                progressLayout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}

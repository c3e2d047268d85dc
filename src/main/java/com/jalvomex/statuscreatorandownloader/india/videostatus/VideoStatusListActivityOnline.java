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
import androidx.appcompat.app.d_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.f0.g_2;
import com.google.android.exoplayer2.upstream.f0.u;
import com.google.android.gms.ads.c0.a;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;
import com.jalvomex.statuscreatorandownloader.R;
import com.jalvomex.statuscreatorandownloader.india.MyApplication;
import com.jalvomex.statuscreatorandownloader.india.ads.AdConfig;
import com.jalvomex.statuscreatorandownloader.india.retrofit.ApiClient;
import com.jalvomex.statuscreatorandownloader.india.utils.AppUtils;
import com.jalvomex.statuscreatorandownloader.india.utils.VideoDownloader;
import com.jalvomex.statuscreatorandownloader.india.videostatus.adapter.VideoStatusAdapter;
import com.jalvomex.statuscreatorandownloader.india.videostatus.model.VideoItem;

import e.d.b.a.a0;
import e.d.b.a.a1;
import e.d.b.a.b1;
import e.d.b.a.m1.h0;
import e.d.b.a.m1.z;
import e.d.b.a.o0;
import e.d.b.a.p1.k0;
import e.d.b.a.q0;
import e.d.b.a.r0;

import g.c0;
import g.d0;
import g.e0;
import g.g0;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoStatusListActivityOnline extends AppCompatActivity implements r0.a {



    Activity activity;
    LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;


    a1 exoPlayer;


    RelativeLayout progressLayout;

    private int totalItemCount;
    private int visibleItemCount;
    boolean scrolledToEnd;


    VideoStatusAdapter adapter;
    ArrayList<VideoItem> videoList = new ArrayList<>();
    int currentPosition = -1;
    int page = 1;
    private boolean loading = false;
    private int firstVisibleItem;
    private int videoId;
    private a interstitialAd;
    private AdConfig adConfig;
    private ImageView backButton;
    private g_2 dataSourceFactory;
    private u bandwidthMeter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(VideoStatusListActivityOnline.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);
        activity = VideoStatusListActivityOnline.this;

        bindViews();

        loadAds();


        Toast.makeText(activity, "Swipe Up for More Videos!", Toast.LENGTH_SHORT).show();

        Intent intent=getIntent();
        if (null != intent) {
            videoId = intent.getIntExtra("videoId", 0);
        }

        backButton.setOnClickListener(this::onBackClicked);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        new j().b(recyclerView);

        //Set a scroll listener
        recyclerView.k(new RecyclerView.t() {
            @Override
            public void a(RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && newState == 0) {
                    scrolledToEnd = true;
                }
            }

            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                super.b(recyclerView, dx, dy);
                firstVisibleItem = layoutManager.J();
                totalItemCount = layoutManager.Y();
                visibleItemCount = layoutManager.Y1();
                if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    page++;
                    progressLayout.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        loadMoreVideos();
                        progressLayout.setVisibility(View.GONE);
                    }, 100);

                }

                int position = recyclerView.computeVerticalScrollOffset() / recyclerView.getHeight();

                if (position != currentPosition) {
                    currentPosition = position;
                    releaseExoPlayer();
                    playVideoAt(currentPosition);
                }


            }


        });


        loadVideos();


    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void loadMoreVideos() {
        ApiClient.getVideoApi().getVideosListByVideoId(page, AppUtils.getDeviceId(activity), "video-list-by-id", videoId).enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                t.toString();
                progressLayout.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    addVideos(response);
                    adapter.updateList(videoList);
                    adapter.i();
                    loading = false;
                    progressLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void addVideos(Response<List<VideoItem>> response) {
        for (int i = 0; i < response.body().size(); i++) {
            VideoItem videoItem = new VideoItem();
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


    private void bindViews() {

        recyclerView = findViewById(R.id.recyclerview);
        progressLayout = findViewById(R.id.progressbar_rl);
        backButton = findViewById(R.id.back);
    }


    public void setupAdapter() {

        adapter = new VideoStatusAdapter(activity, videoList, (int position, VideoItem item, View v) -> {
            switch (v.getId()) {
                case R.id.download:
                    String name = URLUtil.guessFileName(item.videoUrl, "", "video/*");
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES) + "/Status Creator/" + name;

                    File f = new File(path);
                    if (!f.exists()) {
                        new VideoDownloader(activity, item.videoUrl, 0, 0, item.id);
                        addDownload(item.id, position, item);
                    } else {
                        Toast.makeText(activity, "Already Downloaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AppUtils.showInterstitial(interstitialAd, activity);
                    break;


                case R.id.share:
                    new VideoDownloader(activity, item.videoUrl, 1, 1, item.id);
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addShare(item.id, position, item);
                        }
                    }, 3000);

                    AppUtils.showInterstitial(interstitialAd, activity);
                    break;

                case R.id.like:
                case R.id.like_button:
                    onLikeClicked(position, item.id, item);
                    break;

                case R.id.wpDownload:
                    new VideoDownloader(activity, item.videoUrl, 1, 2, item.id);
                    break;

            }
        });

        adapter.t(true);


        recyclerView.setAdapter(adapter);
    }

    public void playVideoAt(int position) {
        VideoItem videoItem = videoList.get(position);
        if (videoItem != null) {
            a1 player = new a1.b(activity).a();
            View view = layoutManager.C(position);
            PlayerView playerView = view.findViewById(R.id.player_view);
            this.bandwidthMeter = MyApplication.mediaCache;
            this.dataSourceFactory = new g_2(this.bandwidthMeter, new com.google.android.exoplayer2.upstream.u(k0.U(activity, "BubbleTok")), 2);
            z videoSource = new z.a(this.dataSourceFactory).a(Uri.parse(videoItem.getPlaybackUrl()));
            playerView.setPlayer(player);
            player.w(true);
            if (player.A() == 4)
                player.g(player.u(), 0L);
            player.E(2);
            player.o(this);
            exoPlayer = player;

            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(activity, Uri.parse(videoItem.videoUrl));
                int videoWidth=mp.getVideoWidth();
                int videoHeight=mp.getVideoHeight();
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



            player.z0(videoSource, true, false);
            final RelativeLayout mainlayout = view.findViewById(R.id.mainlayout);

            View.OnTouchListener touchListener = new VideoTouchListener(VideoStatusListActivityOnline.this, player, videoItem, mainlayout, position);
            playerView.setOnTouchListener(touchListener);

        }
    }

    public void releaseExoPlayer() {
        a1 exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            exoPlayer.t(this);
            this.exoPlayer.A0();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        a1 exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            exoPlayer.w(false);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        a1 exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            exoPlayer.w(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        a1 exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            exoPlayer.w(false);
        }

    }

    // This Video List Method Retrieves the Videos List From Server & API
    public void loadVideos() {
        if (AppUtils.isNetworkAvailable(activity)) {
            ApiClient.getVideoApi().getVideosListByVideoId(page, AppUtils.getDeviceId(activity), "video-list-by-id", videoId).enqueue(new Callback<List<VideoItem>>() {
                @Override
                public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                    t.toString();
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
            d_2.a initDialog = new d_2.a(activity);
            initDialog.n("Internet Connection Error");
            initDialog.f(R.drawable.logo);
            initDialog.d(false);
            initDialog.h("Please turn on Internet to Enjoy " + getString(R.string.app_name));
            initDialog.l("Try Again", (dialog, which) -> restartActivity(dialog, which));
            initDialog.i("Later", (dialog, which) -> exitActivity(dialog, which));
            d_2 alertDialog = initDialog.a();
            alertDialog.show();

        }
    }

    private void restartActivity(DialogInterface dialog, int which) {

        finish();
        startActivity(getIntent());
    }

    private void exitActivity(DialogInterface dialog, int which) {
        finish();
    }

    // This Ads Load Method Retrieves the Ads in the form of id's & data from Server REST API
    public void loadAds() {
        ApiClient.getAdsApi().getAdsData("com.jalvomex.statuscreatorandownloader").enqueue(new Callback<List<AdConfig>>() {
            @Override
            public void onFailure(Call<List<AdConfig>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<List<AdConfig>> call, Response<List<AdConfig>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    adConfig = response.body().get(0);

                    if (adConfig.getAdsDisabled() == 0) {
                        if (adConfig.getAdsHidden() == 0) {
                            AppUtils.adPosition = adConfig.getAdPosition();
                            AppUtils.adInterval = adConfig.getAdInterval();

                            AppUtils.saveAdConfig(activity, adConfig);


                            f_2 adRequest = new f_2.a().c();
                            a.a(activity, adConfig.getInterstitialId(), adRequest, new com.google.android.gms.ads.c0.b() {

                                @Override
                                public void a(m loadAdError) {
                                    interstitialAd = null;
                                }

                                @Override
                                public void b(a loadedAd) {
                                    interstitialAd = loadedAd;
                                    interstitialAd.b(new l() {
                                        @Override
                                        public void a() {

                                        }

                                        @Override
                                        public void b(com.google.android.gms.ads.a adError) {

                                        }

                                        @Override
                                        public void d() {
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

    public void addDownload(final int id, int position, VideoItem videoItem) {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            public Integer doInBackground(Integer... integers) {
                c0 client = new c0();
                c0.a builder = new c0.a();
                List<d0> protocols = new ArrayList<>();
                protocols.add(d0.HTTP_1_1);
                protocols.add(d0.HTTP_2);
                builder.H(protocols);
                e0.a requestBuilder = new e0.a();
                requestBuilder.h("http://videohub.example/api/addDownloads.php?id=" + id);
                e0 request = requestBuilder.a();
                try {
                    g0 response = client.a(request).execute();
                    return new JSONArray(response.c().string()).getJSONObject(0).getInt("downloads");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Integer integer) {
                videoList.get(position).setDownloads(integer);
                videoList.remove(position);
                videoList.add(position, videoItem);
                adapter.i();
            }
        }.execute();
    }

    public void addLike(int position, final int id, VideoItem videoItem, boolean liked) {
        new AsyncTask<String, String, Integer>() {

            @Override
            public Integer doInBackground(String... strings) {
                c0 client = new c0();
                c0.a builder = new c0.a();
                List<d0> protocols = new ArrayList<>();
                protocols.add(d0.HTTP_1_1);
                protocols.add(d0.HTTP_2);
                builder.H(protocols);
                String url = "http://videohub.example/api/addLike.php?id=" + id + "&device-id=" + AppUtils.getDeviceId(activity);
                e0.a requestBuilder = new e0.a();
                requestBuilder.h(url);
                e0 request = requestBuilder.a();
                try {
                    g0 response = client.a(request).execute();
                    JSONArray jsonArray = new JSONArray(response.c().string());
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
                return 0;
            }


            @Override
            public void onPostExecute(Integer integer) {
                videoList.get(position).setLikes(integer);
                videoList.remove(position);
                videoItem.liked = liked;
                videoList.add(position, videoItem);
                adapter.i();
            }
        }.execute();

    }

    public void removeLike(int position, final int id, VideoItem videoItem, boolean liked) {
        new AsyncTask<String, String, Integer>() {

            @Override
            public Integer doInBackground(String... strings) {
                c0 client = new c0();
                c0.a builder = new c0.a();
                List<d0> protocols = new ArrayList<>();
                protocols.add(d0.HTTP_1_1);
                protocols.add(d0.HTTP_2);
                builder.H(protocols);
                String url = "http://videohub.example/api/removeLike.php?id=" + id + "&device-id=" + AppUtils.getDeviceId(activity);
                e0.a requestBuilder = new e0.a();
                requestBuilder.h(url);
                e0 request = requestBuilder.a();
                try {
                    g0 response = client.a(request).execute();
                    JSONArray jsonArray = new JSONArray(response.c().string());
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
                return 0;
            }

            @Override
            public void onPostExecute(Integer integer) {
                videoList.get(position).setLikes(integer);
                videoList.remove(position);
                videoItem.liked = liked;
                videoList.add(position, videoItem);
                adapter.i();
            }
        }.execute();

    }

    public void addShare(final int id, int position, VideoItem videoItem) {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            public Integer doInBackground(Integer... integers) {
                c0 client = new c0();
                c0.a builder = new c0.a();
                List<d0> protocols = new ArrayList<>();
                protocols.add(d0.HTTP_1_1);
                protocols.add(d0.HTTP_2);
                builder.H(protocols);
                e0.a requestBuilder = new e0.a();
                requestBuilder.h("http://videohub.example/api/addShares.php?id=" + id);
                e0 request = requestBuilder.a();
                try {
                    g0 response = client.a(request).execute();
                    return new JSONArray(response.c().string()).getJSONObject(0).getInt("shares");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Integer integer) {
                videoList.get(position).setShares(integer);
                videoList.remove(position);
                videoList.add(position, videoItem);
                adapter.i();
            }
        }.execute();
    }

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
        releaseExoPlayer();
    }

    public void showLikeAnimation(VideoItem item, RelativeLayout layout, MotionEvent e) {

        int x = (int) e.getX() - 100;
        int y = (int) e.getY() - 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageView view = new ImageView(activity);


        params.setMargins(x, y, 0, 0);
        view.setLayoutParams(params);
        if (item.liked) view.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_fill));
        layout.addView(view);
        Animation fadeAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        fadeAnimation.setAnimationListener(new FadeAnimationListener(this, layout, view));
        view.startAnimation(fadeAnimation);

    }


    @Override
    public void c(o0 error) {

    }

    @Override
    public void u(boolean isLoading) {
        q0.i(this, isLoading);
    }

    @Override
    public void y(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // buffering
            case 2:
                progressLayout.setVisibility(View.VISIBLE);
                break;
            // ready
            case 3:
                progressLayout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void p(b1 timeline, int reason) {
        q0.j(this, timeline, reason);
    }

    @Override
    public void j(a0 playbackParameters) {

    }

    @Override
    public void l() {
        q0.h(this);
    }

    @Override
    public void B(b1 timeline, Object manifest, int reason) {
        q0.k(this, timeline, manifest, reason);
    }

    @Override
    public void g(int repeatMode) {
        q0.f(this, repeatMode);
    }

    @Override
    public void e(boolean shuffleModeEnabled) {

    }

    @Override
    public void D0(int reason) {

    }

    @Override
    public void J(h0 trackGroups, e.d.b.a.o1.h_2 trackSelections) {

    }

    @Override
    public void d(int positionMs) {
        q0.d(this, positionMs);
    }

    @Override
    public void P(boolean isPlaying) {
        q0.a(this, isPlaying);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}

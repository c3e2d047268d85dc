package com.jalvomex.statuscreatorandownloader.india.activity;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.q;
import com.google.android.exoplayer2.upstream.s;
import com.jalvomex.statuscreatorandownloader.R;
import com.jalvomex.statuscreatorandownloader.india.utils.AppUtils;

import e.d.b.a.a0;
import e.d.b.a.a1;
import e.d.b.a.b0;
import e.d.b.a.b1;
import e.d.b.a.j1.f_2;
import e.d.b.a.m1.h0;
import e.d.b.a.m1.t;
import e.d.b.a.o0;
import e.d.b.a.o1.a;
import e.d.b.a.o1.h_2;
import e.d.b.a.p1.k0;
import e.d.b.a.q0;
import e.d.b.a.r0;

/**
 * Plays the video from the "path" extra, showing a spinner while buffering, and tries
 * picture-in-picture when the user leaves.
 */
public class VideoPlayActivity extends AppCompatActivity {

    private String videoPath;
    PictureInPictureParams.Builder pipBuilder;
    private ImageView back;
    private Activity activity;
    private a1 player;
    SimpleExoPlayerView video_view;
    ProgressBar loader;
    /**
     * Becomes true once playback reaches the ready state. onResume rebuilds a released player only
     * then, so a video that never started is not reloaded.
     */
    private Boolean wasPlaying = false;

    private void findId() {
        back = findViewById(R.id.back);
        loader = findViewById(R.id.loader);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        activity = this;
        findId();
        AppUtils.applyWindowFlags(activity);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            videoPath = getIntent().getStringExtra("path");
               setupPlayer();
        }
        back.setOnClickListener(this::onBackClick);


    }

    private void setupPlayer() {
        ThumbnailUtils.createVideoThumbnail(
                videoPath,
                MediaStore.Video.Thumbnails.MINI_KIND);
        Uri mp4VideoUri = Uri.parse(videoPath);
        //setting up exoplayer
        e.d.b.a.o1.c_2 trackSelector = new e.d.b.a.o1.c_2(new a.d_2(new q()));

        player = b0.f(this, trackSelector);
        video_view = findViewById(R.id.video_view);
        video_view.setPlayer(player);
        s dataSourceFactory = new s(this,
                k0.U(this, "CloudinaryExoplayer"));

        e.d.b.a.m1.q mediaSource = new e.d.b.a.m1.q(mp4VideoUri,
                dataSourceFactory, new f_2(), null, null);

        final t loopingSource = new t(mediaSource);
        player.y0(loopingSource);

        player.w(true);
        // The controller hides 1.5 seconds after the last interaction.
        video_view.setControllerShowTimeoutMs(1500);

        player.o(new r0.a() {
            @Override
            public void B(b1 timeline, Object manifest, int reason) {

            }

            @Override
            public void J(h0 trackGroups, h_2 trackSelections) {

            }

            @Override
            public void P(boolean isLoading) {

                q0.a(this, isLoading);
            }

            @Override
            public void c(o0 error) {

            }

            @Override
            public void d(int reason) {
                q0.d(this, reason);
            }

            @Override
            public void e(boolean playWhenReady) {
            }

            @Override
            public void g(int reason) {
            }

            @Override
            public void j(a0 playbackParameters) {
            }

            @Override
            public void l() {
                q0.h(this);
            }

            @Override
            public void p(b1 timeline, int reason) {
                q0.j(this, timeline, reason);
            }

            @Override
            public void u(boolean playbackState) {

            }

            @Override
            public void D0(int repeatMode) {

            }

            @Override
            public void y(boolean playWhenReady, int playbackState) {
                // 3 is the ready state, where the spinner gives way to the video; 2 is buffering,
                // where the video is hidden behind the spinner.
                if (playbackState == 3) {
                    try {
                        loader.setVisibility(View.GONE);
                        video_view.setVisibility(View.VISIBLE);
                        wasPlaying = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (playbackState == 2) {
                    loader.setVisibility(View.VISIBLE);
                    video_view.setVisibility(View.GONE);
                }
            }
        });

        video_view.setOnTouchListener(new View.OnTouchListener() {
            private final GestureDetector gestureDetector
                    = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
                    super.onFling(downEvent, currentEvent, velocityX, velocityY);

                    // Consumes flings so they do nothing.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    super.onSingleTapUp(e);
                    if (!player.h()) {
                        player.w(true);

                    } else {
                        final Handler handler = new Handler(getMainLooper());
                        // This branch takes effect 200 ms after the tap, on the main thread.
                        handler.postDelayed(() -> hideControls(), 200);
                    }
                    return true;
                }

                private void hideControls() {
                    player.w(false);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch, so the view's own touch handling never
                // receives it.
                return true;
            }

        });


    }

    @Override
    protected void onNewIntent(Intent intent) {
        intent.getStringExtra("name");
        // A new intent carries the video under "videourl", not "path". The old player is released
        // before the new one is built, so only one player exists.
        videoPath = intent.getStringExtra("videourl");
        releasePlayer();
        setupPlayer();
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        // The null check makes repeated calls from onPause, onStop and onDestroy harmless.
        if (player != null) {
            player.A0();
            player = null;
        }

    }

    private void onBackClick(View view) {

        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // In picture-in-picture the activity is paused but still visible, so the player is kept.
        // Below N this never releases, and onStop does it instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInPictureInPictureMode()) {
                releasePlayer();
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only a player that was released after playback had started.
        if (player == null && wasPlaying) {
            setupPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }


    @Override
    public void onUserLeaveHint() {


        // Enters picture-in-picture with the view's current width-to-height ratio, only on O and
        // above and only when not already in that mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                !isInPictureInPictureMode()) {
            Rational aspectRatio = new Rational(video_view.getWidth(), video_view.getHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {

                    pipBuilder.setAspectRatio(aspectRatio).build();
                    enterPictureInPictureMode(pipBuilder.build());
                    releasePlayer();
                } catch (Exception e) {
                    e.getMessage();
                }
            }


        }
    }
}

/*
 * Plays one video from a path or URL in the intent with ExoPlayer, looping it without end. A tap
 * toggles pause and resume, and leaving the app moves it into picture-in-picture. setupPlayer
 * builds the player and its listeners. releasePlayer frees the player and nulls the field; it is
 * called on pause (unless in picture-in-picture), stop, destroy and before a new intent's player
 * is built. onResume rebuilds the player only once playback has reached the ready state, which
 * wasPlaying records.
 */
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

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.jalvomex.statuscreatorandownloader.R;
import com.jalvomex.statuscreatorandownloader.india.utils.AppUtils;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class VideoPlayActivity extends AppCompatActivity {

    /**
     * Set from the "path" extra in onCreate and from the "videourl" extra in onNewIntent.
     */
    private String videoPath;
    PictureInPictureParams.Builder pipBuilder;
    private ImageView back;
    private Activity activity;
    private SimpleExoPlayer player;
    PlayerView video_view;
    ProgressBar loader;
    /**
     * Becomes true the first time the player reaches STATE_READY and is never reset. onResume uses
     * it to decide whether to rebuild the player.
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
               // Without extras no player is built and video_view is never looked up.
               setupPlayer();
        }
        back.setOnClickListener(this::onBackClick);


    }

    private void setupPlayer() {
        ThumbnailUtils.createVideoThumbnail(
                videoPath,
                MediaStore.Video.Thumbnails.MINI_KIND);
        // Uri.parse accepts both a plain file path and a network URL; the data source factory
        // below handles either scheme.
        Uri mp4VideoUri = Uri.parse(videoPath);
        //setting up exoplayer
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());

        // A new player is created on each call, so callers release the previous one first.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        video_view = findViewById(R.id.video_view);
        video_view.setPlayer(player);
        // The user-agent string is sent with HTTP requests made by this data source.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "CloudinaryExoplayer"));

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(mp4VideoUri);

        // LoopingMediaSource repeats the progressive source indefinitely, so playback never
        // reaches the ended state.
        final LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);
        player.prepare(loopingSource);

        // Playback starts by itself as soon as enough is buffered.
        player.setPlayWhenReady(true);
        // The on-screen controls hide after 1.5 seconds of inactivity.
        video_view.setControllerShowTimeoutMs(1500);

        // Of these callbacks, only onPlayerStateChanged acts; the others are empty or defer to the
        // interface defaults.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

                Player.EventListener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {
                Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
                Player.EventListener.super.onSeekProcessed();
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // When ready the spinner gives way to the video; while buffering the video is hidden
                // behind the spinner.
                if (playbackState == Player.STATE_READY) {
                    try {
                        loader.setVisibility(View.GONE);
                        video_view.setVisibility(View.VISIBLE);
                        wasPlaying = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (playbackState == Player.STATE_BUFFERING) {
                    loader.setVisibility(View.VISIBLE);
                    video_view.setVisibility(View.GONE);
                }
            }
        });

        // Returning true from onTouch consumes every touch, so PlayerView's own touch handling
        // does not run and only the gesture detector reacts.
        video_view.setOnTouchListener(new View.OnTouchListener() {
            private final GestureDetector gestureDetector
                    = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
                    // A fling is consumed with no action, so it neither pauses nor resumes.
                    super.onFling(downEvent, currentEvent, velocityX, velocityY);

                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    super.onSingleTapUp(e);
                    // If paused, playback resumes at once; if playing, the pause is posted 200 ms
                    // later.
                    if (!player.getPlayWhenReady()) {
                        player.setPlayWhenReady(true);

                    } else {
                        new Handler(getMainLooper()).postDelayed(() -> pausePlayer(), 200);
                    }
                    return true;
                }

                private void pausePlayer() {
                    player.setPlayWhenReady(false);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }

        });


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent reads "videourl", not the "path" key used in onCreate.
        videoPath = intent.getStringExtra("videourl");
        // Releasing before setupPlayer ensures only one player holds the decoder and the view.
        releasePlayer();
        setupPlayer();
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer does nothing once player is null, so the several lifecycle callbacks can
        // each call it.
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

    }

    private void onBackClick(View view) {

        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 there is no picture-in-picture check; the player then survives onPause and
        // is released in onStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // In picture-in-picture the activity is paused but still visible, so the player is
            // kept.
            if (!isInPictureInPictureMode()) {
                releasePlayer();
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the player released in onPause or onStop, but only if a video had already
        // reached the ready state.
        if (player == null && wasPlaying) {
            setupPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player even in picture-in-picture once the activity is no longer visible.
        releasePlayer();
    }


    @Override
    public void onUserLeaveHint() {


        // Entering picture-in-picture needs API 26 for PictureInPictureParams; on API 24 and 25
        // this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                !isInPictureInPictureMode()) {
            // The window keeps the view's proportions; for example, a 1080 by 1920 view gives a
            // 9:16 picture-in-picture window.
            Rational aspectRatio = new Rational(video_view.getWidth(), video_view.getHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    pipBuilder = new PictureInPictureParams.Builder();
                    pipBuilder.setAspectRatio(aspectRatio).build();
                    // enterPictureInPictureMode throws if picture-in-picture is unsupported or
                    // disabled; the empty catch swallows that, and the activity simply goes to the
                    // background.
                    enterPictureInPictureMode(pipBuilder.build());
                    releasePlayer();
                } catch (Exception e) {
                }
            }


        }
    }
}

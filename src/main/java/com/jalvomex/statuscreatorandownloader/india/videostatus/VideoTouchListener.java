/*
 * Passes raw touches on a page's player view to a GestureDetector backed by GestureListener. It
 * holds the activity, player, item, layout and position that those gesture callbacks act on, and
 * playVideoAt creates one for each page it plays.
 */
package com.jalvomex.statuscreatorandownloader.india.videostatus;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvomex.statuscreatorandownloader.india.videostatus.model.VideoItem;

import com.google.android.exoplayer2.SimpleExoPlayer;

class VideoTouchListener implements View.OnTouchListener {

    final VideoStatusListActivityOnline activity;
    final SimpleExoPlayer player;
    final VideoItem item;
    final RelativeLayout layout;
    final int position;
    private final GestureDetector gestureDetector;

    /**
     * Passes touches on the player view to a gesture detector
     */
    VideoTouchListener(final VideoStatusListActivityOnline activity, SimpleExoPlayer player, VideoItem videoItem, RelativeLayout layout, int position) {
        this.activity = activity;
        this.player = player;
        item = videoItem;
        this.layout = layout;
        this.position = position;
        // Uses the activity's activity field as the Context, which onCreate sets before any page
        // can be played.
        gestureDetector = new GestureDetector(activity.activity, new GestureListener(this));

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returns true for every event so this view keeps receiving the whole sequence from down
        // to up, which tap and double-tap detection need.
        return true;
    }

}

/*
 * Turns gestures on a video page into playback and like actions. VideoTouchListener passes raw
 * touches through a GestureDetector to this listener. The listener acts on the player, item,
 * layout and position that the touch listener holds. A single tap toggles play and pause. A double
 * tap resumes playback, shows the heart animation, and, if the item is not yet liked, counts a
 * like locally and sends it to the server.
 */
package com.jalvomex.statuscreatorandownloader.india.videostatus;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final VideoTouchListener touchListener;

    GestureListener(VideoTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        super.onSingleTapUp(e);
        // Reads state from the player this page was built with but writes through
        // activity.exoPlayer; playVideoAt assigns both from the same new player.
        if (!touchListener.player.getPlayWhenReady()) {
            touchListener.activity.exoPlayer.setPlayWhenReady(true);
        } else {
            touchListener.activity.exoPlayer.setPlayWhenReady(false);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);

        float deltaX = Math.abs(e1.getX() - e2.getX());
        if (deltaX > 100) {
            if (deltaX < 1000) {
            } else if (deltaX == 1000) {
            } else {
            }
        }

        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!touchListener.player.getPlayWhenReady()) {
            touchListener.activity.exoPlayer.setPlayWhenReady(true);
        }
        touchListener.activity.showLikeAnimation(touchListener.item, touchListener.layout, e);
        // The local likes++ runs before the request; addLike's onPostExecute later overwrites
        // likes with the server's count and sets liked to true.
        if (!touchListener.item.liked) {
            touchListener.item.likes++;
            touchListener.activity.addLike(touchListener.position, touchListener.item.id, touchListener.item, true);
        }
        return super.onDoubleTap(e);
    }
}

/*
 * Removes the heart image from the screen once its fade-out finishes. showLikeAnimation attaches
 * this listener to the image's animation. When the animation ends, it posts a RemoveViewTask on
 * the main looper 100 ms later, and that task detaches the image from the layout it was added to.
 */
package com.jalvomex.statuscreatorandownloader.india.videostatus;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class FadeAnimationListener implements Animation.AnimationListener {

    final VideoStatusListActivityOnline activity;
    final RelativeLayout layout;
    final ImageView view;

    FadeAnimationListener(VideoStatusListActivityOnline activity, RelativeLayout layout, ImageView view) {
        this.activity = activity;
        this.layout = layout;
        this.view = view;
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Uses the activity's main looper, so the removal runs on the UI thread, where view
        // changes must happen.
        new Handler(activity.getMainLooper()).postDelayed(new RemoveViewTask(this), 100);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

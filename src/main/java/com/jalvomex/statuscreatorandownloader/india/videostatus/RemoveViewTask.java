/*
 * Runnable posted by FadeAnimationListener that removes the faded heart image from its parent
 * layout on the main thread.
 */
package com.jalvomex.statuscreatorandownloader.india.videostatus;

class RemoveViewTask implements Runnable {

    final FadeAnimationListener fadeListener;

    RemoveViewTask(FadeAnimationListener fadeListener) {
        this.fadeListener = fadeListener;
    }

    @Override
    public void run() {
        fadeListener.layout.removeView(fadeListener.view);
    }
}

package app.home.ui;

import android.view.animation.Animation;

/**
 * Slide-out listener of the synopsis pane; the removal task posted when the animation ends reaches the
 * fragment through it.
 */
abstract class SynopsisAnimationListener implements Animation.AnimationListener {
    final VideoFragment videoFragment;

    SynopsisAnimationListener(VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
    }
}

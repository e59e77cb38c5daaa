package app.home.ui;

import android.view.animation.Animation;

/**
 * Slide-out listener of the menu pane; the removal task posted when the animation ends reaches the
 * fragment through it.
 */
abstract class OverlayAnimationListener implements Animation.AnimationListener {
    final VideoFragment owner;

    OverlayAnimationListener(VideoFragment owner) {
        this.owner = owner;
    }
}

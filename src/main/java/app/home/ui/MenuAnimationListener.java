package app.home.ui;

import android.view.animation.Animation;

/**
 * Slide-out listener of the menu pane; the removal task posted when the animation ends reaches the
 * fragment through it.
 */
abstract class MenuAnimationListener implements Animation.AnimationListener {
    final VideoFragment owner;

    MenuAnimationListener(VideoFragment owner) {
        this.owner = owner;
    }
}

package app.home.ui;

import android.view.animation.Animation;

/**
 * Slide-out listener of the reminder pane; the removal task posted when the animation ends reaches the
 * fragment through it.
 */
abstract class ReminderAnimationListener implements Animation.AnimationListener {
    final VideoFragment videoFragment;

    ReminderAnimationListener(VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
    }
}

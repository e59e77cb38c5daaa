package app.home.ui;

import android.view.animation.Animation;

/**
 * Slide-out listener of the recording list pane; the removal task posted when the animation ends reaches the
 * fragment through it.
 */
abstract class RecordingAnimationListener implements Animation.AnimationListener {
    final VideoFragment videoFragment;

    RecordingAnimationListener(VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
    }
}

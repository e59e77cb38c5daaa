package app.ui.panes;

import android.animation.ValueAnimator;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.teltania.oletv.MainActivity;

/**
 * Copies each animated value into videoContainer's percent height. The animator must yield Float
 * values, or the cast throws.
 */
public final class ShrinkVideoHeightListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;

    public ShrinkVideoHeightListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MainActivity activity = this.activity;
        ((ConstraintLayout.LayoutParams) activity.videoContainer.getLayoutParams()).matchConstraintPercentHeight = (Float) valueAnimator.getAnimatedValue();
        // Changing the params does not relayout the view by itself.
        activity.videoContainer.requestLayout();
    }
}

/*
 * Touch listener that feeds every touch event to a GestureDetector and turns flings into swipe
 * callbacks. FlingListener classifies each fling by its dominant axis and the sign of its
 * movement, then calls one of the four onSwipe methods. Their boolean becomes the fling result.
 * onTouch returns whatever the detector reports.
 */
package app.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public SwipeTouchListener(final Context context) {
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onSwipeLeft() {
        throw null;
    }

    public boolean onSwipeDown() {
        throw null;
    }

    public boolean onSwipeRight() {
        throw null;
    }

    public boolean onSwipeUp() {
        throw null;
    }

    public final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(final MotionEvent startEvent, final MotionEvent endEvent, final float velocityX, final float velocityY) {

            // 100 is the minimum distance and the minimum velocity for a fling to count as a swipe.

            if (startEvent == null || endEvent == null) {
                return false;
            }
            // Distances run from the gesture's first event to its last. A positive diffX means
            // rightward movement and a positive diffY means downward movement, since screen y
            // grows downward.
            float diffY = endEvent.getY() - startEvent.getY();
            float diffX = endEvent.getX() - startEvent.getX();
            // The axis with the larger distance decides the direction. For example, diffX 150 and
            // diffY -120 count as horizontal, so with velocityX 300 the code calls onSwipeRight.
            // Equal distances fall to the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                    if (diffX > 0) {
                        return onSwipeRight();
                    } else {
                        return onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        // Downward swipes starting within the top 100 pixels are consumed without a callback
                        if (startEvent.getY() > 100) {
                            return onSwipeDown();
                        } else {
                            return true;
                        }
                    } else {
                        return onSwipeUp();
                    }
                }
            }
            // Flings that are too short or too slow on their dominant axis are not consumed.
            return false;
        }
    }
}

package br.com.teltania.core_view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Intercepts mostly horizontal drags over 100 px and reports each as one left or right swipe per
 * gesture.
 */
public class ProgramContainer extends RelativeLayout {
    public float downX = 0;
    public float downY = 0;
    public boolean swiping = false;

    public interface SwipeListener {
        void onSwipeLeft();

        void onSwipeRight();
    }
    public SwipeListener swipeListener;

    public ProgramContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A gesture that ended in a cancel left the flag set; each new gesture starts clear.
                swiping = false;
                // Down is never intercepted, so children still get taps.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swiping) // don't interfere in swipes
                    return true;
                float dY = ev.getY() - downY;
                float dX = ev.getX() - downX;

                // The horizontal distance must exceed the vertical one and also pass 100 px, so
                // diagonal or short drags stay with the children.
                if ((Math.abs(dX) > Math.abs(dY)) && (Math.abs(dX) > 100)) {

                    if (swipeListener != null) {
                        // the listener is always the home screen's swipe handler
                        SwipeListener actions = swipeListener;
                        // Positive dX means the finger moved right.
                        if (dX > 0) {
                            actions.onSwipeRight();
                        } else {
                            actions.onSwipeLeft();
                        }
                    }
                    // Stays set until an ACTION_UP reaches onTouchEvent or the next down, so later
                    // moves are taken without firing the swipe again.
                    swiping = true;

                    return true;
                }
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                swiping = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }
}

/*
 * Grid layout manager that, when RecyclerView's focus search fails, moves focus by position
 * arithmetic: one item along the span, or a whole span across it. When the step would leave the
 * row or the adapter, delta is reset and the focused item's own view is returned, so focus stays
 * put.
 */
package br.com.teltania.core_view.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FocusableGridLayoutManager extends GridLayoutManager  {
    public FocusableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View view = super.onFocusSearchFailed(focused, direction, recycler, state);
        // With no fallback view from the base class, null passes through.
        if (view == null) {
            return null;
        }

        // Directions not handled below, such as forward or backward, leave delta at 0 and return
        // the focused item.
        int delta = 0;
        int position = getPosition(focused);
        int spanCount = getSpanCount();
        // In a vertical grid left and right step one item, up and down a whole row of spanCount.
        if (getOrientation() == VERTICAL) {
            switch (direction) {
                case View.FOCUS_LEFT:
                    delta -= 1;
                    break;

                case View.FOCUS_UP:
                    delta -= spanCount;
                    break;
                case View.FOCUS_RIGHT:
                    delta = 1;
                    break;
                case View.FOCUS_DOWN:
                    delta = spanCount;
                    break;
            }
        } else if(getOrientation() == HORIZONTAL) {
            // A horizontal grid swaps the axes: left and right cross a span, up and down step one
            // item.
            switch (direction) {
                case View.FOCUS_LEFT:
                    delta -= spanCount;
                    break;

                case View.FOCUS_UP:
                    delta -= 1;
                    break;
                case View.FOCUS_RIGHT:
                    delta = spanCount;
                    break;
                case View.FOCUS_DOWN:
                    delta = 1;
                    break;
            }
        }

        // A ±1 step past a row edge is cancelled. For example, span 4, position 7 and FOCUS_RIGHT
        // give column 4, so the view at position 7 itself is returned.
        if (Math.abs(delta) == 1) {
            // Move within the same row.
            int column= position % spanCount + delta;
            // position % spanCount equals the column only when each item takes one span.
            if (column < 0 || column >= spanCount) {
                delta = 0;
            }
        } else {
            // Move to other row.
            int candidate = position + delta;
            // Span 4, 10 items, position 8, FOCUS_DOWN: candidate 12 is past the end, so focus
            // stays.
            if (candidate < 0 || candidate >= getItemCount()) {
                delta = 0;
            }
        }
        // findViewByPosition yields null when that position has no laid-out view.
        return findViewByPosition(position + delta);
    }
}

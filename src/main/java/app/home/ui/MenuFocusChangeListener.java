package app.home.ui;

import android.view.View;

/**
 * Clicks a view when it gains focus while not yet selected, so that moving the focus in the menu
 * overlay also moves the selection.
 */
final class MenuFocusChangeListener implements View.OnFocusChangeListener {
    private final VideoFragment controller;

    MenuFocusChangeListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Skipping already selected views keeps refocusing from clicking again and re-running the
        // selection.
        if (hasFocus && !v.isSelected()) {
            v.performClick();
        }
    }
}

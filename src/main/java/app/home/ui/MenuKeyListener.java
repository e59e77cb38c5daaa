package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Sends every key event on the view to the fragment's menu handler.
 */
public final class MenuKeyListener implements View.OnKeyListener {

    public final VideoFragment menu;

    public MenuKeyListener(final VideoFragment menu) {
        this.menu = menu;
    }

    @Override
    public boolean onKey(final View view, final int code, final KeyEvent event) {
        // Returning true consumes the key, so the view's default key handling is skipped.
        return this.menu.handleMenuKey(event);
    }

}

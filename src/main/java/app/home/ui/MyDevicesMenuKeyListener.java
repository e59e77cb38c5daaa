package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * While the menu pane is displayed, lets the menu handle the key events of the TV remote.
 */
final class MyDevicesMenuKeyListener implements View.OnKeyListener {
    private final VideoFragment controller;

    MyDevicesMenuKeyListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // keyCode is unused because the KeyEvent carries it. Returning true consumes the key.
        return controller.handleMenuRightKey(event);
    }
}

/*
 * Hands every key event on the messages menu to the fragment's handleMenuRightKey, whose result
 * tells Android whether the key was consumed.
 */
package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

final class MessagesMenuKeyListener implements View.OnKeyListener {
    private final VideoFragment controller;

    MessagesMenuKeyListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return controller.handleMenuRightKey(event);
    }
}

package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

public final class DispatchKeyListener implements View.OnKeyListener {
    public final VideoFragment owner;

    public DispatchKeyListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Every key event goes to handleMenuKey, and its result decides whether the event is
        // consumed.
        return owner.handleMenuKey(event);
    }
}

package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

public final class AudioMenuKeyListener implements View.OnKeyListener {
    public final VideoFragment owner;

    public AudioMenuKeyListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // keyCode is not used; the whole event, down or up, goes to handleMenuRightKey.
        return owner.handleMenuRightKey(event);
    }
}

/*
 * Gives each key event on the subtitle menu to the fragment's handleMenuRightKey and returns its
 * result as the consumed flag.
 */
package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

public final class SubtitleMenuKeyListener implements View.OnKeyListener {
    public final VideoFragment owner;

    public SubtitleMenuKeyListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return owner.handleMenuRightKey(event);
    }
}

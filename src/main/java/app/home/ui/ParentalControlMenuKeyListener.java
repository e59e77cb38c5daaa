/*
 * Gives each key event on the parental control menu to the fragment's handleMenuRightKey and
 * returns its result as the consumed flag.
 */
package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

public final class ParentalControlMenuKeyListener implements View.OnKeyListener {

    public final VideoFragment owner;

    public ParentalControlMenuKeyListener(final VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(final View view, final int code, final KeyEvent event) {
        return this.owner.handleMenuRightKey(event);
    }

}

package app.home.ui;

import android.view.View;
import android.widget.TextView;

/**
 * Passes the first character of the clicked view's text on as a PIN digit.
 */
public final class CharInputClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    public CharInputClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Only the first character is used. Empty text throws at charAt(0).
        char ch = ((TextView) v).getText().toString().charAt(0);
        controller.enterPasswordDigit(ch);
    }
}

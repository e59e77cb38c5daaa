/*
 * Click handler that shows the menu, then clicks its messages button in code so the messages tab
 * opens.
 */
package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

/**
 * Shows the menu and opens its messages tab.
 */
final class OpenMessagesClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    OpenMessagesClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.showMenu();
        // Runs after showMenu, because the button is looked up inside menuPane.
        controller.menuPane.findViewById(R.id.menuButtonMessages).performClick();
    }
}

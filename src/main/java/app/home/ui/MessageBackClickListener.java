/*
 * Swaps the single-message pane back for the message list when clicked, using the menu pane held
 * by the fragment.
 */
package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

/**
 * Returns from a single message to the message list.
 */
final class MessageBackClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    MessageBackClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // The list is made visible before its grid asks for focus, because a view that is not
        // visible cannot take focus; the message pane is hidden last.
        controller.menuPane.findViewById(R.id.menuPaneMessages).setVisibility(View.VISIBLE);
        controller.menuPane.findViewById(R.id.messagesGrid).requestFocus();
        controller.menuPane.findViewById(R.id.menuPaneViewMessage).setVisibility(View.GONE);
    }
}

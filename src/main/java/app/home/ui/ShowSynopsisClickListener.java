/*
 * Click handler that asks the controller to show the synopsis pane; the clicked view itself is not
 * read.
 */
package app.home.ui;

import android.view.View;

/**
 * Shows the synopsis of the current program.
 */
final class ShowSynopsisClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    ShowSynopsisClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.showSynopsis();
    }
}

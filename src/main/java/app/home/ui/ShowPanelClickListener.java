/*
 * Click handler that opens the owning VideoFragment's buttons pane; the clicked view is not used.
 */
package app.home.ui;

import android.view.View;

public final class ShowPanelClickListener implements View.OnClickListener {
    public final VideoFragment owner;

    public ShowPanelClickListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.showButtonsPane();
    }
}

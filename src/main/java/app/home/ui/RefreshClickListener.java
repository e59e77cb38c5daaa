/*
 * Click handler that asks the owning VideoFragment to refresh its channels; the clicked view is
 * not used.
 */
package app.home.ui;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
    public final VideoFragment owner;

    public RefreshClickListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.refreshChannels();
    }
}

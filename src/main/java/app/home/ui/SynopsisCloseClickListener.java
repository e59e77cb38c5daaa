/*
 * Closes the synopsis on click by calling hideSynopsis(true) on the fragment.
 */
package app.home.ui;

import android.view.View;

public final class SynopsisCloseClickListener implements View.OnClickListener {
    public final VideoFragment owner;

    public SynopsisCloseClickListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.hideSynopsis(true);
    }
}

package app.home.ui;

import android.view.View;

public final class SubtitleButtonClick implements View.OnClickListener {
    public final VideoFragment owner;

    public SubtitleButtonClick(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Each click moves to the next subtitle track; no other state is touched here.
        owner.nextSubtitleTrack();
    }
}

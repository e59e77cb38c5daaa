package app.epg.ui;

import android.view.View;

import app.home.ui.VideoFragment;
import app.model.Programme;

public final class RecordingSelectListener implements View.OnClickListener {
    public final EpgPagerAdapter.EpgChannelRowHolder holder;
    public final Programme recording;

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        EpgPagerAdapter.EpgChannelRowHolder epgChannelRowHolder = this.holder;
        Programme programme = this.recording;
        VideoFragment videoFragment = epgChannelRowHolder.adapter.fragment;
        // Opens the recording captured when this listener was created, not whatever the holder
        // shows later.
        videoFragment.programNavigator.requestDetails(programme);
    }

    public RecordingSelectListener(EpgPagerAdapter.EpgChannelRowHolder holder, Programme recording) {
        this.holder = holder;
        this.recording = recording;
    }
}

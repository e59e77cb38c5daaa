package app.main;

import android.widget.Toast;

import app.api.DeviceAuthenticator;

import br.com.teltania.iptv.rapid.R;

public final class PlaybackTypeChanger implements Runnable {
    public final PlayerActivity activity;
    public final DeviceAuthenticator.UiMode playbackType;

    public PlaybackTypeChanger(PlayerActivity activity, DeviceAuthenticator.UiMode playbackType) {
        this.activity = activity;
        this.playbackType = playbackType;
    }

    @Override
    public void run() {
        synchronized (activity.playbackType) {
            if (!playbackType.equals(activity.playbackType.get())) {
                if (activity.playbackType.get() != null) {
                    Toast.makeText(activity, activity.getString(R.string.ui_type_changed, playbackType.name()), Toast.LENGTH_SHORT).show();
                }
                activity.playbackType.set(playbackType);
                activity.onUiModeChanged(activity.playbackType.get());
                if (activity.fragment != null) {
                    activity.fragment.applyPlaybackType(playbackType);
                }
            }
        }
    }
}

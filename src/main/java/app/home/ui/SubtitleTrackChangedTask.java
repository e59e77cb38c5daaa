package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

import app.playback.PlayerController;

public final class SubtitleTrackChangedTask implements Runnable {
    public final VideoFragment owner;
    public final Boolean showMessage;

    public SubtitleTrackChangedTask(VideoFragment owner, Boolean showMessage) {
        this.owner = owner;
        this.showMessage = showMessage;
    }

    @Override
    public final void run() {
        if (owner.isAdded()) {
            PlayerController controller = (PlayerController) owner.playerController;
            String subtitle = controller.translateLabel(controller.subtitleName);
            owner.infoSubtitle.setText(subtitle);
            // The subtitle label always updates here; the info message appears only when requested
            // and the channel pager is hidden.
            if (showMessage && owner.channelPagerContainer.getVisibility() != View.VISIBLE) {
                owner.showInfoMessage(String.format(
                        "%s: %s", owner.getResources().getString(R.string.subtitle), subtitle));
            }
        }
    }
}

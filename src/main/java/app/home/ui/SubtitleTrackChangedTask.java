/*
 * Shows the player's current subtitle name, passed through translateLabel, in the info label and,
 * when asked, as an info message.
 */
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
        VideoFragment o = this.owner;
        // Does nothing unless the fragment is added, since getResources and its views need an
        // attached host.
        if (o.isAdded()) {
            PlayerController pc = (PlayerController) o.playerController;
            String subtitle = pc.translateLabel(pc.subtitleName);
            o.infoSubtitle.setText(subtitle);
            // The subtitle label always updates here; the info message appears only when requested
            // and the channel pager is hidden.
            if (showMessage && o.channelPagerContainer.getVisibility() != View.VISIBLE) {
                // The message is the localized subtitle word, a colon, a space and the translated
                // track name.
                o.showInfoMessage(String.format(
                        "%s: %s", o.getResources().getString(R.string.subtitle), subtitle));
            }
        }
    }
}

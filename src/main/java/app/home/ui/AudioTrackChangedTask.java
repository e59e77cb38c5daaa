package app.home.ui;

import android.view.View;

import app.playback.PlayerController;

import br.com.teltania.iptv.rapid.R;

/**
 * Updates the audio track label and may show it as a message.
 */
public final class AudioTrackChangedTask implements Runnable {
  public final VideoFragment player;
  public final Boolean showMessage;

  public AudioTrackChangedTask(VideoFragment videoFragment, Boolean showMessage) {
    player = videoFragment;
    this.showMessage = showMessage;
  }

  @Override
  public void run() {
    // Nothing happens unless the fragment is added.
    if (player.isAdded()) {
      String label = ((PlayerController) player.playerController).getAudioLabel();
      player.infoAudio.setText(label);
      // showMessage is unboxed here, so it must not be null. The message is skipped while the
      // channel pager is visible.
      if (showMessage && player.channelPagerContainer.getVisibility() != View.VISIBLE) {
        player.showInfoMessage(String.format("%s: %s",
            player.getResources().getString(R.string.audio), label));
      }
    }
  }
}

package app.home.ui;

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
    VideoFragment videoFragment = player;
    // Nothing happens unless the fragment is added.
    if (videoFragment.isAdded()) {
      String label = ((PlayerController) videoFragment.playerController).getAudioLabel();
      videoFragment.infoAudio.setText(label);
      // showMessage is unboxed here, so it must not be null. The message is skipped while the
      // channel pager is visible.
      if (showMessage && videoFragment.channelPagerContainer.getVisibility() != 0) {
        videoFragment.showInfoMessage(String.format("%s: %s",
            videoFragment.getResources().getString(R.string.audio), label));
      }
    }
  }
}

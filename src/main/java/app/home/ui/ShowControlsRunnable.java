package app.home.ui;

/**
 * Runnable wrapper for hideChannelDisplay(true).
 */
public final class ShowControlsRunnable implements Runnable {
  public final VideoFragment player;

  public ShowControlsRunnable(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    player.hideChannelDisplay(true);
  }
}

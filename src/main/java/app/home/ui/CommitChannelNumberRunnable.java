/*
 * Defers hiding the channel display on the held fragment until something runs this runnable.
 */
package app.home.ui;

/**
 * Runnable wrapper for hideChannelDisplay(true).
 */
public final class CommitChannelNumberRunnable implements Runnable {
  public final VideoFragment player;

  public CommitChannelNumberRunnable(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    player.hideChannelDisplay(true);
  }
}

package app.home.ui;

/**
 * Runnable wrapper that removes the parental pane.
 */
public final class TracksChangedTask implements Runnable {
  public final VideoFragment player;

  public TracksChangedTask(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    player.removeParentalControlPane();
  }
}

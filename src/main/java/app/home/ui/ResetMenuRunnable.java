package app.home.ui;

/**
 * Runnable wrapper that removes the parental pane.
 */
public final class ResetMenuRunnable implements Runnable {
  public final VideoFragment player;

  public ResetMenuRunnable(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    player.removeParentalPane();
  }
}

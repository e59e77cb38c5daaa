/*
 * Runnable that calls the fragment's removeParentalControlPane when posted.
 */
package app.home.ui;

public final class RemoveParentalPaneTask implements Runnable {
  public final VideoFragment player;

  public RemoveParentalPaneTask(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    player.removeParentalControlPane();
  }
}

/*
 * Forwards a click to VideoFragment.showRecordingList without looking at the clicked view; the
 * fragment does all the work.
 */
package app.home.ui;

import android.view.View;

public final class ShowRecordingListClick implements View.OnClickListener {
  public final VideoFragment player;

  public ShowRecordingListClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.showRecordingList();
  }
}

package app.home.ui;

import android.view.View;

public final class InfoClick implements View.OnClickListener {
  public final VideoFragment player;

  public InfoClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.showRecordingList();
  }
}

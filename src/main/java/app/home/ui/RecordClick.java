/*
 * Turns a record-button click into a recording request for the program now airing. Only a Channel
 * with a current program qualifies; other media or a missing program make the click do nothing.
 */
package app.home.ui;

import android.view.View;

import app.main.RecordResponseHandler;
import app.crypto.RemoteConfig;
import app.model.Programme;
import app.db.entity.Channel;
import app.api.ApiClient.Request;
import app.playback.Playable;
import app.playback.PlayerController;

public final class RecordClick implements View.OnClickListener {
  public final VideoFragment player;

  public RecordClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    PlayerController playerController = (PlayerController) player.playerController;
    Playable playable = playerController.getCurrentMedia();
    // instanceof is false for null, so a click with no current media is skipped as well.
    if (playable instanceof Channel) {
      Channel channel = (Channel) playable;
      Programme currentProgram = channel.getCurrentProgram();
      if (currentProgram != null) {
        // The request carries the channel number and program start, is built with
        // RemoteConfig.getRecordingPath(), and runs on the client's executor. The result goes to
        // RecordResponseHandler.
        Request request = player.activity.apiClient.newRequest(RemoteConfig.getRecordingPath());
        request.putInt("channelId", channel.id);
        request.putLong("start", currentProgram.startTime);
        // The handler gets the channel along with the fragment, and send is the last step of the
        // click.
        request.send(new RecordResponseHandler(player, channel));
      }
    }
  }
}

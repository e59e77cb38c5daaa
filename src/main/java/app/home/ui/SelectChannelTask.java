/*
 * Scrolls the guide's channel list to the given channel, and resets the guide's hour offset to 0
 * and refreshes the EPG when the offset is positive.
 */
package app.home.ui;

import app.db.entity.Channel;

public final class SelectChannelTask implements Runnable {
  public final Channel channel;
  public final EpgFragment guide;

  public SelectChannelTask(EpgFragment epgFragment, Channel channel) {
    guide = epgFragment;
    this.channel = channel;
  }

  @Override
  public void run() {
    guide.channelAdapter.scrollToChannel(channel);
    // Only a positive offset triggers the refresh, so at offset 0 the EPG is not reloaded.
    if (guide.hourOffset > 0) {
      guide.hourOffset = 0;
      guide.refreshEpg(true);
    }
  }
}

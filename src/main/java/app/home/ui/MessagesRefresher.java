package app.home.ui;

import android.widget.GridView;

import app.epg.ui.MessageAdapter;
import app.epg.ui.RefreshChannelCount;

import br.com.teltania.iptv.rapid.R;

/**
 * Refreshes the message grid and the new-message badge.
 */
public final class MessagesRefresher implements Runnable {
  public final VideoFragment player;

  public MessagesRefresher(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    VideoFragment videoFragment = player;
    // The menu pane may not be inflated yet; then only the badge is updated.
    if (videoFragment.menuPane != null) {
      MessageAdapter messageAdapter =
          (MessageAdapter) ((GridView) videoFragment.menuPane
              .findViewById(R.id.messagesGrid)).getAdapter();
      messageAdapter.handler.post(new RefreshChannelCount(messageAdapter));
    }
    // The badge shows for any unread count above zero.
    if (videoFragment.activity.messageLoader.unreadCount > 0) {
      videoFragment.showNewMessages();
    } else {
      videoFragment.hideNewMessageBadge();
    }
  }
}

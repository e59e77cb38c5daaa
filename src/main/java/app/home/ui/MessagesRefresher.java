/*
 * Refreshes message state: reloads the messages grid when a menu pane exists, then sets the
 * new-message indicator from the loader's unread count.
 */
package app.home.ui;

import android.widget.GridView;

import app.epg.ui.MessageAdapter;
import app.epg.ui.ReloadMessages;

import br.com.teltania.iptv.rapid.R;

public final class MessagesRefresher implements Runnable {
  public final VideoFragment player;

  public MessagesRefresher(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    if (player.menuPane != null) {
      MessageAdapter messageAdapter =
          (MessageAdapter) ((GridView) player.menuPane
              .findViewById(R.id.messagesGrid)).getAdapter();
      // The reload is posted to the adapter's own handler, not run here.
      messageAdapter.handler.post(new ReloadMessages(messageAdapter));
    }
    // This step runs even without a menu pane; a count of zero hides the badge.
    if (player.activity.messageLoader.unreadCount > 0) {
      player.showNewMessages();
    } else {
      player.hideNewMessageBadge();
    }
  }
}

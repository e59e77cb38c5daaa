/*
 * Marks a message as read on a new background thread. It does so only if the menu pane exists when
 * this runs and its message view is visible and tagged with this message.
 */
package app.home.ui;

import android.view.View;

import app.db.entity.Message;
import app.loader.MessageMarkReadTask;
import app.loader.MessageLoader;

import br.com.teltania.iptv.rapid.R;

public final class MessageReadRunnable implements Runnable {
    public final VideoFragment owner;

    public MessageReadRunnable(VideoFragment owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    public final Message message;
    @Override
    public final void run() {
        if(owner.menuPane != null) {
            // The tag is compared by reference, so only this same Message object counts, not an
            // equal copy.
            if(owner.menuPane.findViewById(R.id.menuPaneViewMessage).getVisibility() == View.VISIBLE
                    && owner.menuPane.findViewById(R.id.menuPaneViewMessage).getTag() == message) {
                MessageLoader loader = owner.activity.messageLoader;
                new Thread(new MessageMarkReadTask(loader, message)).start();
            }
        }
    }
}

package app.home.ui;

import android.view.View;

import app.db.entity.ProgramInfo;
import app.loader.MessageDeleteTask;
import app.loader.MessageLoader;

import br.com.teltania.iptv.rapid.R;

public final class MessageReadRunnable implements Runnable {
    public final VideoFragment owner;

    public MessageReadRunnable(VideoFragment owner, ProgramInfo message) {
        this.owner = owner;
        this.message = message;
    }

    public final ProgramInfo message;
    @Override
    public final void run() {
        VideoFragment owner = this.owner;
        ProgramInfo message = this.message;
        // Deletes only if the view pane is still open on this same message object (reference
        // comparison). The deletion runs on its own thread.
        if(owner.menuPane != null) {
            if(owner.menuPane.findViewById(R.id.menuPaneViewMessage).getVisibility() == View.VISIBLE
                    && owner.menuPane.findViewById(R.id.menuPaneViewMessage).getTag() == message) {
                MessageLoader loader = owner.activity.messageLoader;
                new Thread(new MessageDeleteTask(loader, message)).start();
            }
        }
    }
}

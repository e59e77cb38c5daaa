/*
 * Records a tuned channel as recently watched: stamps and persists watchingTime, moves the channel
 * to the front of a recent list of at most 10 entries, and notifies listeners with a copy.
 */
package app.loader;

import app.db.entity.Channel;
import java.util.ArrayList;

public final class RecentChannelTask implements Runnable {
    public final EpgManager loader;

    public final Channel channel;

    public RecentChannelTask(EpgManager loader, Channel channel) {
        this.loader = loader;
        this.channel = channel;
    }

    @Override
    public final void run() {
        synchronized (loader.recentChannels) {
            // Saved only for non-adult, non-radio channels whose number is not "000", and only when
            // tunedAt is at least 5,000 ms old. A channel tuned 1,000 ms ago is skipped.
            boolean saved = !channel.isAdult() && !channel.isRadio() &&
                    !"000".equals(channel.number) && System.currentTimeMillis() - channel.tunedAt >= 5 * 1000;

            if (saved) {
                channel.watchingTime = System.currentTimeMillis();
            }

            if (saved) {
                loader.app.database.getChannelDao().updateChannel(channel);

                // Nothing moves when the channel already heads the list; otherwise any older entry
                // for it is removed first, then the oldest is dropped if 10 remain, so re-adding a
                // listed channel never evicts another.
                if (loader.recentChannels.size() == 0 || !channel.equals(loader.recentChannels.peekFirst())) {
                    loader.recentChannels.remove(channel);

                    if (loader.recentChannels.size() == 10) {
                        loader.recentChannels.removeLast();
                    }

                    loader.recentChannels.addFirst(channel);

                    try {
                        // wait releases the recentChannels monitor for up to 2,000 ms, or until
                        // notified, so other tasks can touch the list before listeners are called;
                        // an interrupt just ends the wait early.
                        loader.recentChannels.wait(2 * 1000);
                    } catch (InterruptedException exception) {
                        // pass
                    }

                    synchronized (loader.listeners) {
                        for (EpgManager.EpgListener listener : loader.listeners) {
                            listener.onRecentChanged(new ArrayList<>(loader.recentChannels));
                        }
                    }
                }
            }
        }
    }
}

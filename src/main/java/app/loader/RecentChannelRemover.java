/*
 * Takes a channel off the recent list when it is listed, resetting and persisting its
 * watchingTime, then sends each listener a copy of the updated list.
 */
package app.loader;

import app.db.entity.Channel;
import java.util.ArrayList;

public final class RecentChannelRemover implements Runnable {
    public final EpgManager loader;

    public final Channel channel;

    public RecentChannelRemover(EpgManager loader, Channel channel) {
        this.loader = loader;
        this.channel = channel;
    }

    @Override
    public final void run() {
        synchronized (loader.recentChannels) {
            // Acts only on a listed channel. Resetting watchingTime to 0 is persisted before the
            // in-memory removal.
            if (loader.recentChannels.contains(channel)) {
                channel.watchingTime = 0;

                loader.app.database.getChannelDao().updateChannel(channel);

                loader.recentChannels.remove(channel);

                // Listeners are called while both recentChannels and listeners are locked, each
                // getting its own copy of the list.
                synchronized (loader.listeners) {
                    for (EpgManager.EpgListener listener : loader.listeners) {
                        listener.onRecentChanged(new ArrayList<>(loader.recentChannels));
                    }
                }
            }
        }
    }
}

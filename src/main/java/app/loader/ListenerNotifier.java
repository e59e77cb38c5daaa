/*
 * Offers a static channel-change hook whose body performs no action.
 */
package app.loader;

import app.db.entity.Channel;

public final class ListenerNotifier {

    public static void notifyChannelChanged(final EpgManager.EpgListener listener, final Channel channel) {
    }
}

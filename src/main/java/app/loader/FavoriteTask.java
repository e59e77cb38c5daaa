package app.loader;

import app.db.dao.ChannelDaoImpl;
import app.db.entity.Channel;

/**
 * Toggles the channel's isFavorite flag, persists it, updates favoriteChannels and notifies listeners.
 * All of this happens under the manager's monitor, so toggles are serialized.
 */
public final class FavoriteTask implements Runnable {
	public final EpgManager manager;
	public final Channel channel;

	public FavoriteTask( EpgManager manager, Channel channel ) {
		this.manager = manager;
		this.channel = channel;
	}

	@Override
	public final void run() {
		synchronized ( manager ) {
			channel.isFavorite = !channel.isFavorite;
			( (ChannelDaoImpl) manager.app.database.channelDao() ).updateChannel( channel );

			// favoriteChannels matches by number through its comparator. A different channel with the
			// same number counts as already present.
			if ( channel.isFavorite ) manager.favoriteChannels.add( channel );
			else manager.favoriteChannels.remove( channel );

			synchronized ( manager.listeners ) {
                for ( EpgManager.EpgListener listener : manager.listeners ) {
                    listener.onFavoriteChanged( channel );
                }
            }
		}
	}
}

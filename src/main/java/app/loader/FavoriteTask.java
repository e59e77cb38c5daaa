package app.loader;

import app.db.dao.ChannelDaoImpl;
import app.db.entity.Channel;

/**
 * Toggles the channel's archived flag, persists it, updates favoriteChannels and notifies listeners.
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
			channel.archived = !channel.archived;
			( (ChannelDaoImpl) manager.app.database.channelDao() ).updateChannel( channel );

			// favoriteChannels matches by title through its comparator. A different channel with the
			// same title counts as already present.
			if ( channel.archived ) manager.favoriteChannels.add( channel );
			else manager.favoriteChannels.remove( channel );

			synchronized ( manager.listeners ) {
                for ( EpgManager.EpgListener listener : manager.listeners ) {
                    listener.onFavoriteChanged( channel );
                }
            }
		}
	}
}

package app.loader;

import app.db.dao.ChannelDaoImpl;
import app.db.entity.Channel;

/**
 * Toggles the channel's archived flag, persists it, updates favoriteChannels and notifies listeners.
 * All of this happens under the manager's monitor, so toggles are serialized.
 */
public final class FavoriteTask implements Runnable {
	public final EpgManager controller;
	public final Channel programme;

	public FavoriteTask( EpgManager controller, Channel programme ) {
		this.controller = controller;
		this.programme = programme;
	}

	@Override
	public final void run() {
		EpgManager epgManager = controller;
		Channel programme1 = programme;

		synchronized ( epgManager ) {
			programme1.archived = !programme1.archived;
			( (ChannelDaoImpl) epgManager.app.database.channelDao() ).updateChannel( programme1 );

			// favoriteChannels matches by title through its comparator. A different channel with the
			// same title counts as already present.
			if ( programme1.archived ) epgManager.favoriteChannels.add( programme1 );
			else epgManager.favoriteChannels.remove( programme1 );

			synchronized ( epgManager.listeners ) {
                for ( EpgManager.EpgListener listener : epgManager.listeners ) {
                    listener.onFavoriteChanged( programme1 );
                }
            }
		}
	}
}

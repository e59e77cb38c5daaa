package app.loader;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.entity.Channel;
import app.db.entity.ChannelGenre;
import app.main.PlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps channel data and EPG state in memory and notifies listeners
 * when data changes.
 */
public class EpgManager {

    /**
     * Listener interface for receiving updates about channels, favorites,
     * recent channels, and lists.
     */
    public interface EpgListener {
        void onChannelUpdated( Channel channel );
        void onFavoriteChanged( Channel channel );
        void onRecentChanged( List<Channel> recent );
        void onListsChanged( List<Channel> channels, List<Channel> radios, List<ChannelGenre> genres );
    }

    // Semaphore used to prevent concurrent EPG fetches
    public final Semaphore fetchLock = new Semaphore( 1 );

    // Parent application instance
    public final PlayerActivity app;

    // Thread-safe list of current listeners
    public final List<EpgListener> listeners = Collections.synchronizedList( new ArrayList<EpgListener>() );

    // Atomic reference to the current hourly refresh thread
    public final AtomicReference<RefreshThread> refreshThread = new AtomicReference<>();

    // Access to user settings
    public final SettingsStore store;

    public boolean loaded;

    // Channels keyed by channel number
    public TreeMap<Integer, Channel> channelsById = new TreeMap<>();

    // TV channels keyed by channel number text
    public TreeMap<String, Channel> tvChannels = new TreeMap<>();

    // Favorite channels, sorted by number
    public SortedSet<Channel> favoriteChannels = new TreeSet<>( ByTitleComparator.INSTANCE );

    /**
     * Radio channels keyed by channel number text; passed to listeners as their second list in
     * addListener.
     */
    public TreeMap<String, Channel> radioChannels = new TreeMap<>();

    // Channel groups by group ID
    public TreeMap<Integer, ChannelGenre> groupsById = new TreeMap<>();

    public List<Channel> catchUpChannels = new ArrayList<>();

    // Recently viewed channels
    public final LinkedList<Channel> recentChannels = new LinkedList<>();

    /**
     * Creates a new EpgManager.
     *
     * @param app reference to the main player activity
     */
    public EpgManager( PlayerActivity app ) {
        this.app = app;
        this.store = app.settings;
        this.loaded = false;
    }

    /**
     * Runs a {@link RecentChannelTask} for the channel on a new thread.
     *
     * @param channel channel to pass to the task
     */
    public void remember( Channel channel ) {
        // Each call starts a new thread, so repeated calls can run tasks concurrently.
        new Thread( new RecentChannelTask( this, channel ) ).start();
    }

    /**
     * Wakes up and stops the hourly refresh thread if running.
     */
    public void wakeRefresh() {
        // running is cleared before notify so the woken thread leaves its loop instead of
        // fetching. The reference is cleared so a new thread can be installed. notify requires
        // holding this monitor.
        synchronized ( refreshThread ) {
            if ( refreshThread.get() != null ) {
                refreshThread.get().running = false;
                refreshThread.notify();
                refreshThread.set( null );
            }
        }
    }

    /**
     * Registers a new EPG listener and sends it the current lists.
     *
     * @param listener listener to add
     */
    public void addListener( EpgListener listener ) {
        // The snapshot is sent while holding the listeners lock. Notifications that also take this
        // lock therefore cannot reach the listener before its initial lists.
        synchronized ( listeners ) {
            listeners.add( listener );
            listener.onListsChanged(
                    new ArrayList<>( tvChannels.values() ),
                    new ArrayList<>( radioChannels.values() ),
                    new ArrayList<>( groupsById.values() )
            );
            listener.onRecentChanged( new ArrayList<>( recentChannels ) );
        }
    }

    /**
     * Returns a channel by channel number.
     *
     * @param number channel number
     * @return the channel or null if not found
     */
    public Channel getChannelById( int number ) {
        // Returns null for an unknown number.
        return channelsById.get( number );
    }

    /**
     * Returns a TV channel by the text of its channel number.
     *
     * @param number channel number text
     * @return the channel or null if not found
     */
    public Channel getChannelByNumberText( String number ) {
        return number != null ? tvChannels.get( number ) : null;
    }

    /**
     * Removes a listener.
     *
     * @param listener listener to remove
     */
    public void removeListener( EpgListener listener ) {
        synchronized ( listeners ) {
            listeners.remove( listener );
        }
    }

    /**
     * Loads a channel's EPG data by calling the API.
     *
     * @param channel channel to load
     */
    public final void loadChannelEpg( Channel channel ) {
        // The endpoint is config entry 30, which is "" while the config is not loaded. The request
        // runs on the client's executor, and the handler runs later.
        ApiClient.Request request = app.apiClient.newRequest( RemoteConfig.getConfigString( 30 ) );
        request.putInt( "channelId", channel.id );
        EpgResponseHandler handler = new EpgResponseHandler( this, channel );
        request.send( handler );
    }

    /**
     * Background thread that refreshes EPG data once per hour.
     */
    public static class RefreshThread extends Thread {
        public final EpgManager manager;
        public boolean running = true;

        /**
         * Created by the authenticator when it enters ACTIVE.
         */
        public RefreshThread( EpgManager manager ) {
            this.manager = manager;
        }

        @Override
        public void run() {
            while ( running ) {
                // Calculate delay until next full hour (plus random offset)
                long sleepTime = 3_600_000L - ( System.currentTimeMillis() % 3_600_000L ) + (long) ( Math.random() * 300_000 );

                // For example, at 10:45:00 the wait is 15 min plus 0-5 min, which spreads
                // refreshes over 11:00-11:05.
                if ( sleepTime > 0 ) {
                    synchronized ( manager.refreshThread ) {
                        try {
                            // Waits on the monitor wakeRefresh notifies, so wakeRefresh ends the
                            // wait early. Interrupts and spurious wakeups fall through to the
                            // running check.
                            manager.refreshThread.wait( sleepTime );
                        } catch ( InterruptedException ignored ) {
                        }
                    }
                }

                // Rechecked after the wait so a stop during the sleep skips the fetch.
                if ( running ) {
                    try {
                        // Allows only one refresh pass at a time among holders of fetchLock.
                        manager.fetchLock.acquire();
                    } catch ( InterruptedException ignored ) {
                    }

                    // Only queues requests. The lock covers queuing, not the responses. Stop is
                    // checked between channels.
                    for ( Channel channel : manager.tvChannels.values() ) {
                        if ( !running ) break;
                        manager.loadChannelEpg( channel );
                    }

                    manager.fetchLock.release();
                }
            }
        }
    }
}

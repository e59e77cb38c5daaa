/*
 * Builds the loader's channel collections and keeps them in step with the server, one run at a
 * time under fetchLock. While the loader is not yet loaded, it reads every Channel and
 * ChannelGenre row and sorts channels into id, TV, radio, catch-up, favourite and recent
 * collections. It links the TV channels into a ring, publishes the collections on the loader and
 * marks it loaded. Then, if the task has a hash that the stored channelsHash does not confirm, it
 * asks the server and, on a matching answer, rebuilds the collections through ChannelUpdater
 * inside one database transaction. A forced run ends by waking a thread waiting in LOADING
 * authentication; any other run passes copies of newly published lists to the listeners.
 */
package app.loader;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.api.ApiClient;
import app.api.DeviceAuthenticator;
import app.crypto.RemoteConfig;
import app.db.dao.ChannelDaoImpl;
import app.db.dao.GenreDaoImpl;
import app.db.entity.Channel;
import app.db.entity.ChannelGenre;
import app.main.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelLoadTask implements Runnable {

    /**
     * Supplies the database, settings store, API client and lock, and receives every collection
     * this task builds.
     */
    public final EpgManager channelLoader;
    /**
     * Hash the server's channel list is expected to have; when null, the server step is skipped
     * entirely.
     */
    public final String hash;

    /**
     * When true, progress is reported for each channel read, and the run ends by activating the
     * authenticator instead of notifying listeners.
     */
    public final boolean force;

    public ChannelLoadTask(EpgManager channelLoader, String hash, boolean force) {
        super();
        this.channelLoader = channelLoader;
        this.hash = hash;
        this.force = force;
    }

    @Override
    public final void run() {

        // Set once either branch publishes new collections; in a non-forced run it decides whether
        // listeners are told.
        boolean loadedNew   = false;
        // Set when the stored channelsHash already equals hash, which skips the server request.
        boolean loadedSame  = false;

        try {

            // Serializes runs on this loader; the permit is given back by the release at the end
            // of run, however the run ends. An interrupt does not skip the wait for the permit.
            channelLoader.fetchLock.acquire();

        } catch (InterruptedException e) { channelLoader.fetchLock.acquireUninterruptibly(); }

        try {

        // The database read runs only while the loader is not loaded; it sets loaded at its end,
        // so later runs go straight to the server check.
        if (!channelLoader.loaded) {

            final TreeMap<Integer, Channel> channelsById = new TreeMap<>();
            // String keys sort as text, so number "10" comes before "9"; the ring and the lists
            // handed to listeners follow this order.
            final TreeMap<String, Channel> tvChannels = new TreeMap<>();
            final TreeMap<String, Channel> radioChannels = new TreeMap<>();
            final ArrayList<Channel> catchUpChannels = new ArrayList<>();
            final ArrayList<Channel> recent = new ArrayList<>();

            // A TreeSet keeps only one of any channels its comparator ranks equal.
            final TreeSet<Channel> favoriteChannels = new TreeSet<>(ByNumberComparator.INSTANCE);
            final TreeMap<String, SortedSet<Channel>> byGenre = new TreeMap<>();

            final ChannelDaoImpl dao = (ChannelDaoImpl) channelLoader.app.database.channelDao();
            final RoomSQLiteQuery channelQuery = RoomSQLiteQuery.acquire("SELECT * FROM `Channel` ORDER BY `number`", 0);
            dao.database.assertNotSuspendingTransaction();
            // The cursor is closed and the pooled query released in the finally block, even when
            // getColumnIndexOrThrow throws for a missing column.
            final Cursor cursor = DBUtil.query(dao.database, channelQuery, false, null);
            final ArrayList<Channel> channels;
            try {

                final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                final int numberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number");
                final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                final int genreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "genre");
                final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                final int classificationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "classification");
                final int iconIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "iconId");
                final int epgHashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "epgHash");
                final int hasCatchUpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasCatchUp");
                final int hasStartOverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasStartOver");
                final int isFavoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
                final int watchingTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "watchingTime");

                channels = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {

                    final Channel chan = new Channel();
                    chan.id = cursor.getInt(idIndex);
                    chan.number = cursor.getString(numberIndex);
                    chan.name = cursor.getString(nameIndex);
                    chan.genre = cursor.getString(genreIndex);
                    chan.type = cursor.getString(typeIndex);
                    chan.classification = cursor.getString(classificationIndex);
                    chan.setIconId(cursor.getString(iconIdIndex));
                    chan.epgHash = cursor.getString(epgHashIndex);
                    // SQLite stores these flags as integers; any non-zero value reads as true.
                    chan.hasCatchUp = cursor.getInt(hasCatchUpIndex) != 0;
                    chan.hasStartOver = cursor.getInt(hasStartOverIndex) != 0;
                    chan.isFavorite = cursor.getInt(isFavoriteIndex) != 0;
                    chan.watchingTime = cursor.getLong(watchingTimeIndex);
                    channels.add(chan);

                }

            } finally {

                cursor.close();
                channelQuery.release();

            }

            // Each channel's toString text, in number order, is appended here and hashed once
            // after the loop, so any change in a row's text or in the row order changes the hash.
            final StringBuilder channelText = new StringBuilder();
            int total = 0;

            for (final Channel chan : channels) {

                total++;

                channelText.append(chan.toString());

                // Keyed maps keep one channel per key: when two rows share an id or number, the
                // later row wins.
                channelsById.put(chan.id,  chan);

                if (chan.isRadio()) {
                    radioChannels.put(chan.number, chan);
                } else {
                    tvChannels.put(chan.number, chan);
                }

                if (chan.isFavorite)  {
                    favoriteChannels.add(chan);
                }

                SortedSet<Channel> group = byGenre.get(chan.genre);
                if (null == group) {

                    group = new TreeSet<>(ChannelNumberSortComparator.instance);
                    byGenre.put(chan.genre, group);

                }
                group.add(chan);

                if (chan.hasCatchUp) {
                    catchUpChannels.add(chan);
                }

                // Recent holds only TV, non-adult channels with a positive watchingTime.
                if (!chan.isAdult()) {
                    if (!chan.isRadio()) {
                        if (0L < chan.watchingTime) {
                            recent.add(chan);
                        }
                    }
                }

                // Runs for each row before any collection is published on the loader.
                channelLoader.loadChannelEpg(chan);

                if (force) {

                    // total counts rows handled so far, so the third of 50 rows reports (3, 50).
                    channelLoader.app.onLoadingProgress(total, channels.size());

                }

            }

            String hash = null;

            String text = channelText.toString();

            if (text != null) {

                try {

                    // Every Java platform must support UTF-8, so the catch is not expected to run;
                    // if it did, hash would stay null and the stored channelsHash would be left
                    // alone.
                    hash = CryptoUtils.sha(text.getBytes("UTF-8"), 1);

                } catch (UnsupportedEncodingException e) {

                }

            }

            channelLoader.store.getOrCreateSetting("ChannelLoader", "channelsHash");

            if (null != hash) {

                // When the listed channels no longer match the stored hash, the stored
                // channelsHash is overwritten with null.
                if (!hash.equals(channelLoader.store.getOrCreateSetting("ChannelLoader", "channelsHash").value)) {

                    channelLoader.store.setValue("ChannelLoader", "channelsHash", null);

                }

            }

            // link the TV channels into a ring ordered by number
            final Map.Entry<String, Channel> current = tvChannels.lastEntry();
            if (null != current) {

                // Starting from the last entry closes the ring: with numbers "1", "2", "3",
                // "1".previous is "3" and "3".next is "1"; a single channel becomes its own
                // previous and next.
                Channel last = current.getValue();

                for (final Channel channel: tvChannels.values()) {

                    channel.previous = last;
                    last.next = channel;

                    last    = channel;

                }

            }

            final GenreDaoImpl genreDao = (GenreDaoImpl) channelLoader.app.database.channelGenreDao();
            final RoomSQLiteQuery genreQuery = RoomSQLiteQuery.acquire("SELECT * FROM `ChannelGenre` ORDER BY `order`", 0);
            genreDao.database.assertNotSuspendingTransaction();
            final Cursor genreCursor = DBUtil.query(genreDao.database, genreQuery, false, null);
            final ArrayList<ChannelGenre> genres;
            try {

                final int orderIndex = CursorUtil.getColumnIndexOrThrow(genreCursor, "order");
                final int genreNameIndex = CursorUtil.getColumnIndexOrThrow(genreCursor, "name");

                genres = new ArrayList<>(genreCursor.getCount());
                while (genreCursor.moveToNext()) {

                    final ChannelGenre genre = new ChannelGenre();
                    genre.order = genreCursor.getInt(orderIndex);
                    genre.name = genreCursor.getString(genreNameIndex);
                    genres.add(genre);

                }

            } finally {

                genreCursor.close();
                genreQuery.release();

            }

            final TreeMap<Integer, ChannelGenre> genresById = new TreeMap<>();
            for (final ChannelGenre genre: genres) {

                // Keyed by order, so two genres with the same order keep only the later row.
                genresById.put(genre.order, genre);

            }

            // The loader's fields are replaced by reference with fully built collections, never
            // filled in place, so a reader holding an old map keeps a complete old set.
            channelLoader.groupsById       = genresById;
            channelLoader.channelsById = channelsById;
            channelLoader.tvChannels       = tvChannels;
            channelLoader.radioChannels    = radioChannels;
            channelLoader.catchUpChannels  = catchUpChannels;
            channelLoader.favoriteChannels = favoriteChannels;

            // Sort, then drop from the tail so only the first ten by ByWatchingTimeComparator
            // remain; e.g. 14 candidates leave 10.
            Collections.sort(recent, ByWatchingTimeComparator.INSTANCE);

            while (recent.size() > 10) {

                recent.remove(recent.size() - 1);

            }

            // Cleared and refilled while holding the list's own monitor, so code that synchronizes
            // on recentChannels sees the old contents or the new, never a mix.
            synchronized (channelLoader.recentChannels) {

                channelLoader.recentChannels.clear();
                channelLoader.recentChannels.addAll(recent);

            }

            channelLoader.loaded = true;
            loadedNew = true;

        }

        // Here hash is the task's field; the local hash computed above belongs only to the
        // database block.
        if (null != hash) {

            // The lists count as unchanged only when channels are already loaded and the stored
            // value equals this task's hash; an empty channel map always leads to a server
            // request.
            if (0 != channelLoader.channelsById.size()) if (hash.equals(channelLoader.store.getOrCreateSetting("ChannelLoader", "channelsHash").value)) {

                loadedSame = true;

            }

            if (!loadedSame) {

                // The request goes to the endpoint named by remote config entry 26; a null
                // response, a status other than success or a JSONException leaves the loader's
                // collections as they were.
                final ApiClient.Request request = channelLoader.app.apiClient.newRequest(RemoteConfig.getConfigString(26));
                final JSONObject response = request.execute();
                if (null != response) {

                    try {

                        if ("success".equals(response.getString("status"))) {

                            final JSONObject content = response.getJSONObject("data");
                            // Only a reply whose data.hash equals the task's hash is applied; any
                            // other reply is ignored and loadedNew keeps its earlier value.
                            if (hash.equals(content.getString("hash"))) {

                                // The stored channelsHash is cleared before the rebuild;
                                // ChannelUpdater receives hash together with the records.
                                channelLoader.store.setValue("ChannelLoader", "channelsHash", null);

                                final TreeMap                   genreStartNumbers  = new TreeMap<>();
                                final TreeMap<Integer, Channel> channelsById   = new TreeMap<>();
                                final TreeMap<String, Channel>  tvChannels         = new TreeMap<>();
                                final TreeMap<String, Channel>  radioChannels      = new TreeMap<>();
                                final ArrayList<Channel>        catchUpChannels    = new ArrayList<>();
                                final TreeMap<Integer, ChannelGenre> genresById     = new TreeMap<>();

                                final TreeSet<Channel>          favoriteChannels   = new TreeSet<>(ChannelNumberComparator.instance);
                                final TreeMap                   channelsByGenre    = new TreeMap<>();

                                // Channel records come from the top-level records array, beside
                                // status and data.
                                final JSONArray records = response.getJSONArray("records");

                                final RoomDatabase db = channelLoader.app.database;

                                // ChannelUpdater fills these fresh collections; they become the
                                // loader's fields only after runInTransaction returns.
                                db.runInTransaction(new ChannelUpdater(channelLoader, records, catchUpChannels, genreStartNumbers, channelsById, radioChannels, tvChannels, favoriteChannels, channelsByGenre, force, genresById, hash));


                                channelLoader.groupsById       = genresById;
                                channelLoader.channelsById = channelsById;
                                channelLoader.tvChannels       = tvChannels;
                                channelLoader.radioChannels    = radioChannels;
                                channelLoader.catchUpChannels  = catchUpChannels;
                                channelLoader.favoriteChannels = favoriteChannels;
                                // recentChannels is not rebuilt in this branch, so listeners
                                // receive its current contents.
                                loadedNew = true;

                            }

                        }

                    } catch (JSONException e) {}

                }

            }

        }

        // A forced run signals the authenticator and never calls listeners, whether or not
        // anything was loaded.
        if (force) {

            synchronized (channelLoader.app.authenticator.authThreadRef) {

                // Acts only when a thread reference is held and the state is still LOADING: the
                // state becomes ACTIVE first, then notify wakes one thread waiting on
                // authThreadRef's monitor.
                if (null != channelLoader.app.authenticator.authThreadRef.get()) if (DeviceAuthenticator.AuthState.LOADING.equals(channelLoader.app.authenticator.state)) {

                    channelLoader.app.authenticator.setState(DeviceAuthenticator.AuthState.ACTIVE);
                    channelLoader.app.authenticator.authThreadRef.notify();

                }

            }

        } else {

            if (loadedNew) {

                synchronized (channelLoader.listeners) {

                    // Copies are taken once and shared by every listener; the lists are new, but
                    // the Channel objects in them are the loader's own.
                    if (channelLoader.listeners.size() > 0) {

                        final ArrayList<Channel> channels = new ArrayList<>(channelLoader.tvChannels.values());
                        final ArrayList<Channel> radios = new ArrayList<>(channelLoader.radioChannels.values());
                        final ArrayList<ChannelGenre> groups = new ArrayList<>(channelLoader.groupsById.values());
                        final ArrayList<Channel> recent = new ArrayList<>(channelLoader.recentChannels);

                        for (final EpgManager.EpgListener listener : channelLoader.listeners) {

                            listener.onListsChanged(channels, radios, groups);
                            listener.onRecentChanged(recent);

                        }

                    }

                }

            }

        }

        } finally {
            // Pairs with the acquire at the top and runs even when a query, the server call or a
            // listener throws.
            channelLoader.fetchLock.release();
        }

    }
}

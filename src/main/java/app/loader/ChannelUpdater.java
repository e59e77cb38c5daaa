/*
 * Merges a JSON array of channel records into the channel table and into the collections handed to
 * the constructor, loading EPG data for each new channel or one whose epgHash changed. After the
 * walk, channels the loader holds but the array lacks are deleted, TV channels are linked into a
 * ring, genres are deleted, renamed or inserted to match the collected start numbers, and
 * channelsHash is saved. The channelsById and genreStartNumbers filled during the walk decide
 * which stored channels and genres are deleted afterwards.
 */
package app.loader;

import app.db.dao.ChannelDaoImpl;
import app.db.dao.GenreDaoImpl;
import app.db.entity.Channel;
import app.db.entity.ChannelGenre;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelUpdater implements Runnable {
    public final EpgManager loader;

    public final JSONArray json;

    public final List catchUpChannels;

    /**
     * Maps a genre's startNumber to its name, filled only from non-radio channels; it drives the
     * genre deletions, renames and inserts after the channel loop.
     */
    public final TreeMap genreStartNumbers;

    /**
     * Holds the id of every channel in the array; any loader channel whose id is missing here is
     * deleted afterwards.
     */
    public final TreeMap channelsById;

    public final TreeMap radioChannels;

    public final TreeMap tvChannels;

    public final SortedSet favoriteChannels;

    /**
     * Maps a genre name to a set of its channels ordered by ChannelNumberOrderComparator; each set
     * is created on first use.
     */
    public final TreeMap channelsByGenre;

    public final boolean notifyProgress;

    /**
     * Receives each genre kept or inserted, keyed by its order, which is the genre's start number.
     */
    public final TreeMap genresById;

    public final String channelsHash;

    public ChannelUpdater(EpgManager loader, JSONArray json, List catchUpChannels, TreeMap genreStartNumbers, TreeMap channelsById, TreeMap radioChannels, TreeMap tvChannels, SortedSet favoriteChannels, TreeMap channelsByGenre, boolean notifyProgress, TreeMap genresById, String channelsHash) {
        this.loader = loader;
        this.json = json;
        this.catchUpChannels = catchUpChannels;
        this.genreStartNumbers = genreStartNumbers;
        this.channelsById = channelsById;
        this.radioChannels = radioChannels;
        this.tvChannels = tvChannels;
        this.favoriteChannels = favoriteChannels;
        this.channelsByGenre = channelsByGenre;
        this.notifyProgress = notifyProgress;
        this.genresById = genresById;
        this.channelsHash = channelsHash;
    }

    @Override
    public final void run() {
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);

                // An existing channel is updated in place and persisted; an unknown id leads to a
                // fresh Channel being inserted.
                Channel channel = loader.getChannelById(object.getInt("id"));

                boolean updated;

                if (channel != null) {
                    channel.number = object.getString("number");
                    channel.name = object.getString("name");
                    channel.genre = object.getJSONObject("genre").getString("name");
                    channel.type = object.getJSONObject("genre").getString("type");
                    channel.classification = object.getJSONObject("genre").getString("classification");
                    channel.hasCatchUp = object.getBoolean("hasCatchUp");
                    channel.hasStartOver = object.getBoolean("hasStartOver");

                    String epgHash = object.getString("epgHash");

                    // Counts as updated only when "epgHash" differs from the stored epgHash. Only
                    // updated channels have their EPG reloaded.
                    updated = !(epgHash == null && channel.epgHash == null ||
                            (epgHash != null && epgHash.equals(channel.epgHash)));

                    if (updated) {
                        channel.epgHash = object.getString("epgHash");
                    }

                    // The icon is replaced only when the record carries a non-null iconId that
                    // differs from the current one, so a null iconId leaves the existing icon
                    // untouched.
                    if (!object.isNull("iconId") && !object.getString("iconId").equals(channel.iconId)) {
                        channel.setIconId(object.isNull("iconId") ? null : object.getString("iconId"));
                    }

                    // Persisted on every pass, even when epgHash is unchanged, so name, number and
                    // genre edits reach the database.
                    loader.app.database.getChannelDao().updateChannel(channel);
                } else {
                    channel = new Channel();

                    channel.id = object.getInt("id");
                    channel.number = object.getString("number");
                    channel.name = object.getString("name");
                    channel.genre = object.getJSONObject("genre").getString("name");
                    channel.type = object.getJSONObject("genre").getString("type");
                    channel.classification = object.getJSONObject("genre").getString("classification");
                    channel.setIconId(object.isNull("iconId") ? null : object.getString("iconId"));
                    channel.hasCatchUp = object.getBoolean("hasCatchUp");
                    channel.hasStartOver = object.getBoolean("hasStartOver");
                    channel.epgHash = object.getString("epgHash");

                    // insert inside a transaction
                    ChannelDaoImpl channelDao = loader.app.database.getChannelDao();
                    // endTransaction in finally runs even if the insert throws, and
                    // setTransactionSuccessful is reached only after a successful insert, so a
                    // failed insert is rolled back rather than committed.
                    channelDao.database.assertNotSuspendingTransaction();
                    channelDao.database.beginTransaction();
                    try {
                        channelDao.insertionAdapter.insert(channel);
                        channelDao.database.setTransactionSuccessful();
                    } finally {
                        channelDao.database.endTransaction();
                    }

                    // A channel seen for the first time always has its EPG loaded.
                    updated = true;
                }

                if (updated) {
                    loader.loadChannelEpg(channel);
                }

                if (channel.hasCatchUp) {
                    catchUpChannels.add(channel);
                }

                int genreNumber = object.getJSONObject("genre").getInt("startNumber");

                // Radio channels add no genre, and the first TV channel with a given start number
                // fixes the name: if two TV channels share startNumber 100 with genre names A then
                // B, 100 maps to A.
                if (!channel.isRadio() && !genreStartNumbers.containsKey(genreNumber)) {
                    genreStartNumbers.put(genreNumber, channel.genre);
                }

                // Filled for every channel, radio or TV, and checked after the loop to find stale
                // channels.
                channelsById.put(channel.id, channel);

                // Keyed by number, so a later channel with the same number replaces the earlier one.
                if (channel.isRadio()) {
                    radioChannels.put(channel.number, channel);
                } else {
                    tvChannels.put(channel.number, channel);
                }

                if (channel.isFavorite) {
                    favoriteChannels.add(channel);
                }

                SortedSet set = (SortedSet) channelsByGenre.get(channel.genre);

                if (set == null) {
                    set = new TreeSet(ChannelNumberOrderComparator.instance);
                    channelsByGenre.put(channel.genre, set);
                }

                set.add(channel);

                if (notifyProgress) {
                    loader.app.onLoadingProgress(i, json.length());
                }
            }

            // Runs only after the whole array is read, since channelsById must then hold every
            // current id; a previously loaded channel absent from it is deleted in its own
            // transaction and dropped from the recent list.
            for (Channel known : loader.channelsById.values()) {
                if (!channelsById.containsKey(known.id)) {
                    ChannelDaoImpl channelDao = loader.app.database.getChannelDao();
                    channelDao.database.assertNotSuspendingTransaction();
                    channelDao.database.beginTransaction();
                    try {
                        channelDao.deletionAdapter.handle(known);
                        channelDao.database.setTransactionSuccessful();
                    } finally {
                        channelDao.database.endTransaction();
                    }

                    // Locks recentChannels, the same monitor RecentChannelTask and
                    // RecentChannelRemover hold while changing the list.
                    synchronized (loader.recentChannels) {
                        loader.recentChannels.remove(known);
                    }
                }
            }

            Channel lastChannel = null;

            Map.Entry entry;
            // Using the last entry as the first previous link closes the ring: with channels 1, 2,
            // 3 in key order, 1 gets previous 3 and 3 gets next 1; a single channel links to
            // itself both ways. Radio channels are not linked.
            if ((entry = tvChannels.lastEntry()) != null) {
                lastChannel = (Channel) entry.getValue();

                // links the regular channels in a ring
                for (Channel channel : (Collection<Channel>) tvChannels.values()) {
                    channel.previous = lastChannel;
                    lastChannel.next = channel;

                    lastChannel = channel;
                }
            }

            // Previously loaded genres whose start number no TV channel in the array used are
            // deleted.
            for (ChannelGenre genre : loader.groupsById.values()) {
                if (!genreStartNumbers.containsKey(genre.order)) {
                    GenreDaoImpl genreDao = loader.app.database.getGenreDao();
                    genreDao.database.assertNotSuspendingTransaction();
                    genreDao.database.beginTransaction();
                    try {
                        genreDao.deletionAdapter.handle(genre);
                        genreDao.database.setTransactionSuccessful();
                    } finally {
                        genreDao.database.endTransaction();
                    }
                }
            }

            // Existing genres are relabelled only when the name changed; unknown ones are
            // inserted. Either way each ends up in genresById.
            for (Map.Entry<Integer, String> genreEntry : (Set<Map.Entry<Integer, String>>) genreStartNumbers.entrySet()) {
                // groupsById is looked up by start number, the same value stored as a genre's
                // order.
                ChannelGenre genre = loader.groupsById.get(genreEntry.getKey());

                if (genre != null) {
                    if (!genre.name.equals(genreEntry.getValue())) {
                        genre.name = genreEntry.getValue();

                        GenreDaoImpl genreDao = loader.app.database.getGenreDao();
                        genreDao.database.assertNotSuspendingTransaction();
                        genreDao.database.beginTransaction();
                        try {
                            genreDao.updateAdapter.handle(genre);
                            genreDao.database.setTransactionSuccessful();
                        } finally {
                            genreDao.database.endTransaction();
                        }
                    }
                } else {
                    genre = new ChannelGenre();

                    genre.order = genreEntry.getKey();
                    genre.name = genreEntry.getValue();

                    GenreDaoImpl genreDao = loader.app.database.getGenreDao();
                    genreDao.database.assertNotSuspendingTransaction();
                    genreDao.database.beginTransaction();
                    try {
                        genreDao.insertionAdapter.insert(genre);
                        genreDao.database.setTransactionSuccessful();
                    } finally {
                        genreDao.database.endTransaction();
                    }
                }

                genresById.put(genre.order, genre);
            }

            // Reached only if no JSONException was thrown, so the hash is saved only after the
            // whole update finishes; a parse failure ends the run silently, leaving earlier
            // database writes in place.
            loader.store.setValue("ChannelLoader", "channelsHash", channelsHash);
        } catch (JSONException e) {
        }
    }
}

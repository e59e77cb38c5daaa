/*
 * Exercises the five tables through the DAO implementations, the same way the loaders use them.
 * Each test opens a fresh database from the Robolectric application, runs its body on a worker
 * thread via onWorker, and writes through the DAO adapters inside inTransaction. Results are then
 * read back through the DAO queries or through raw cursors. The worked cases cover which channels
 * the recent query keeps and in what order, replacement on a duplicate key, earliest-first
 * reminders, and clearAllTables.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.db.dao.ChannelDaoImpl;
import app.db.dao.GenreDaoImpl;
import app.db.dao.MessageDaoImpl;
import app.db.dao.ParameterDaoImpl;
import app.db.dao.ReminderDaoImpl;
import app.db.entity.Reminder;
import app.db.entity.Channel;
import app.db.entity.ChannelGenre;
import app.db.entity.Message;
import app.db.entity.Parameter;
import br.com.teltania.core.persistence.DatabaseHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The five tables, through the DAO classes as the loaders use them, on a worker thread as there. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * A new database for each test, closed in close, so rows never carry over between tests.
     */
    private DatabaseHelper db;

    @Before
    public void open() {
        db = DatabaseHelper.createDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    /** Runs the body off the main thread (Room refuses the main thread) and rethrows its failure. */
    private static void onWorker(Runnable body) throws Throwable {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Catching Throwable also catches AssertionError, so a failed assertion on the worker
        // fails the test instead of dying silently.
        Thread t = new Thread(() -> {
            try { body.run(); } catch (Throwable e) { failure.set(e); }
        });
        t.start();
        // join makes the test wait for the body before checking for its failure.
        t.join();
        if (failure.get() != null) throw failure.get();
    }

    /** Runs adapter work in a transaction, as ChannelUpdater and MessageActionTask do. */
    private static void inTransaction(RoomDatabase database, Runnable body) {
        // Throws if a coroutine transaction is already active, which plain begin/end cannot join.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            body.run();
            database.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, for example when body throws, endTransaction rolls
            // the writes back.
            database.endTransaction();
        }
    }

    private static Channel channel(int id, String kind, String rating, long watched) {
        Channel c = new Channel();
        c.id = id;
        // Zero-padded to three digits, so id 12 gives "012".
        c.number = String.format("%03d", id);
        c.name = "Canal " + id;
        c.genre = "Filmes";
        c.type = kind;
        c.classification = rating;
        c.epgHash = "hash" + id;
        // Only even ids have catch-up, so channel 12 does and channel 1 does not.
        c.hasCatchUp = id % 2 == 0;
        c.watchingTime = watched;
        return c;
    }

    @Test
    public void channelsAndTheRecentlyWatchedQuery() throws Throwable {
        onWorker(() -> {
            ChannelDaoImpl dao = (ChannelDaoImpl) db.channelDao();
            inTransaction(dao.database, () -> {
                // Channels 1 to 12 are watched for 100 to 1200; channel 3 has a null rating but is
                // still expected in the result.
                for (int i = 1; i <= 12; i++) dao.insertionAdapter.insert(channel(i, "TV", i == 3 ? null : "LIVRE", i * 100));
                dao.insertionAdapter.insert(channel(20, "TV", "ADULT", 5000));
                dao.insertionAdapter.insert(channel(21, "RADIO", "LIVRE", 5000));
                dao.insertionAdapter.insert(channel(22, "TV", "LIVRE", 0));
            });

            List<Channel> recent = db.getChannelDao().getRecentChannels();
            // Of the 15 channels the query keeps ten: the adult channel 20, the radio channel 21
            // and channel 22 with zero time are left out, and of 1 to 12 the ten most watched are
            // kept.
            assertEquals(10, recent.size());
            assertEquals(12, recent.get(0).id);
            // Ordered by watchingTime descending, so 1200 for id 12 comes first and 300 for id 3
            // comes last, leaving out 1 and 2.
            assertEquals(3, recent.get(9).id);
            Channel first = recent.get(0);
            assertEquals("012", first.number);
            assertEquals("Canal 12", first.name);
            assertEquals("Filmes", first.genre);
            assertEquals("hash12", first.epgHash);
            assertTrue(first.hasCatchUp);
            assertEquals(1200, first.watchingTime);

            // Same id 1 with 9000, more than any other, so after the update it moves to the top.
            Channel older = channel(1, "TV", "LIVRE", 9000);
            older.isFavorite = true;
            db.getChannelDao().updateChannel(older);
            recent = db.getChannelDao().getRecentChannels();
            assertEquals(1, recent.get(0).id);
            assertTrue(recent.get(0).isFavorite);

            // Deleting channel 1 leaves 2 to 12, and the ten most watched are again 12 down to 3.
            inTransaction(dao.database, () -> dao.deletionAdapter.handle(older));
            recent = db.getChannelDao().getRecentChannels();
            assertEquals(12, recent.get(0).id);
            assertEquals(10, recent.size());
        });
    }

    @Test
    public void genresStoredUpdatedAndDeleted() throws Throwable {
        onWorker(() -> {
            GenreDaoImpl dao = (GenreDaoImpl) db.channelGenreDao();
            ChannelGenre key = new ChannelGenre();
            key.order = 2;
            key.name = "Esportes";
            inTransaction(dao.database, () -> dao.insertionAdapter.insert(key));
            assertEquals("2 Esportes", genres(dao.database));

            key.name = "Notícias";
            // Goes through getGenreDao to check that it returns the same DAO, with its own
            // database, as channelGenreDao.
            inTransaction(db.getGenreDao().database, () -> db.getGenreDao().updateAdapter.handle(key));
            assertEquals("2 Notícias", genres(dao.database));

            inTransaction(dao.database, () -> dao.deletionAdapter.handle(key));
            assertEquals("", genres(dao.database));
        });
    }

    /**
     * Rows are joined as "order name" with no separator between rows, so an empty table gives "".
     */
    private static String genres(RoomDatabase database) {
        try (Cursor c = database.query("SELECT * FROM `ChannelGenre` ORDER BY `order`", null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) sb.append(c.getInt(0)).append(' ').append(c.getString(1));
            return sb.toString();
        }
    }

    @Test
    public void messagesStoredReplacedReadAndDeleted() throws Throwable {
        onWorker(() -> {
            MessageDaoImpl dao = (MessageDaoImpl) db.messageDao();
            inTransaction(dao.database, () -> dao.insertionAdapter.insert(new Message("m1", "Aviso", "Texto", 1000, 0)));
            // Same id "m1", so the second insert replaces the first, and all its fields, including
            // sentTime 2000, are read back.
            inTransaction(dao.database, () -> dao.insertionAdapter.insert(new Message("m1", "Aviso", "Novo texto", 2000, 0)));
            Message m = dao.findMessageById("m1");
            assertEquals("Aviso", m.title);
            assertEquals("Novo texto", m.content);
            assertEquals(2000, m.sentTime);
            assertEquals(0, m.readTime);

            m.readTime = 1;
            inTransaction(dao.database, () -> dao.updateAdapter.handle(m));
            assertEquals(1, dao.findMessageById("m1").readTime);

            inTransaction(dao.database, () -> dao.deletionAdapter.handle(m));
            assertNull(dao.findMessageById("m1"));
        });
    }

    @Test
    public void remindersStoredEarliestFirstAndDeleted() throws Throwable {
        onWorker(() -> {
            ReminderDaoImpl dao = (ReminderDaoImpl) db.reminderDao();
            // With no reminders stored, the query returns null rather than throwing.
            assertNull(dao.findEarliestReminder());
            Reminder late = new Reminder();
            late.channelId = 5;
            late.startTime = 9000;
            Reminder soon = new Reminder();
            soon.channelId = 7;
            soon.startTime = 3000;
            inTransaction(dao.database, () -> {
                dao.insertionAdapter.insert(late);
                dao.insertionAdapter.insert(soon);
            });
            assertEquals(2, db.getReminderDao().findAllReminders().size());
            // The earliest start wins regardless of insert order: 3000 for channel 7 comes before
            // 9000 for channel 5.
            Reminder first = db.getReminderDao().findEarliestReminder();
            assertEquals(7, first.channelId);
            assertEquals(3000, first.startTime);

            inTransaction(dao.database, () -> dao.deletionAdapter.handle(first));
            assertEquals(5, dao.findEarliestReminder().channelId);
            assertEquals(1, dao.findAllReminders().size());
        });
    }

    @Test
    public void parametersStoredAndUpdated() throws Throwable {
        onWorker(() -> {
            ParameterDaoImpl dao = (ParameterDaoImpl) db.getParameterDao();
            Parameter p = new Parameter("ParentalControl", "maxUnblocked");
            p.setValue(" 16 ");
            dao.insertParameter(p);
            // The stored value is "16" without the spaces given to setValue.
            assertEquals("16", value(dao.database, "ParentalControl", "maxUnblocked"));

            p.setValue("12");
            inTransaction(dao.database, () -> dao.updateAdapter.handle(p));
            assertEquals("12", value(dao.database, "ParentalControl", "maxUnblocked"));
            // A field that was never inserted reads as null.
            assertNull(value(dao.database, "ParentalControl", "blockAdultChannels"));

            // Allowed here only because onWorker runs it off the main thread.
            db.clearAllTables();
            assertNull(value(dao.database, "ParentalControl", "maxUnblocked"));
        });
    }

    private static String value(RoomDatabase database, String category, String field) {
        try (Cursor c = database.query("SELECT `value` FROM `Parameter` WHERE `category` = ? AND `field` = ?", new Object[]{category, field})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}

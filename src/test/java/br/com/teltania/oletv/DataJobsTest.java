/*
 * Checks how the app keeps server data in its database and in EpgManager once ACTIVE. That covers
 * the channel and genre lists tied to the server's channels hash, the TV guide and its refresh
 * thread, recent, last and favourite channels, messages, the move of old SharedPreferences, and
 * reminders. Each test reaches ACTIVE through AppTest and acts through keys, clicks or the app's
 * own objects. It then reads the database directly through three small SQL helpers: sql writes,
 * column reads the first column of every row, and value reads the first row. restart() ends the
 * activity and launches it again, so a test can see what survives between starts.
 */
package br.com.teltania.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.api.DeviceAuthenticator.AuthState;
import app.db.entity.Channel;
import app.db.entity.Message;
import app.epg.ui.EpgAdapter;
import app.home.ui.EpgFragment;
import app.home.ui.VideoFragment;
import app.loader.EpgManager;
import app.loader.ReminderAddTask;
import app.model.PlaybackItem;
import app.model.Programme;

import br.com.teltania.iptv.rapid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The data jobs against the stand-in: channels, guide, recent and favourite channels, messages, settings, reminders. */
public class DataJobsTest extends AppTest {

    @Test
    public void channelsAndGenresAreStoredWithTheServerHashAndKeptOnTheNextStart() throws Exception {
        reachActive();
        // The server sends 7 channels and four genres; the genres are read back in their `order`
        // column order.
        assertEquals("7", value("SELECT count(*) FROM Channel"));
        assertEquals(Arrays.asList("Variedades", "Esportes", "Filmes", "Adulto"), column("SELECT name FROM ChannelGenre ORDER BY `order`"));
        // The stored hash is the one the authenticator received from the server.
        assertEquals(activity.authenticator.channelsHash, value("SELECT value FROM Parameter WHERE field = 'channelsHash'"));

        // The same hash on the next start: the stored lists are used as they are, not downloaded again.
        sql("UPDATE ChannelGenre SET name = 'Futebol' WHERE `order` = 10");
        restart();
        // The edited name shows up in EpgManager, which proves the stored genre row was loaded as
        // it was and not replaced by a download.
        assertEquals("Futebol", activity.epgManager.groupsById.get(10).name);
        assertEquals(7, activity.epgManager.channelsById.size());
    }

    @Test
    public void storedChannelsThatNoLongerMatchTheirHashAreDownloadedAgain() throws Exception {
        reachActive();
        // The stored hash stays as it was while the channel rows change, so the stored channels no
        // longer agree with it.
        sql("UPDATE Channel SET name = 'Outro' WHERE id = 2");
        restart();
        // Both memory and the database are back to the server's name, and the stored hash is again
        // the server's.
        assertEquals("Canal Clássico", activity.epgManager.getChannelById(2).name);
        assertEquals("Canal Clássico", value("SELECT name FROM Channel WHERE id = 2"));
        assertEquals(activity.authenticator.channelsHash, value("SELECT value FROM Parameter WHERE field = 'channelsHash'"));
    }

    @Test
    public void eachChannelHasTheServerGuideAndTheHourlyThreadReloadsIt() throws Exception {
        reachActive();
        // The guide arrives in the background, so the test waits until every channel's cached
        // programme comes from the server's guide.
        runUntil(() -> activity.epgManager.channelsById.values().stream().allMatch(DataJobsTest::hasGuide));
        // The channel's name is the assertion's message, so a failure names the channel.
        for (Channel c : activity.epgManager.channelsById.values()) assertFalse(c.name, c.getCurrentProgram().isLive);
        // Channel 002 repeats three programmes in half-hour slots aligned to the clock.
        String[] titles = {"Desenhos da Manhã", "Auditório", "Série Policial"};
        // The slot index is the current time divided by 1_800_000 ms. For example, slot 5 starts
        // at 9_000_000 and shows titles[5 % 3], "Série Policial", and the next slot shows
        // titles[0].
        long slot = System.currentTimeMillis() / 1_800_000L;
        Channel ch = activity.epgManager.getChannelById(2);
        assertEquals(titles[(int) (slot % 3)], ch.getCurrentProgram().title);
        assertEquals(slot * 1_800_000L, ch.getCurrentProgram().startTime);
        assertEquals(titles[(int) ((slot + 1) % 3)], ch.getNextProgram().title);
        assertEquals((slot + 1) * 1_800_000L, ch.getNextProgram().startTime);

        // The refresh thread runs while ACTIVE; woken as at the hour, it loads every TV guide again.
        EpgManager epg = activity.epgManager;
        // The thread sits in an atomic reference, and that reference is also the monitor the
        // thread waits on.
        EpgManager.RefreshThread refresh = epg.refreshThread.get();
        assertTrue(refresh.isAlive());
        // Clearing the cached programme makes the reload observable: hasGuide stays false until
        // the guide has been loaded again.
        ch.cachedProgram.set(null);
        // notify() must be called while holding the same monitor, and it wakes the thread as the
        // end of its timed wait would.
        synchronized (epg.refreshThread) {
            epg.refreshThread.notify();
        }
        runUntil(() -> hasGuide(ch));
        assertEquals(titles[(int) (slot % 3)], ch.cachedProgram.get().title);

        // Leaving ACTIVE (the app goes to the background) ends it.
        controller.pause().stop();
        // The join is limited to 2 s, so a thread that keeps running fails the assertion instead
        // of hanging the test.
        refresh.join(2000);
        assertFalse(refresh.isAlive());
    }

    @Test
    public void channelsWatchedFiveSecondsBecomeRecentAndTheLastOneIsPlayedOnTheNextStart() throws Exception {
        reachActive();
        fullScreen();
        assertEquals(channel(1), media());
        press(KeyEvent.KEYCODE_DPAD_UP); // 001 was watched for less than 5 s
        assertEquals(channel(2), media());
        long since = System.currentTimeMillis();
        // The 5 s are counted by the clock. runUntil lets real time pass here, while the looper
        // keeps running.
        runUntil(() -> System.currentTimeMillis() - since >= 5000);
        press(KeyEvent.KEYCODE_DPAD_UP);
        // Up from 002 leads to 010, the next channel in the list.
        assertEquals(channel(10), media());
        runUntil(() -> !activity.epgManager.recentChannels.isEmpty());
        // Only 002 became recent and got watching time; 001 stayed at 0.
        assertEquals(Arrays.asList(channel(2)), new ArrayList<>(activity.epgManager.recentChannels));
        assertTrue(Long.parseLong(value("SELECT watchingTime FROM Channel WHERE id = 2")) > 0);
        assertEquals("0", value("SELECT watchingTime FROM Channel WHERE id = 1"));
        // The last channel is saved in the Parameter table as its number, "010", and written in
        // the background, hence the wait.
        runUntil(() -> "010".equals(value("SELECT value FROM Parameter WHERE field = 'lastChannel'")));

        restart();
        runUntil(() -> media() != null);
        // After the restart the saved channel plays first, and the recent list is read back as it
        // was.
        assertEquals(channel(10), media());
        assertEquals(Arrays.asList(channel(2)), new ArrayList<>(activity.epgManager.recentChannels));
    }

    @Test
    public void longPressInTheGuideMakesAChannelFavourite() throws Exception {
        reachActive();
        video().showEpg();
        // The guide's cells are built after it opens, so the test waits until channel 010 has one.
        runUntil(() -> cell(channel(10)) != null);
        // performLongClick returns true only when a listener took the long click.
        assertTrue(cell(channel(10)).performLongClick());
        runUntil(() -> !activity.epgManager.favoriteChannels.isEmpty());
        assertEquals(Arrays.asList(channel(10)), new ArrayList<>(activity.epgManager.favoriteChannels));
        assertEquals("1", value("SELECT isFavorite FROM Channel WHERE id = 10"));
        EpgFragment guide = guide();
        // With the FAVORITES category chosen, the guide's channel list holds only 010.
        guide.selectCategory("FAVORITES");
        assertEquals(Arrays.asList(channel(10)), guide.channelAdapter.channels);
    }

    @Test
    public void messagesAreFetchedCountedAndMarkedReadWhenOpened() throws Exception {
        // The id of the first message is kept to find it later, because the grid's order is not
        // assumed.
        String first = server.sendMessage("ana", "Aviso", "Manutenção amanhã");
        server.sendMessage("ana", "Novidade", "Novos canais");
        reachActive();
        // The unread count is set only after the messages have been fetched and stored.
        runUntil(() -> activity.messageLoader.unreadCount == 2);
        assertEquals("2", value("SELECT count(*) FROM Message WHERE `read` = 0"));
        fullScreen();
        press(KeyEvent.KEYCODE_DPAD_CENTER); // the channel banner, with the badge
        assertEquals(View.VISIBLE, video().newMessageBadge.getVisibility());
        // The badge shows the plural text with the count 2.
        assertEquals("2 novas mensagens", video().newMessageCount.getText().toString());

        video().newMessageBadge.performClick();
        GridView grid = video().menuPane.findViewById(R.id.messagesGrid);
        // Picks whichever grid position holds the first message.
        int position = ((Message) grid.getAdapter().getItem(0)).id.equals(first) ? 0 : 1;
        // performItemClick needs the item's view, which is built from the adapter for that
        // position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        // Opening the message marks it read both on the server and in the database, which leaves
        // one unread.
        runUntil(() -> activity.messageLoader.unreadCount == 1);
        assertTrue(server.isMessageRead(first));
        assertEquals("1", value("SELECT count(*) FROM Message WHERE `read` = 0"));
    }

    @Test
    public void oldSharedPreferencesMoveOnceIntoTheParameterTable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the old values exist before launch.
        context.getSharedPreferences("Setup", Context.MODE_PRIVATE).edit().putString("lastChannel", "020").commit();
        context.getSharedPreferences("ParentalControl", Context.MODE_PRIVATE).edit().putInt("maxUnblocked", 14).commit();
        reachActive();
        runUntil(() -> media() != null);
        // The moved lastChannel, "020", makes channel 20 play first.
        assertEquals(channel(20), media());
        assertEquals("14", value("SELECT value FROM Parameter WHERE category = 'ParentalControl' AND field = 'maxUnblocked'"));
        assertEquals("020", value("SELECT value FROM Parameter WHERE category = 'Setup' AND field = 'lastChannel'"));
        // Both old preference groups are emptied, so the move is done only once.
        for (String group : new String[] {"Setup", "ParentalControl"}) {
            assertTrue(context.getSharedPreferences(group, Context.MODE_PRIVATE).getAll().isEmpty());
        }
    }

    @Test
    public void reminderFromTheSynopsisIsStoredRemovedAndFiresAtItsTime() throws Exception {
        reachActive();
        fullScreen();
        VideoFragment video = video();
        Channel ch = channel(2);
        // Waits for the server's guide, so the programmes used below come from it and not from the
        // placeholder.
        runUntil(() -> hasGuide(ch));
        // The programme after the next one: it cannot begin while the test runs, even near a slot's end.
        Programme next = ch.getNextProgram().getNextProgramme();
        video.programNavigator.requestDetails(next);
        // The play button's tag says what a click does: "insert" while no reminder exists,
        // "delete" once one does.
        runUntil(() -> video.synopsisPane != null && "insert".equals(video.synopsisPane.findViewById(R.id.synopsisPlay).getTag()));
        View button = video.synopsisPane.findViewById(R.id.synopsisPlay);
        button.performClick();
        runUntil(() -> "delete".equals(button.getTag()));
        // The reminder row stores the programme's start time, in the same milliseconds as
        // Programme.startTime.
        assertEquals(String.valueOf(next.startTime), value("SELECT start FROM Reminder WHERE channelId = 2"));
        button.performClick();
        runUntil(() -> "insert".equals(button.getTag()));
        assertEquals("0", value("SELECT count(*) FROM Reminder"));

        // A reminder whose programme has begun fires: the reminder pane shows it and its row goes.
        Programme now = ch.getCurrentProgram();
        // The task runs on its own thread with the current programme, whose start has already
        // passed.
        new Thread(new ReminderAddTask(video.reminders, new PlaybackItem(now, now.startTime, now.endTime, 0, now.title,
                null, null, null, null, null, null, null, null, null, null))).start();
        runUntil(() -> video.reminderPane != null && video.reminderPane.getVisibility() == View.VISIBLE);
        ViewGroup list = video.reminderPane.findViewById(R.id.reminderContainer);
        assertEquals("Canal Clássico", ((TextView) list.getChildAt(0).findViewById(R.id.channelName)).getText().toString());
        // Once the reminder has fired, its row is deleted.
        assertEquals("0", value("SELECT count(*) FROM Reminder"));
    }

    /** The channel's programmes came from the server's guide (not the app's placeholder hour). */
    private static boolean hasGuide(Channel channel) {
        // A live programme is the app's placeholder, so only a non-live cached programme counts as
        // guide data.
        Programme programme = channel.cachedProgram.get();
        return programme != null && !programme.isLive;
    }

    /** The guide's channel cell showing the channel, or null. */
    private View cell(Channel channel) {
        // Scans the channel cells of every page the adapter has built; each cell's tag is a
        // ChannelTag holding its channel.
        for (EpgAdapter.EpgPageHolder page : guide().channelAdapter.pages.values()) {
            for (int i = 0; i < page.channelsContainer.getChildCount(); i++) {
                View cell = page.channelsContainer.getChildAt(i);
                if (channel.equals(((EpgAdapter.ChannelTag) cell.getTag()).channel)) return cell;
            }
        }
        return null;
    }

    private void press(int keyCode) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // idle() runs whatever the key posted to the main looper, without moving the looper's
        // clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enter on the small video opens it in full screen. */
    private void fullScreen() throws InterruptedException {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Waits both for the full-screen flag and for the video fragment to become active.
        runUntil(() -> activity.fullScreen.get() && video().active);
        assertTrue(activity.fullScreen.get());
    }

    /** Ends the activity and starts the app again from the launcher; the stored device reaches ACTIVE. */
    private void restart() throws InterruptedException {
        controller.pause().stop();
        // The activity is paused and stopped before it is destroyed, and one second of looper time
        // lets the shrink animation finish first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the video's shrink animation ends
        controller.destroy();
        launch();
        // The stored device reaches ACTIVE again without a login.
        runUntil(() -> activity.fragment != null && activity.getAuthState() == AuthState.ACTIVE);
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
    }

    private void sql(String statement) {
        // Writes straight through the open helper's writable database, bypassing the app's own
        // data classes.
        activity.database.getOpenHelper().getWritableDatabase().execSQL(statement);
    }

    private List<String> column(String query) {
        List<String> values = new ArrayList<>();
        // Try-with-resources closes the cursor; each row's first column is read as a string.
        try (Cursor c = activity.database.query(query, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    private String value(String query) {
        List<String> values = column(query);
        // Returns null when the query returns no rows.
        return values.isEmpty() ? null : values.get(0);
    }
}

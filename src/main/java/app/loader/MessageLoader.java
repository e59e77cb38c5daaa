/*
 * Keeps the user's messages in memory, read from the Room Message table newest first, along with a
 * count of unread ones. loadMessages replaces messages and unreadCount together, sets loaded and
 * then calls the activity's onMessagesUpdated. applyMessageLog runs a MessageActionTask inside one
 * database transaction and reports whether the task raised its flag. getMessageLogId reads the
 * stored log position from settings.
 */
package app.loader;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.db.dao.MessageDaoImpl;
import app.db.entity.Message;
import app.main.PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MessageLoader {
    public final PlayerActivity app;
    public final SettingsStore store;
    public List<Message> messages = new ArrayList<>();
    public int unreadCount;
    public boolean loaded = false;

    public MessageLoader(PlayerActivity app ) {
        this.app = app;
        store = app.settings;
    }

    public final int getMessageLogId() {
        // The value is stored as text under group "MessageLoader", key "messageLogId". A missing
        // value gives 0, and a non-numeric one throws NumberFormatException.
        String value = store.getOrCreateSetting( "MessageLoader", "messageLogId" ).value;

        return value != null ? Integer.parseInt( value ) : 0;
    }

    public final boolean applyMessageLog( JSONObject json ) {
        // The task sets this flag. runInTransaction returns only after the transaction has run, so
        // reading the flag afterwards sees the task's result.
        AtomicBoolean insertFlag = new AtomicBoolean( false );
        app.database.runInTransaction( new MessageActionTask( this, json, insertFlag ) );
        return insertFlag.get();
    }

    public final void loadMessages() {
        MessageDaoImpl dao = (MessageDaoImpl) app.database.messageDao();
        dao.getClass();
        int unread = 0;

        // The query has no bind arguments. acquire borrows a query object from Room's pool, and it
        // must be paired with release, which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire( "SELECT * FROM `Message` ORDER BY `sent` DESC", 0 );
        dao.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query( dao.database, query, false, null );
        ArrayList<Message> rows;
        try {
            // A missing column throws IllegalArgumentException, and the finally block still closes
            // the cursor and releases the query.
            int idIndex = CursorUtil.getColumnIndexOrThrow( cursor, "id" );
            int titleIndex = CursorUtil.getColumnIndexOrThrow( cursor, "title" );
            int contentIndex = CursorUtil.getColumnIndexOrThrow( cursor, "content" );
            int sentIndex = CursorUtil.getColumnIndexOrThrow( cursor, "sent" );
            int readIndex = CursorUtil.getColumnIndexOrThrow( cursor, "read" );
            rows = new ArrayList<>( cursor.getCount() );
            while ( cursor.moveToNext() ) {
                String id = cursor.getString( idIndex );
                String title = cursor.getString( titleIndex );
                String content = cursor.getString( contentIndex );
                long sent = cursor.getLong( sentIndex );
                long read = cursor.getLong( readIndex );
                rows.add( new Message( id, title, content, sent, read ) );
            }
        } finally {
            cursor.close();
            query.release();
        }

        // Counts entries whose readTime is 0 as unread.
        for ( Message message : rows ) if ( message.readTime == 0 ) unread++;

        // The fields are assigned only after the whole read succeeded, so an exception above keeps
        // the previous list and count.
        messages = rows;
        unreadCount = unread;
        loaded = true;
        app.onMessagesUpdated();
    }

}

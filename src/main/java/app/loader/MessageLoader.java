package app.loader;

import android.database.Cursor;

import app.db.dao.MessageDaoImpl;
import app.db.entity.ProgramInfo;
import app.main.PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Holds messages from the Message table, newest sent first, with the count of unread ones.
 */
public class MessageLoader {
    public final PlayerActivity app;
    public final SettingsStore store;
    public List<ProgramInfo> messages = new ArrayList<>();
    public int unreadCount;
    public boolean loaded = false;

    public MessageLoader(PlayerActivity app ) {
        this.app = app;
        store = app.settings2;
    }

    public final int getMessageLogId() {
        // The setting is stored as text. A null value gives 0, and non-numeric text throws
        // NumberFormatException.
        String value = store.getOrCreateSetting( "MessageLoader", "messageLogId" ).value;

        return value != null ? Integer.parseInt( value ) : 0;
    }

    /**
     * Runs the task inside one database transaction. The result is false unless the task sets the
     * flag.
     */
    public final boolean insertMessage( JSONObject json ) {
        AtomicBoolean insertFlag = new AtomicBoolean( false );
        app.database.runInTransaction( new MessageActionTask( this, json, insertFlag ) );
        return insertFlag.get();
    }

    public final void loadMessages() {
        MessageDaoImpl dao = (MessageDaoImpl) app.database.messageDao();
        dao.getClass();
        int unread = 0;

        // Rows come back newest first by sent.
        d.o.i query = d.o.i.c( "SELECT * FROM `Message` ORDER BY `sent` DESC", 0 );
        dao.db.b();
        Cursor cursor = d.o.m.b.a( dao.db, query, false, null );
        ArrayList<ProgramInfo> msgs;
        try {
            // Column indices are looked up by name once, before iterating.
            int idIndex = d.f.b.g_2.v( cursor, "id" );
            int titleIndex = d.f.b.g_2.v( cursor, "title" );
            int contentIndex = d.f.b.g_2.v( cursor, "content" );
            int sentIndex = d.f.b.g_2.v( cursor, "sent" );
            int readIndex = d.f.b.g_2.v( cursor, "read" );
            msgs = new ArrayList<>( cursor.getCount() );
            while ( cursor.moveToNext() ) {
                String id = cursor.getString( idIndex );
                String title = cursor.getString( titleIndex );
                String content = cursor.getString( contentIndex );
                long sent = cursor.getLong( sentIndex );
                long read = cursor.getLong( readIndex );
                msgs.add( new ProgramInfo( id, title, content, sent, read ) );
            }
        } finally {
            // Closes the cursor and releases the query even if reading a row throws.
            cursor.close();
            query.f();
        }

        // Counts entries whose endTime is 0 as unread.
        for ( ProgramInfo dto : msgs ) if ( dto.endTime == 0 ) unread++;

        // The list and count are replaced only after a full read, so a failed read keeps the
        // previous values and loaded unchanged.
        messages = msgs;
        unreadCount = unread;
        loaded = true;
        app.showError();
    }

}

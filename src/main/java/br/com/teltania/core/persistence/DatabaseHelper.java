package br.com.teltania.core.persistence;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.db.dao.ChannelDao;
import app.db.dao.ChannelDaoImpl;
import app.db.dao.GenreDao;
import app.db.dao.GenreDaoImpl;
import app.db.dao.MessageDao;
import app.db.dao.ParameterDao;
import app.db.dao.ReminderDao;
import app.db.dao.ReminderDaoImpl;

/**
 * The app's local database: the Channel, ChannelGenre, Message, Reminder and Parameter tables.
 * DatabaseHelper_Impl, which Room's builder loads by name, creates them and holds one DAO of each.
 */
public abstract class DatabaseHelper extends RoomDatabase {

    public static DatabaseHelper createDatabase(Context context) {
        return Room.databaseBuilder(context.getApplicationContext(), DatabaseHelper.class, "database.db").build();
    }

    public abstract ChannelDao channelDao();

    public abstract GenreDao channelGenreDao();

    public abstract MessageDao messageDao();

    public abstract ReminderDao reminderDao();

    public abstract ParameterDao parameterDao();

    public ChannelDaoImpl getChannelDao() {
        return (ChannelDaoImpl) channelDao();
    }

    public GenreDaoImpl getGenreDao() {
        return (GenreDaoImpl) channelGenreDao();
    }

    public ParameterDao getParameterDao() {
        return parameterDao();
    }

    public ReminderDaoImpl getReminderDao() {
        return (ReminderDaoImpl) reminderDao();
    }
}

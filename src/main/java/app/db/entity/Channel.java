/*
 * Holds one channel's guide-list fields and acts as a Playable item, keeping a current programme
 * that is advanced only when read. getAgeRating, getCurrentProgram and getNextProgram each lock
 * cachedProgram and call refreshProgram first, so they see a programme that has not yet ended, or
 * an hour-long placeholder when none is cached. Equality rests on id alone.
 */
package app.db.entity;

import app.crypto.RemoteConfig;
import app.model.Programme;
import app.playback.MediaTypes;
import app.playback.Playable;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unused")
public class Channel implements Playable {
    /**
     * The only field compared by equals; ChannelLoader sends it as channelId.
     */
    public int     id;
    public String  number;
    public String  name;
    public String  genre;
    public String  type;
    public String  classification;
    public String  iconId;
    public String  epgHash;
    public boolean hasCatchUp;
    public boolean hasStartOver;
    public boolean isFavorite;
    public long    tunedAt;
    public String  iconUrl;
    public long    watchingTime;

    public       Channel                    previous, next;
    /**
     * Also serves as the lock for every programme read; refreshProgram takes the same monitor
     * again, which Java allows because monitors are reentrant.
     */
    public final AtomicReference<Programme> cachedProgram = new AtomicReference<>();

    @Override
    public boolean isSeekable() {
        return MediaTypes.isSeekable(this);
    }

    @Override
    public boolean isRadio() {
        return "RADIO".equals(type);
    }

    @Override
    public boolean isAdult() {
        return "ADULT".equals(classification);
    }

    @Override
    public int getAgeRating() {
        synchronized (cachedProgram) {
            refreshProgram();
            // Both get() calls run under the lock, so they read the same programme.
            return cachedProgram.get() != null ? cachedProgram.get().ageRating : 0;
        }
    }

    public Programme getCurrentProgram() {
        synchronized (cachedProgram) {
            refreshProgram();
            return cachedProgram.get();
        }
    }

    /**
     * Any change, including to or from null, stores the new icon id and rebuilds iconUrl. Setting
     * the value already held leaves both fields as they are.
     */
    public void setIconId(String iconId) {
        if (this.iconId != null && !this.iconId.equals(iconId)
                || this.iconId == null && iconId != null) {

            this.iconId = iconId;
            iconUrl       = RemoteConfig.getStreamPath() + RemoteConfig.getConfigString(27) + "/" + iconId;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Channels are equal when their ids match. All other fields are ignored.
        return this == o || o instanceof Channel && ((Channel) o).id == id;
    }

    public Programme getNextProgram() {
        synchronized (cachedProgram) {
            refreshProgram();
            return cachedProgram.get() != null ? cachedProgram.get().getNextProgramme() : null;
        }
    }

    public final void refreshProgram() {
        synchronized (cachedProgram) {
            // Walks along getNextProgramme while the cached programme has ended; one ending
            // exactly now counts as ended, since the test is <=. Example: a cached 09:00–10:00
            // programme read at 10:30, with next 10:00–11:00, moves once and stops.
            while (cachedProgram.get() != null && cachedProgram.get().endTime <= System.currentTimeMillis()) {
                cachedProgram.set(cachedProgram.get().getNextProgramme());
            }

            if (cachedProgram.get() == null) {
                // Without guide data, fill the current hour with a placeholder programme.
                Calendar calendar = Calendar.getInstance();

                // Truncates the current time to the hour, so at 14:37 the placeholder starts at
                // 14:00.
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // The clone keeps the start intact while the copy moves on an hour, ending the
                // example placeholder at 15:00.
                Calendar end = (Calendar) calendar.clone();
                end.add(Calendar.HOUR, 1);

                cachedProgram.set(new Programme(this, calendar.getTimeInMillis(),
                        end.getTimeInMillis(), "Programação " + name, "", "L", true));
            }
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "[%d,%s,%s,%s,%s,%s,%s,%s]", id, number, name, String.format("[%s,%s,%s]", genre, type, classification), iconId, hasCatchUp, hasStartOver, epgHash);
    }
}

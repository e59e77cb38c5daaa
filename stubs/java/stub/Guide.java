/*
 * Part of the stand-in of the app's server (see StandInServer): its channels, read from the data
 * file stubs/channels.txt, and their programme guide, computed around the current time. Each
 * channel repeats its list of programmes in slots of a fixed length, aligned to the clock.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Guide {
    static final long DAY = 86_400_000L;

    static final class Channel {
        final String line;
        final int id, startNumber, slotMinutes;
        final String number, name, genre, type, classification;
        final boolean catchUp, startOver;
        final String[] titles, ratings;
        boolean available = true;

        Channel(String line) {
            this.line = line;
            String[] f = line.split("\\|");
            id = Integer.parseInt(f[0].trim());
            number = f[1].trim();
            name = f[2].trim();
            genre = f[3].trim();
            startNumber = Integer.parseInt(f[4].trim());
            type = f[5].trim();
            classification = f[6].trim();
            catchUp = Boolean.parseBoolean(f[7].trim());
            startOver = Boolean.parseBoolean(f[8].trim());
            slotMinutes = Integer.parseInt(f[9].trim());
            String[] programmes = f[10].split(";");
            titles = new String[programmes.length];
            ratings = new String[programmes.length];
            for (int i = 0; i < programmes.length; i++) {
                String[] p = programmes[i].split("/");
                titles[i] = p[0].trim();
                ratings[i] = p[1].trim();
            }
        }

        String iconId() { return "ch" + id; }

        int toneHz() { return 300 + 10 * (id % 50); }
    }

    static final class Programme {
        final Channel channel;
        final long start, end;
        final String title, rating;

        Programme(Channel channel, long start, long end, String title, String rating) {
            this.channel = channel;
            this.start = start;
            this.end = end;
            this.title = title;
            this.rating = rating;
        }

        /** The id under which the programme is kept as a recording. */
        String recordingId() { return channel.id + "-" + start; }
    }

    final Map<Integer, Channel> channels = new LinkedHashMap<>();

    Guide(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                Channel c = new Channel(line);
                channels.put(c.id, c);
            }
        }
    }

    /** The programme on channel c at time t (ms). */
    Programme at(Channel c, long t) {
        long slot = c.slotMinutes * 60_000L;
        long index = Math.floorDiv(t, slot);
        int i = (int) Math.floorMod(index, (long) c.titles.length);
        return new Programme(c, index * slot, (index + 1) * slot, c.titles[i], c.ratings[i]);
    }

    /** The guide of channel c: from the start of yesterday to the end of tomorrow (UTC days). */
    List<Programme> window(Channel c, long now) {
        List<Programme> list = new ArrayList<>();
        long from = Math.floorDiv(now, DAY) * DAY - DAY;
        for (Programme p = at(c, from); p.start < from + 3 * DAY; p = at(c, p.end)) list.add(p);
        return list;
    }

    /** Changes whenever the channel's guide does: with its line in the data file and the day. */
    static String epgHash(Channel c, long now) {
        return StandInServer.sha1(c.line + "|" + Math.floorDiv(now, DAY));
    }
}

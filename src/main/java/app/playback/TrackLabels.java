package app.playback;

import f.c.a.a.b2;
import f.c.a.a.q2.s0;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class TrackLabels {

    /**
     * Lookup is case-sensitive, so "EN" is not found. Both two- and three-letter codes map to the
     * same name.
     */
    public static final TreeMap<String, String> LANGUAGE_NAMES = new TreeMap<>();

    static {
        LANGUAGE_NAMES.put("leg", "subtitled");
        LANGUAGE_NAMES.put("dub", "dubbed");
        LANGUAGE_NAMES.put("des", "description");
        LANGUAGE_NAMES.put("por", "portuguese");
        LANGUAGE_NAMES.put("pt", "portuguese");
        LANGUAGE_NAMES.put("eng", "english");
        LANGUAGE_NAMES.put("en", "english");
        LANGUAGE_NAMES.put("es", "spanish");
        LANGUAGE_NAMES.put("spa", "spanish");
        LANGUAGE_NAMES.put("fr", "french");
    }

    public enum SelectionMode {
        AUTOMATIC,
        MAXIMUM,
        MINIMUM
    }

    /**
     * id is not set by the constructor, and lookups match on id, so it must be assigned first. An
     * unassigned id stays 0 and matches a lookup for 0.
     */
    public class Track {
        public final TrackGroup group;
        public final int index;
        public final String language;
        public final int name;
        public final int bitrate;
        public int id;

        public Track(TrackGroup group, int index, String language, int bitrate, int name) {
            this.group = group;
            this.index = index;
            this.language = language;
            this.bitrate = bitrate;
            this.name = name;
        }
    }

    public class TrackGroup {
        public final int groupIndex;
        public final ArrayList<Track> tracks;

        public TrackGroup(int groupIndex, int length) {
            this.groupIndex = groupIndex;
            this.tracks = new ArrayList<>(length);
        }

        public void addTrack(int index, String language, int bitrate, int name) {
            tracks.add(new Track(this, index, language, bitrate, name));
        }
    }

    public class RendererTracks {
        public final int rendererIndex;
        public final s0 trackGroups;
        public final ArrayList<TrackGroup> groups;
        public int selectedIndex;

        /**
         * trackGroups.c is only the initial capacity; groups starts empty.
         */
        public RendererTracks(int rendererIndex, s0 trackGroups) {
            this.rendererIndex = rendererIndex;
            this.trackGroups = trackGroups;
            this.groups = new ArrayList<>(trackGroups.c);
        }

        // overrides the renderer with its lowest or highest bitrate track, or clears the override
        public void applySelection(SelectionMode adaptivePreference) {
            // Starts from the current parameters, so overrides on other renderers are kept. On
            // equal bitrates the first track found wins. No tracks clears the override, the same
            // as AUTOMATIC.
            f.c.a.a.s2.f_2.d_2 parameters = trackSelector.e.get();
            f.c.a.a.s2.f_2.e_2 parametersBuilder =
                new f.c.a.a.s2.f_2.e_2(parameters, null);
            if (!SelectionMode.AUTOMATIC.equals(adaptivePreference)) {
                Track selected = null;
                for (TrackGroup group : groups) {
                    for (Track track : group.tracks) {
                        if (selected == null
                                || (SelectionMode.MINIMUM.equals(adaptivePreference) && track.bitrate < selected.bitrate)
                                || (SelectionMode.MAXIMUM.equals(adaptivePreference) && track.bitrate > selected.bitrate)) {
                            selected = track;
                        }
                    }
                }
                if (selected != null) {
                    parametersBuilder.f(rendererIndex, trackGroups,
                        new f.c.a.a.s2.f_2.f_3(selected.group.groupIndex, selected.index));
                } else {
                    parametersBuilder.c(rendererIndex);
                }
            } else {
                parametersBuilder.c(rendererIndex);
            }
            trackSelector.h(parametersBuilder.b());
        }

        /**
         * An id that matches no track, such as -1, clears this renderer's override. If several
         * tracks share the id, the last one found is used.
         */
        public void selectTrack(int trackId) {
            f.c.a.a.s2.f_2.d_2 parameters = trackSelector.e.get();
            f.c.a.a.s2.f_2.e_2 parametersBuilder =
                new f.c.a.a.s2.f_2.e_2(parameters, null);
            f.c.a.a.s2.f_2.f_3 selected = null;
            for (TrackGroup group : groups) {
                for (Track track : group.tracks) {
                    if (track.id == trackId) {
                        selected = new f.c.a.a.s2.f_2.f_3(group.groupIndex, track.index);
                        continue;
                    }
                }
            }
            if (selected == null) {
                parametersBuilder.e(rendererIndex, true);
                parametersBuilder.c(rendererIndex);
            }
            else {
                parametersBuilder.e(rendererIndex, false);
                parametersBuilder.f(rendererIndex, trackGroups, selected);
            }
            trackSelector.h(parametersBuilder.b());
        }
    }

    public Playable media;
    public final b2 player;
    public final f.c.a.a.s2.f_2 trackSelector;

    public ArrayList<RendererTracks> audioGroups = new ArrayList<>();
    public ArrayList<RendererTracks> subtitleGroups = new ArrayList<>();
    public ArrayList<RendererTracks> videoGroups = new ArrayList<>();

    public final Map<String, Integer> audioCounts = new LinkedHashMap<>();
    public final Map<String, Integer> subtitleCounts = new LinkedHashMap<>();
    public final Map<String, Integer> videoCounts = new LinkedHashMap<>();

    public int audioTrackCount = 0;
    public int subtitleTrackCount = 0;
    public int audioIndex = -1;
    public int subtitleIndex = -1;

    public TrackLabels(b2 player, f.c.a.a.s2.f_2 trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    /**
     * When several audio tracks share a known language, the number is appended: "portuguese 2" for
     * name 2. An unknown language falls back to "track N" with N = audioIndex + 1, or null when
     * there are no audio tracks.
     */
    public String getAudioLabel() {
        Track track = findTrack(audioGroups, audioIndex);
        if (track != null && LANGUAGE_NAMES.containsKey(track.language)) {
            Integer count = audioCounts.get(track.language);
            if (count != null && count > 1) {
                return LANGUAGE_NAMES.get(track.language) + " " + track.name;
            }
            return LANGUAGE_NAMES.get(track.language);
        }
        return audioTrackCount > 0
            ? "track " + (audioIndex + 1)
            : null;
    }


    /**
     * track.language must not be null here. "CC" tracks always show the code and number. The
     * "track N" fallback also needs subtitleIndex >= 0.
     */
    public String getSubtitleLabel() {
        Track track = findTrack(subtitleGroups, subtitleIndex);
        if (track != null) {
            if (track.language.equals("CC")) {
                return track.language + " " + track.name;
            }
            if (LANGUAGE_NAMES.containsKey(track.language)) {
                Integer count = subtitleCounts.get(track.language);
                if (count != null && count > 1) {
                    return LANGUAGE_NAMES.get(track.language) + " " + track.name;
                }
                return LANGUAGE_NAMES.get(track.language);
            }
        }
        return subtitleIndex >= 0 && subtitleTrackCount > 0 ? "track " + (subtitleIndex + 1) : null;
    }

    /**
     * Matches on id, not on list position, and returns the first match. A null list or no match
     * returns null.
     */
    public final Track findTrack(ArrayList<RendererTracks> renderers, int trackIndex) {
        if (renderers != null) {
            for (RendererTracks renderer : renderers) {
                for (TrackGroup group : renderer.groups) {
                    for (Track track : group.tracks) {
                        if (track.id == trackIndex) {
                            return track;
                        }
                    }
                }
            }
        }
        return null;
    }
}

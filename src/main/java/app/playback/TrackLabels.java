/*
 * Indexes the player's audio, text and video tracks from the track selector's mapped info, then
 * turns chosen track ids into display labels and selector overrides. fill rebuilds the renderer,
 * group and track lists and the per-language counts, and must run before any lookup, because track
 * ids exist only after it. getAudioLabel and getSubtitleLabel look up audioIndex and subtitleIndex
 * through findTrack. RendererTracks.selectTrack and applySelection write into the shared
 * DefaultTrackSelector by rebuilding its current parameters.
 */
package app.playback;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class TrackLabels {

    /**
     * Keys are track language codes plus "leg", "dub" and "des"; values are label words that
     * PlayerController.translateLabel later localizes.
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

    /**
     * AUTOMATIC clears any override so adaptive selection chooses, while MAXIMUM and MINIMUM pin
     * the highest or lowest bitrate track.
     */
    public enum SelectionMode {
        AUTOMATIC,
        MAXIMUM,
        MINIMUM
    }

    /**
     * id is not set by the constructor; fill numbers the tracks of one type from 0, and lookups
     * match on id.
     */
    public class Track {
        public final TrackGroup group;
        /**
         * Position within its group; with the group's groupIndex it forms the selection override.
         * number is the track's ordinal among tracks of the same language.
         */
        public final int index;
        public final String language;
        public final int number;
        public final int bitrate;
        public int id;

        public Track(TrackGroup group, int index, String language, int bitrate, int number) {
            this.group = group;
            this.index = index;
            this.language = language;
            this.bitrate = bitrate;
            this.number = number;
        }
    }

    public class TrackGroup {
        /**
         * Position of this group in the renderer's TrackGroupArray.
         */
        public final int groupIndex;
        public final ArrayList<Track> tracks;

        public TrackGroup(int groupIndex, int length) {
            this.groupIndex = groupIndex;
            this.tracks = new ArrayList<>(length);
        }

        public void addTrack(int index, String language, int bitrate, int number) {
            tracks.add(new Track(this, index, language, bitrate, number));
        }
    }

    public class RendererTracks {
        public final int rendererIndex;
        public final TrackGroupArray trackGroups;
        public final ArrayList<TrackGroup> groups;
        public int selectedIndex;

        /**
         * trackGroups.length is only the initial capacity; groups starts empty.
         */
        public RendererTracks(int rendererIndex, TrackGroupArray trackGroups) {
            this.rendererIndex = rendererIndex;
            this.trackGroups = trackGroups;
            this.groups = new ArrayList<>(trackGroups.length);
        }

        // overrides the renderer with its lowest or highest bitrate track, or clears the override
        public void applySelection(SelectionMode adaptivePreference) {
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            DefaultTrackSelector.ParametersBuilder parametersBuilder =
                parameters.buildUpon();
            if (!SelectionMode.AUTOMATIC.equals(adaptivePreference)) {
                Track selected = null;
                for (TrackGroup group : groups) {
                    for (Track track : group.tracks) {
                        // The first track seeds the choice and ties keep the earlier one. Bitrates
                        // 800000, 2500000 and 5000000 give 800000 for MINIMUM and 5000000 for
                        // MAXIMUM; an unknown bitrate is -1 and so counts as lowest.
                        if (selected == null
                                || (SelectionMode.MINIMUM.equals(adaptivePreference) && track.bitrate < selected.bitrate)
                                || (SelectionMode.MAXIMUM.equals(adaptivePreference) && track.bitrate > selected.bitrate)) {
                            selected = track;
                        }
                    }
                }
                if (selected != null) {
                    parametersBuilder.setSelectionOverride(rendererIndex, trackGroups,
                        new DefaultTrackSelector.SelectionOverride(selected.group.groupIndex, selected.index));
                } else {
                    // A renderer with no tracks gets its override cleared.
                    parametersBuilder.clearSelectionOverrides(rendererIndex);
                }
            } else {
                parametersBuilder.clearSelectionOverrides(rendererIndex);
            }
            // Built from the selector's current parameters, so overrides set for other renderers
            // survive.
            trackSelector.setParameters(parametersBuilder.build());
        }

        public void selectTrack(int trackId) {
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            DefaultTrackSelector.ParametersBuilder parametersBuilder =
                parameters.buildUpon();
            DefaultTrackSelector.SelectionOverride selected = null;
            for (TrackGroup group : groups) {
                for (Track track : group.tracks) {
                    // Ids run over all renderers of one type, so when the caller applies one id to
                    // every audio renderer, only the renderer holding it stays enabled.
                    if (track.id == trackId) {
                        selected = new DefaultTrackSelector.SelectionOverride(group.groupIndex, track.index);
                        continue;
                    }
                }
            }
            // An id no track carries, such as -1, turns the whole renderer off.
            if (selected == null) {
                parametersBuilder.setRendererDisabled(rendererIndex, true);
                parametersBuilder.clearSelectionOverrides(rendererIndex);
            }
            else {
                parametersBuilder.setRendererDisabled(rendererIndex, false);
                parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, selected);
            }
            trackSelector.setParameters(parametersBuilder.build());
        }
    }

    public Playable media;
    public final SimpleExoPlayer player;
    public final DefaultTrackSelector trackSelector;

    /**
     * fill replaces these lists rather than clearing them, so a list obtained before fill keeps
     * the old tracks.
     */
    public ArrayList<RendererTracks> audioGroups = new ArrayList<>();
    public ArrayList<RendererTracks> subtitleGroups = new ArrayList<>();
    public ArrayList<RendererTracks> videoGroups = new ArrayList<>();

    /**
     * Counts are keyed by language, and tracks without a language share the null key.
     */
    public final Map<String, Integer> audioCounts = new LinkedHashMap<>();
    public final Map<String, Integer> subtitleCounts = new LinkedHashMap<>();
    public final Map<String, Integer> videoCounts = new LinkedHashMap<>();

    public int audioTrackCount = 0;
    public int subtitleTrackCount = 0;
    /**
     * Ids of the chosen tracks, -1 for none; PlayerController sets them and the label getters read
     * them.
     */
    public int audioIndex = -1;
    public int subtitleIndex = -1;

    public TrackLabels(SimpleExoPlayer player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    /**
     * Rebuilds the lists from the renderers' track groups: one RendererTracks per audio, text and
     * video renderer. Ids run from 0 over all renderers of one type; number counts the tracks of
     * one language from 1.
     */
    public void fill(MappingTrackSelector.MappedTrackInfo info) {
        audioGroups = new ArrayList<>();
        subtitleGroups = new ArrayList<>();
        videoGroups = new ArrayList<>();
        audioCounts.clear();
        subtitleCounts.clear();
        videoCounts.clear();
        audioTrackCount = 0;
        subtitleTrackCount = 0;
        int videoTrackCount = 0;
        for (int r = 0; r < info.getRendererCount(); r++) {
            int type = info.getRendererType(r);
            ArrayList<RendererTracks> renderers = type == C.TRACK_TYPE_AUDIO ? audioGroups
                : type == C.TRACK_TYPE_TEXT ? subtitleGroups
                : type == C.TRACK_TYPE_VIDEO ? videoGroups : null;
            // Other renderer types, such as metadata, are not listed.
            if (renderers == null) {
                continue;
            }
            Map<String, Integer> counts = type == C.TRACK_TYPE_AUDIO ? audioCounts
                : type == C.TRACK_TYPE_TEXT ? subtitleCounts : videoCounts;
            RendererTracks renderer = new RendererTracks(r, info.getTrackGroups(r));
            for (int g = 0; g < renderer.trackGroups.length; g++) {
                com.google.android.exoplayer2.source.TrackGroup trackGroup = renderer.trackGroups.get(g);
                TrackGroup group = new TrackGroup(g, trackGroup.length);
                for (int t = 0; t < trackGroup.length; t++) {
                    Format format = trackGroup.getFormat(t);
                    Integer count = counts.get(format.language);
                    // Two "por" audio tracks and one "eng" give numbers 1 and 2 for "por" and 1
                    // for "eng", leaving a "por" count of 2.
                    count = count != null ? count + 1 : 1;
                    counts.put(format.language, count);
                    group.addTrack(t, format.language, format.bitrate, count);
                    // An audio renderer with two tracks followed by another with one gives ids 0,
                    // 1 and 2.
                    group.tracks.get(t).id = type == C.TRACK_TYPE_AUDIO ? audioTrackCount++
                        : type == C.TRACK_TYPE_TEXT ? subtitleTrackCount++ : videoTrackCount++;
                }
                renderer.groups.add(group);
            }
            renderers.add(renderer);
        }
    }

    /**
     * When several audio tracks share a known language, the number is appended: "portuguese 2" for
     * number 2. An unknown language falls back to "track N" with N = audioIndex + 1, or null when
     * there are no audio tracks.
     */
    public String getAudioLabel() {
        Track track = findTrack(audioGroups, audioIndex);
        if (track != null && track.language != null && LANGUAGE_NAMES.containsKey(track.language)) {
            Integer count = audioCounts.get(track.language);
            if (count != null && count > 1) {
                return LANGUAGE_NAMES.get(track.language) + " " + track.number;
            }
            return LANGUAGE_NAMES.get(track.language);
        }
        // With tracks present but audioIndex still -1 this yields "track 0".
        return audioTrackCount > 0
            ? "track " + (audioIndex + 1)
            : null;
    }


    /**
     * "CC" tracks always show the code and number. The "track N" fallback also needs
     * subtitleIndex >= 0.
     */
    public String getSubtitleLabel() {
        Track track = findTrack(subtitleGroups, subtitleIndex);
        if (track != null) {
            // Two CC tracks show as "CC 1" and "CC 2"; a single one still shows as "CC 1".
            if ("CC".equals(track.language)) {
                return track.language + " " + track.number;
            }
            if (track.language != null && LANGUAGE_NAMES.containsKey(track.language)) {
                Integer count = subtitleCounts.get(track.language);
                if (count != null && count > 1) {
                    return LANGUAGE_NAMES.get(track.language) + " " + track.number;
                }
                return LANGUAGE_NAMES.get(track.language);
            }
        }
        // A subtitleIndex of 2 on an unknown language gives "track 3".
        return subtitleIndex >= 0 && subtitleTrackCount > 0 ? "track " + (subtitleIndex + 1) : null;
    }

    /**
     * Returns the first track whose id matches; a null list or an unknown id, including -1, gives
     * null.
     */
    public final Track findTrack(ArrayList<RendererTracks> renderers, int trackId) {
        if (renderers != null) {
            for (RendererTracks renderer : renderers) {
                for (TrackGroup group : renderer.groups) {
                    for (Track track : group.tracks) {
                        if (track.id == trackId) {
                            return track;
                        }
                    }
                }
            }
        }
        return null;
    }
}

/*
 * Saves the menu's choices and applies them to playback. The video mode and the original-audio and
 * subtitle options go into the Setup settings. The adult-block box and the highest selected age go
 * into the ParentalControl settings, and then the channel pager is refreshed. If the player
 * controller has a host, it picks the audio track whose language fits the preference, turns the
 * first subtitle on or off, and applies the video mode to every video group. It ends by refreshing
 * playback and hiding the menu.
 */
package app.home.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.main.PlayerFragment;
import app.playback.ParentalControl;
import app.playback.PlayerController;
import app.playback.TrackLabels;

import br.com.teltania.iptv.rapid.R;

import java.util.Iterator;

public final class MenuOkClickListener implements View.OnClickListener {

    public final VideoFragment owner;

    public MenuOkClickListener(final VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        final TrackLabels.SelectionMode videoOption;
        RadioButton checkedRadio;
        checkedRadio = this.owner.menuPane.findViewById(R.id.menuOptionVideoMaximum);
        // Maximum is checked before minimum. With neither checked the mode is AUTOMATIC, and the
        // stored value is the enum's name.
        if (checkedRadio.isChecked()) {
            videoOption = TrackLabels.SelectionMode.MAXIMUM;
        } else {
            checkedRadio = this.owner.menuPane.findViewById(R.id.menuOptionVideoMinimum);
            if (checkedRadio.isChecked()) {
                videoOption = TrackLabels.SelectionMode.MINIMUM;
            } else {
                videoOption = TrackLabels.SelectionMode.AUTOMATIC;
            }
        }

        final CheckBox checkBox;
        checkedRadio = this.owner.menuPane.findViewById(R.id.menuOptionAudioOriginal);
        final boolean originalAudio = checkedRadio.isChecked();
        checkedRadio = this.owner.menuPane.findViewById(R.id.menuOptionSubtitleActive);
        final boolean subtitleActive = checkedRadio.isChecked();

        this.owner.settings.setBooleanValue("Setup", "originalAudio", originalAudio);
        this.owner.settings.setBooleanValue("Setup", "subtitleActive", subtitleActive);
        this.owner.settings.setValue("Setup", "videoPreference", videoOption.name());

        checkBox = this.owner.menuPane.findViewById(R.id.menuOptionParentalControlBlockedAdultChannels);
        final boolean adultBlocked = checkBox.isChecked();
        int maxUnblocked = 0;
        // Ages are tested from 18 down, so the highest selected button wins, and with none
        // selected maxUnblocked stays 0.
        if (this.owner.menuPane.findViewById(R.id.unblockAge18).isSelected()) {
            maxUnblocked = 18;
        } else if (this.owner.menuPane.findViewById(R.id.unblockAge16).isSelected()) {
            maxUnblocked = 16;
        } else if (this.owner.menuPane.findViewById(R.id.unblockAge14).isSelected()) {
            maxUnblocked = 14;
        } else if (this.owner.menuPane.findViewById(R.id.unblockAge12).isSelected()) {
            maxUnblocked = 12;
        } else if (this.owner.menuPane.findViewById(R.id.unblockAge10).isSelected()) {
            maxUnblocked = 10;
        }

        final ParentalControl parentalControl = this.owner.activity.parentalControl;
        // Only a value that actually changes is written.
        if (maxUnblocked != parentalControl.getMaxUnblocked()) {
            // The age is stored as a string, for example "16".
            parentalControl.parentalSettings.setValue("ParentalControl", "maxUnblocked", Integer.toString(maxUnblocked));
        }
        if (adultBlocked != parentalControl.isAdultBlocked()) {
            parentalControl.parentalSettings.setBooleanValue("ParentalControl", "blockAdultChannels", adultBlocked);
        }
        this.owner.channelPagerAdapter.refresh();

        // Pick the default audio and subtitle tracks and the video mode from the saved preferences
        final PlayerController controller = (PlayerController) this.owner.playerController;
        final PlayerFragment player = controller.host;
        if (player != null) {
            final TrackLabels tracks = controller.trackLabels;
            final boolean preferOriginal = player.isOriginalAudioEnabled();
            final boolean showSubtitles = controller.host.isSubtitleEnabled();
            final TrackLabels.SelectionMode videoMode = controller.host.getVideoPreference();
            // matches() needs the whole language string to fit, ignoring case. With original audio
            // "EN" or "eng" passes but "english" does not; otherwise "pt" or "por" is looked for.
            final String languagePattern = preferOriginal ? "(?i)eng|en" : "(?i)por|pt";
            int audioIndex = -1;
            for (final TrackLabels.RendererTracks group : tracks.audioGroups) {
                final Iterator<TrackLabels.TrackGroup> iterator = group.groups.iterator();
                while (iterator.hasNext()) {
                    for (final TrackLabels.Track track : iterator.next().tracks) {
                        final String language = track.language;
                        // Only the first match in group order is kept, because once audioIndex is
                        // no longer -1 later matches are skipped. The value kept is the track's
                        // id, not its position.
                        if (audioIndex == -1 && language != null && language.matches(languagePattern)) {
                            audioIndex = track.id;
                        }
                    }
                }
            }
            // With no match the index falls back to 0. A match past the end is clamped, so id 3
            // with 2 audio tracks becomes index 1.
            if (audioIndex < 0) {
                tracks.audioIndex = 0;
            } else {
                final int audioCount = tracks.audioTrackCount;
                if (audioIndex >= audioCount) {
                    tracks.audioIndex = audioCount - 1;
                } else {
                    tracks.audioIndex = audioIndex;
                }
            }
            // Subtitles use index 0 when they are enabled and at least one exists; otherwise the
            // index is -1.
            if (showSubtitles && tracks.subtitleTrackCount > 0) {
                tracks.subtitleIndex = 0;
            } else {
                tracks.subtitleIndex = -1;
            }
            // The chosen indexes are applied to every renderer group of each kind.
            for (final TrackLabels.RendererTracks group : tracks.audioGroups) {
                group.selectTrack(tracks.audioIndex);
            }
            for (final TrackLabels.RendererTracks group : tracks.subtitleGroups) {
                group.selectTrack(tracks.subtitleIndex);
            }
            for (final TrackLabels.RendererTracks group : tracks.videoGroups) {
                group.applySelection(videoMode);
            }
        }
        ((PlayerController) this.owner.playerController).refreshPlayback();
        // Playback is refreshed just before this line even when there is no host, and the menu is
        // hidden last.
        this.owner.hideMenu();
    }

}

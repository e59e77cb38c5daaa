/*
 * Base fragment for the player screen. On attach it links itself to its PlayerActivity and takes
 * the activity's SettingsStore; when its view is destroyed it unlinks again. It reads playback
 * preferences from the "Setup" settings group. It cycles audio and subtitle tracks by updating the
 * TrackLabels of the PlayerController behind playerController, then tells the controller which
 * track and label are active. The abstract methods are the hooks the playback layer calls to
 * update the screen.
 */
package app.main;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import app.api.DeviceAuthenticator;
import app.db.entity.Reminder;
import app.loader.SettingsStore;
import app.model.PlaybackItem;
import app.playback.Playable;
import app.playback.PlayerController;
import app.playback.PlayerListener;
import app.playback.TrackLabels;

public abstract class PlayerFragment extends Fragment {
    public PlayerActivity activity;
    public SettingsStore settings;

    /**
     * Track cycling casts this to PlayerController, so it must hold one whenever those methods
     * run.
     */
    public PlayerListener playerController;

    /**
     * A missing value, or any value other than "true" in any case, reads as false.
     */
    public boolean isOriginalAudioEnabled() {
        String value = settings.getOrCreateSetting("Setup", "originalAudio").value;
        return value != null && Boolean.parseBoolean(value);
    }

    public boolean isSubtitleEnabled() {
        String value = settings.getOrCreateSetting("Setup", "subtitleActive").value;
        return value != null && Boolean.parseBoolean(value);
    }

    /**
     * A missing value falls back to AUTOMATIC; a stored name that is not a SelectionMode constant
     * makes valueOf throw IllegalArgumentException.
     */
    public TrackLabels.SelectionMode getVideoPreference() {
        String defaultValue = TrackLabels.SelectionMode.AUTOMATIC.name();
        String value = settings.getOrCreateSetting("Setup", "videoPreference").value;
        return TrackLabels.SelectionMode.valueOf(value != null ? value : defaultValue);
    }

    public abstract void showReminder(Reminder reminder);

    public abstract void onAudioTrackChanged(Boolean showMessage);

    public abstract void setBuffering(boolean buffering);

    public abstract void showPlayer();

    public abstract void onStreamError(int errorCode);

    public abstract void onMediaChanged(Playable previous, Playable current);

    public abstract void hideOverlay();

    public abstract void showOverlay();

    public abstract void onBufferingStarted();

    public abstract void showProgressInfo(float percent, String progressText, String playbackStartText);

    public abstract void onSubtitleTrackChanged(Boolean showMessage);

    public abstract void showEmptyState();

    public abstract void onResolutionChanged();

    public abstract void showSynopsis(PlaybackItem item);

    public abstract void refreshChannels();

    public abstract void updateSynopsisAction(PlaybackItem playbackItem);

    public abstract void applyUiMode(DeviceAuthenticator.UiMode uiMode);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a PlayerActivity.
        activity = (PlayerActivity) getActivity();
        if (activity != null) {
            settings = activity.settings;
            // Registers this fragment so that the clock receiver in PlayerActivity can refresh its
            // channels.
            activity.fragment = this;
        }
    }

    public void nextSubtitleTrack() {
        PlayerController controller = (PlayerController) playerController;
        // Nothing happens while no media is loaded.
        if (controller.currentMediaRef.get() != null) {
            controller.notified = true;
            TrackLabels trackLabels = controller.trackLabels;
            int subtitleTracks = trackLabels.subtitleTrackCount;
            if (subtitleTracks > 0) {
                int currentSubtitleIndex = trackLabels.subtitleIndex;
                // cycles through "off" (-1) and every subtitle track
                trackLabels.subtitleIndex = (currentSubtitleIndex + 2) % (subtitleTracks + 1) - 1;
                // Applies the same index to every subtitle renderer group.
                for (TrackLabels.RendererTracks renderer : trackLabels.subtitleGroups) {
                    renderer.selectTrack(trackLabels.subtitleIndex);
                }
            }
            // Runs even when there are no subtitle tracks, in which case the controller gets the
            // unchanged index and label.
            controller.setSubtitleTrack(trackLabels.subtitleIndex, trackLabels.getSubtitleLabel());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activity != null) {
            // Unlinks before the view goes away, so the activity stops calling into this fragment.
            activity.fragment = null;
            activity = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void nextAudioTrack() {
        // Set the audio track
        PlayerController controller = (PlayerController) playerController;
        if (controller.currentMediaRef.get() != null) {
            controller.notified = true;
            TrackLabels trackLabels = controller.trackLabels;
            int audioTracks = trackLabels.audioTrackCount;
            if (audioTracks > 0) {
                // Wraps around with no off state: with 3 tracks, index 2 goes back to 0.
                trackLabels.audioIndex = (trackLabels.audioIndex + 1) % audioTracks;
                for (TrackLabels.RendererTracks renderer : trackLabels.audioGroups) {
                    renderer.selectTrack(trackLabels.audioIndex);
                }
            }
            controller.setAudioTrack(trackLabels.audioIndex, trackLabels.getAudioLabel());
        }
    }

    /**
     * Looks up a string resource named by the lowercased input, e.g. "Sports" becomes "sports";
     * when no such resource exists, getIdentifier gives 0, getString throws NotFoundException, and
     * the input comes back unchanged.
     */
    public String getLocalizedString(String input) {
        try {
            int res = getResources().getIdentifier(input.toLowerCase(), "string", requireContext().getPackageName());
            return getString(res);
        } catch (Resources.NotFoundException e) {
            return input;
        }
    }
}

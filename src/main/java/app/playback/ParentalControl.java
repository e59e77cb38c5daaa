/*
 * Decides whether a channel item, programme or recording may be shown, using a temporary unlock
 * flag plus two settings read from the shared settings store on every check. Blocking adult
 * channels defaults to true and the highest allowed age rating defaults to 16 when unset. A
 * failure count and time support a short lockout check after repeated failures.
 */
package app.playback;

import app.main.PlayerActivity;
import app.db.entity.Channel;
import app.loader.SettingsStore;
import app.model.Programme;
import app.model.ScheduledProgramme;

/**
 * unlocked applies to the channel in currentChannel. PlayerController.play relocks it when the
 * channel changes.
 */
public final class ParentalControl {
    private static final String SETTINGS_GROUP = "ParentalControl";
    private static final String MAX_UNBLOCKED = "maxUnblocked";
    private static final String BLOCK_ADULT_CHANNELS = "blockAdultChannels";

    /**
     * isRecentlyFailed reports a lockout once failures reaches this count.
     */
    private static final int MAX_RETRIES = 3;

    public final PlayerActivity app;
    public final SettingsStore parentalSettings;

    public boolean unlocked = false;
    public Channel currentChannel;

    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis; 0 means no failure
     * recorded.
     */
    public long lastFailure = 0L;
    public long failures = 0L;

    public ParentalControl(PlayerActivity app) {
        this.app = app;
        this.parentalSettings = app.settings;
    }

    public boolean isAdultBlocked() {
        String blockAdultChannelsSetting =
            this.parentalSettings.getOrCreateSetting(SETTINGS_GROUP,BLOCK_ADULT_CHANNELS).value;
        // A null value means the setting was never stored, so blocking stays on; any stored text
        // other than "true" (any case) turns it off.
        return blockAdultChannelsSetting != null
            ? Boolean.parseBoolean(blockAdultChannelsSetting) : true;
    }

    public int getMaxUnblocked() {
        String maxUnblockedSetting =
            this.parentalSettings.getOrCreateSetting(SETTINGS_GROUP,MAX_UNBLOCKED).value;
        // A stored value that is not a whole number makes Integer.parseInt throw
        // NumberFormatException.
        return maxUnblockedSetting != null
            ? Integer.parseInt(maxUnblockedSetting) : 16;
    }

    public boolean isAllowed(Playable media) {
        // Unlocked skips both checks. Otherwise an adult item is refused while blocking is on, and
        // any rating above the maximum is refused: with the default 16, rating 16 passes and
        // rating 18 does not.
        return unlocked
            || (!(isAdultBlocked() && media.isAdult())
                && media.getAgeRating() <= getMaxUnblocked());
    }

    public boolean isAllowed(Programme programme) {
        return unlocked
            || (!(isAdultBlocked() && programme.channel.isAdult())
                && programme.ageRating <= getMaxUnblocked());
    }

    public boolean isAllowed(ScheduledProgramme recording) {
        return unlocked
            || (!(isAdultBlocked() && recording.channel.isAdult())
            && recording.ageRating <= getMaxUnblocked());
    }

    public boolean isRecentlyFailed() {
        // With 3 failures and the last one 30 s ago this is true; 61 s after it, it is false,
        // although failures itself is not reset here.
        return failures >= MAX_RETRIES
            && lastFailure + 60000L > System.currentTimeMillis();
    }
}

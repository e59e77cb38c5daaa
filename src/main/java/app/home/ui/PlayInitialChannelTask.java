/*
 * Runnable that starts the Playable captured at construction when it runs, by casting the
 * fragment's playerController to PlayerController; another type in that field makes the cast fail.
 */
package app.home.ui;

import app.playback.Playable;
import app.playback.PlayerController;

/**
 * Plays the given media through {@link PlayerController#play(Playable)}.
 */
final class PlayInitialChannelTask implements Runnable {
    private final VideoFragment controller;
    private final Playable media;

    PlayInitialChannelTask(VideoFragment controller, Playable media) {
        this.controller = controller;
        this.media = media;
    }

    @Override
    public void run() {
        ((PlayerController) controller.playerController).play(media);
    }
}

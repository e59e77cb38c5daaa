package app.home.ui;

import android.view.View;

import app.loader.ReminderAddTask;
import app.loader.ReminderRemoveTask;
import app.loader.ReminderScheduler;
import app.model.PlaybackItem;
import app.model.ScheduledProgramme;
import app.playback.Playable;
import app.playback.PlayerController;

import br.com.teltania.iptv.rapid.R;

/**
 * Exhibits playback or reminder behavior of the synopsis pop-up based on the settings left in the
 * tag field of the synopsis play button.
 */
final class SynopsisActionClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    SynopsisActionClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens while no synopsis is shown.
        if (controller.synopsisPane != null) {
            // Open video only if the button action is PLAY
            if ("play".equals(controller.synopsisPane.findViewById(R.id.synopsisPlay).getTag())) {
                PlaybackItem item = (PlaybackItem) controller.synopsisPane.getTag();
                // A ScheduledProgramme plays as itself; any other programme plays its channel
                // live.
                Playable playable = item.programme instanceof ScheduledProgramme ? (ScheduledProgramme) item.programme : item.programme.channel;
                ((PlayerController) controller.playerController).play(playable);
                // Both panes close so the video is visible.
                controller.hideSynopsis(false);
                controller.hideRecordingList(false);
            }
            // Save a reminder if the button action is INSERT
            else if ("insert".equals(controller.synopsisPane.findViewById(R.id.synopsisPlay).getTag())) {
                ReminderScheduler reminders = controller.reminders;
                PlaybackItem item = (PlaybackItem) controller.synopsisPane.getTag();
                // Reminder changes run off the UI thread.
                new Thread(new ReminderAddTask(reminders, item)).start();
            }
            // Remove a reminder if the button action is DELETE
            else if ("delete".equals(controller.synopsisPane.findViewById(R.id.synopsisPlay).getTag())) {
                ReminderScheduler reminders = controller.reminders;
                PlaybackItem item = (PlaybackItem) controller.synopsisPane.getTag();
                new Thread(new ReminderRemoveTask(reminders, item)).start();
            }
        }
    }
}

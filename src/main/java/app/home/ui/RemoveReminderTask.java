/*
 * Removes the reminder pane from the root view and clears the fragment's reference, reaching the
 * fragment through the reminder animation listener.
 */
package app.home.ui;

public final class RemoveReminderTask implements Runnable {
    public final ReminderAnimationListener owner;

    public RemoveReminderTask(ReminderAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        VideoFragment fragment = owner.videoFragment;
        fragment.rootView.removeView(fragment.reminderPane);
        fragment.reminderPane = null;
    }
}

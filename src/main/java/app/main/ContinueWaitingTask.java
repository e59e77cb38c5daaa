/*
 * Restarts the owning PlayerActivity's authenticator; PlayerActivity.onStart hands it to
 * ParameterLoadTask as the follow-up step.
 */
package app.main;

public final class ContinueWaitingTask implements Runnable {
    public final PlayerActivity activity;

    public ContinueWaitingTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.authenticator.start();
    }
}

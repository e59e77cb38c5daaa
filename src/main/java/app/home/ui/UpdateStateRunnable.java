package app.home.ui;

public final class UpdateStateRunnable implements Runnable {
    public final VideoFragment owner;

    public UpdateStateRunnable(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Wraps hideChannelPager(false, true) as a Runnable so the call can be posted to a
        // handler.
        owner.hideChannelPager(false, true);
    }
}

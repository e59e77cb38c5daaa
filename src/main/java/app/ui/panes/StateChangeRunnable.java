/*
 * Applies a new authentication state to the activity's UI. It sets the fullscreen flags, records
 * the state and dismisses the idle screen. Then, per state ordinal, it adjusts the header,
 * playback and restorePlayback, and picks a pane runnable that is handed to shrinkVideo. The
 * ordinal-5 state instead adds a VideoFragment directly and releases paneLock itself.
 * restorePlayback carries across an error pane whether video was playing, so that state can resume
 * it.
 */
package app.ui.panes;

import android.os.Build;
import android.view.View;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

import app.api.DeviceAuthenticator;
import app.home.ui.VideoFragment;
import app.main.DismissDialogTask;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class StateChangeRunnable implements Runnable {
    public final MainActivity activity;
    public final DeviceAuthenticator.AuthState state;

    public StateChangeRunnable(MainActivity activity, DeviceAuthenticator.AuthState authState) {
        this.activity = activity;
        this.state = authState;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        DeviceAuthenticator.AuthState state = this.state;
        // Without a root view nothing is applied, not even the new authState.
        if (activity.root != null) {
            // fullscreen system UI flags, immersive mode where available
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 7943 : 1799;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.authState = state;
            activity.dismissIdleScreen();
            Runnable runnable;
            // Branches go by ordinal, so reordering the AuthState constants changes which branch
            // each state takes.
            switch (state.ordinal()) {
                case 0:
                    activity.showHeader();
                    activity.stopPlayback();
                    activity.restorePlayback = false;
                    runnable = new InitialPaneRunnable(activity);
                    break;
                case 1:
                    {
                        activity.showHeader();
                        // Posted rather than run inline, so the dismissal runs later from the
                        // handler's queue.
                        activity.handler.post(new DismissDialogTask(activity));
                        activity.stopPlayback();
                        activity.restorePlayback = false;
                        runnable = new UpdatingPaneRunnable(activity);
                        break;
                    }
                case 2:
                    activity.showHeader();
                    // This is the error state. It does not stop playback and records whether video
                    // is playing. For example, playing true sets restorePlayback true, so case 5
                    // later calls startPlayback and then clears the flag.
                    activity.restorePlayback = activity.playing.get();
                    runnable = new ErrorPaneRunnable(activity);
                    break;
                case 3:
                    activity.showHeader();
                    activity.stopPlayback();
                    activity.restorePlayback = false;
                    runnable = new LoginPaneRunnable(activity);
                    break;
                case 4:
                    {
                        activity.showHeader();
                        activity.handler.post(new DismissDialogTask(activity));
                        activity.stopPlayback();
                        activity.restorePlayback = false;
                        runnable = new LoadingPaneRunnable(activity);
                        break;
                    }
                case 5:
                    {
                        activity.showHeader();
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        activity.videoSelector.setBackgroundResource(R.drawable.background_normal_focused);
                        activity.paneContainer.removeAllViews();
                        transaction.add(R.id.videoFragmentContainer, fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(), VideoFragment.class.getName()));
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity's state is saved, at the risk of the transaction being lost on
                        // restore.
                        transaction.commitAllowingStateLoss();
                        activity.playing.set(true);
                        if (activity.restorePlayback) {
                            activity.startPlayback();
                        }
                        activity.restorePlayback = false;
                        // This branch releases paneLock itself and returns early, so shrinkVideo
                        // is never called for it.
                        activity.paneLock.release();
                        return;
                    }
                case 6:
                    activity.showHeader();
                    activity.restorePlayback = false;
                    // Like case 2, this state does not call stopPlayback.
                    runnable = new InactivePaneRunnable(activity);
                    break;
                case 7:
                    activity.showHeader();
                    activity.stopPlayback();
                    activity.restorePlayback = false;
                    runnable = new StoppedPaneRunnable(activity);
                    break;
                case 8:
                    // Hides the logo and date-time instead of calling showHeader, and leaves
                    // restorePlayback unchanged.
                    activity.findViewById(R.id.logoContainer).setVisibility(View.INVISIBLE);
                    activity.findViewById(R.id.dateTimeContainer).setVisibility(View.INVISIBLE);
                    activity.stopPlayback();
                    runnable = new SuspendPaneRunnable(activity);
                    break;
                default:
                    // An unknown ordinal leaves the pane as it is, though the flags, authState and
                    // idle-screen dismissal are already applied.
                    return;
            }
            // Only cases that set a runnable and break reach this call.
            activity.shrinkVideo(runnable);
        }
    }
}

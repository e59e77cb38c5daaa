package app.idle;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.api.DeviceAuthenticator;
import app.main.UpdateActivity;

/**
 * Watches for the server's idle time without user input and then posts IdleStarter.
 */
public abstract class BaseActivity extends UpdateActivity {
    public RelativeLayout idleView;
    public long idleStartTime;
    /**
     * suspendModeIdleTime from the server, in seconds; 0 until the server asks for the idle message.
     */
    public volatile int idleTime;
    public final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (idleTime > 0 && System.currentTimeMillis() - getLastInteraction() >= idleTime * 1000L) {
                handler.post(new IdleStarter(BaseActivity.this));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public abstract DeviceAuthenticator.AuthState getAuthState();

    public abstract long getLastInteraction();

    public abstract ViewGroup getRootLayout();

    @Override
    public void setIdleTime(int idleTime) {
        this.idleTime = idleTime;
    }

    @Override
    public boolean hasNetwork() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Removes the idle message if it is shown; true when it was.
     */
    public boolean dismissIdleScreen() {
        if (idleView != null) {
            getRootLayout().removeView(idleView);
            idleView = null;
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.postDelayed(idleCheck, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(idleCheck);
    }
}

/*
 * Updates the header greeting and the video fragment's menu to match the login state. Logged in,
 * it greets the user by name, shows new messages and reveals the Messages, My Devices and My
 * Account buttons. Logged out, it shows a welcome with the app name, hides the message badge and
 * hides those three buttons. D-pad focus links are rewired each time, so up and down movement
 * skips the hidden buttons.
 */
package app.ui.panes;

import android.view.View;
import android.widget.RelativeLayout;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

import app.home.ui.VideoFragment;

public final class MenuUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean loggedIn;
    public final String username;

    public MenuUpdateRunnable(MainActivity activity, boolean loggedIn, String username) {
        this.activity = activity;
        this.loggedIn = loggedIn;
        this.username = username;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        boolean loggedIn = this.loggedIn;
        String username = this.username;
        if (loggedIn) {
            // Joins the hello string and the username with a comma; a hello of "Hi" and username
            // "user1" give "Hi, user1".
            activity.accountNameView.setText(String.format("%s, %s", activity.getString(R.string.hello), username));
        } else {
            // welcome is a format string whose argument is filled with the app_name string.
            activity.accountNameView.setText(activity.getString(R.string.welcome, activity.getString(R.string.app_name)));
        }
        // Null means no fragment is set, and then only the greeting changes; a fragment of any
        // other type makes this cast throw.
        VideoFragment fragment = (VideoFragment) activity.fragment;
        if (fragment != null) {
            if (loggedIn) {
                fragment.showNewMessages();
                RelativeLayout layout = fragment.menuPane;
                // With no menuPane, only the message indicator above changes.
                if (layout != null) {
                    layout.findViewById(R.id.menuButtonMessages).setVisibility(View.VISIBLE);
                    fragment.menuPane.findViewById(R.id.menuButtonMyDevices).setVisibility(View.VISIBLE);
                    fragment.menuPane.findViewById(R.id.menuButtonMyAccount).setVisibility(View.VISIBLE);
                    // With all three buttons visible, down from Parental Control leads to
                    // Messages, and up from Cancel and from Audio leads to My Account.
                    fragment.menuPane.findViewById(R.id.menuButtonParentalControl).setNextFocusDownId(R.id.menuButtonMessages);
                    fragment.menuPane.findViewById(R.id.menuButtonCancel).setNextFocusUpId(R.id.menuButtonMyAccount);
                    fragment.menuPane.findViewById(R.id.menuButtonAudio).setNextFocusUpId(R.id.menuButtonMyAccount);
                }
            } else {
                fragment.hideNewMessageBadge();
                RelativeLayout layout = fragment.menuPane;
                if (layout != null) {
                    // leave an account-only section before hiding its buttons
                    if (layout.findViewById(R.id.menuButtonMessages).isSelected()
                            || fragment.menuPane.findViewById(R.id.menuButtonMyDevices).isSelected()
                            || fragment.menuPane.findViewById(R.id.menuButtonMyAccount).isSelected()) {
                        // Clicked while the account buttons are still visible, so the switch to
                        // Audio happens before any of them disappears.
                        fragment.menuPane.findViewById(R.id.menuButtonAudio).performClick();
                    }
                    // GONE frees their space; the focus links below then join Parental Control
                    // directly to Cancel and Audio in both directions.
                    fragment.menuPane.findViewById(R.id.menuButtonMessages).setVisibility(View.GONE);
                    fragment.menuPane.findViewById(R.id.menuButtonMyDevices).setVisibility(View.GONE);
                    fragment.menuPane.findViewById(R.id.menuButtonMyAccount).setVisibility(View.GONE);
                    fragment.menuPane.findViewById(R.id.menuButtonParentalControl).setNextFocusDownId(R.id.menuButtonCancel);
                    fragment.menuPane.findViewById(R.id.menuButtonCancel).setNextFocusUpId(R.id.menuButtonParentalControl);
                    fragment.menuPane.findViewById(R.id.menuButtonAudio).setNextFocusUpId(R.id.menuButtonParentalControl);
                }
            }
        }
    }
}

/*
 * Runnable that turns a numeric password-change result into a message on the owner VideoFragment's
 * menu pane. Code 200 clicks the change-password back button and reports success in the account
 * message view. Codes 300, 400 and 0 each report their own error in the password message view. Any
 * other code, or a null pane, changes nothing.
 */
package app.home.ui;

import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

public final class PasswordResultTask implements Runnable {

    public final VideoFragment owner;
    public final int resultCode;

    public PasswordResultTask(final VideoFragment owner, final int resultCode) {
        this.owner = owner;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        final int messageId;
        final TextView messageView;
        final RelativeLayout pane = this.owner.menuPane;
        if (pane != null) {
            switch (this.resultCode) {
                case 200:
                    // The back button is clicked before the message is set, and the success text
                    // goes to the account message view, not the password message view used by the
                    // error codes.
                    pane.findViewById(R.id.menuButtonChangePasswordBack).performClick();
                    messageView = this.owner.menuPane.findViewById(R.id.menuMyAccountMessage);
                    messageId = R.string.password_changed;
                    break;
                case 300:
                    messageView = pane.findViewById(R.id.menuMyAccountPasswordMessage);
                    messageId = R.string.new_password_too_short;
                    break;
                case 400:
                    messageView = pane.findViewById(R.id.menuMyAccountPasswordMessage);
                    messageId = R.string.verify_current_password;
                    break;
                case 0:
                    messageView = pane.findViewById(R.id.menuMyAccountPasswordMessage);
                    messageId = R.string.error_unknown;
                    break;
                // Any code not listed, such as 100, returns before setText, so neither message
                // view is touched.
                default:
                    return;
            }
            messageView.setText(messageId);
        }
    }

}

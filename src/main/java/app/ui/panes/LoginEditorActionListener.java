/*
 * Starts login with a null view when the text field it is attached to reports the IME Done action.
 * LoginPaneRunnable attaches it to the password field.
 */
package app.ui.panes;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import br.com.teltania.oletv.MainActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public LoginEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        MainActivity activity = this.activity;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.login(null);
        }
        // Returns false even after handling Done, so the event is not consumed and the editor's
        // default handling still runs.
        return false;
    }
}

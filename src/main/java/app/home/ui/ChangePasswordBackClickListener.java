/*
 * Click handler that leaves the change-password form and returns to the account pane, first
 * clearing the account message.
 */
package app.home.ui;

import android.view.View;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

public final class ChangePasswordBackClickListener implements View.OnClickListener {
    public final VideoFragment owner;

    public ChangePasswordBackClickListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ((TextView) owner.menuPane.findViewById(R.id.menuMyAccountMessage)).setText("");
        // Made visible before requestFocus, since a view that is gone cannot take focus.
        owner.menuPane.findViewById(R.id.menuPaneMyAccount).setVisibility(View.VISIBLE);
        owner.menuPane.findViewById(R.id.menuButtonChangePassword).requestFocus();
        // The form is hidden only after focus has moved.
        owner.menuPane.findViewById(R.id.menuPaneMyAccountChangePassword).setVisibility(View.GONE);
    }
}

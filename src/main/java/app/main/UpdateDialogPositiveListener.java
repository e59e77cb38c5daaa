/*
 * Handles the update dialog's OK button by telling the authenticator to start the update; the
 * dialog closes by itself after the click.
 */
package app.main;

import android.content.DialogInterface;

public final class UpdateDialogPositiveListener implements DialogInterface.OnClickListener {
    public final UpdateActivity updateActivity;

    public UpdateDialogPositiveListener(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        updateActivity.authenticator.startUpdate();
    }
}

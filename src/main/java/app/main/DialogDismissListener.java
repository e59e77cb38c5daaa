/*
 * Clears UpdateActivity.updateDialog whenever the update dialog closes, by a button or by
 * dismiss(), so that ShowUpdateDialogTask's null check allows a later dialog.
 */
package app.main;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final UpdateActivity updateActivity;

    public DialogDismissListener(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        updateActivity.updateDialog = null;
    }
}

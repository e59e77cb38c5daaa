/*
 * Dismisses the current update dialog if there is one; its DialogDismissListener then clears the
 * field, and with a null field this does nothing.
 */
package app.main;

import android.app.AlertDialog;

public final class DismissDialogTask implements Runnable {
    public final UpdateActivity updateActivity;

    public DismissDialogTask(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void run() {
        AlertDialog dialog = updateActivity.updateDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

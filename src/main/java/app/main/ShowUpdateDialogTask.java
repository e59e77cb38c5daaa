/*
 * Builds and shows the update-available dialog; UpdateActivity.showUpdateDialog posts it to the
 * main handler.
 */
package app.main;

import android.app.AlertDialog;

import br.com.teltania.iptv.rapid.R;

public final class ShowUpdateDialogTask implements Runnable {
    public final UpdateActivity updateActivity;

    public ShowUpdateDialogTask(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void run() {
        // Allows at most one dialog at a time, since DialogDismissListener clears the field on
        // close; a finishing activity gets no dialog.
        if (updateActivity.updateDialog == null && !updateActivity.isFinishing()) {
            // OK starts the update through UpdateDialogPositiveListener; Cancel has no listener
            // and only closes the dialog.
            updateActivity.updateDialog = new AlertDialog.Builder(updateActivity)
                    .setMessage(R.string.update_available)
                    .setPositiveButton(R.string.ok, new UpdateDialogPositiveListener(updateActivity))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            updateActivity.updateDialog.setOnDismissListener(new DialogDismissListener(updateActivity));
            updateActivity.updateDialog.show();
            // Gives the OK button focus so key navigation starts there; getButton returns the
            // button only after show.
            updateActivity.updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }
}

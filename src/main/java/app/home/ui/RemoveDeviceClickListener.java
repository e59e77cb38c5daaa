/*
 * Asks for confirmation before the selected devices are removed. Only OK acts, through
 * RemoveDevicesDialogListener, while Cancel has no listener and just dismisses the dialog.
 */
package app.home.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import br.com.teltania.iptv.rapid.R;

public final class RemoveDeviceClickListener implements View.OnClickListener {
    public final VideoFragment owner;

    public RemoveDeviceClickListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog dialog = new AlertDialog.Builder(owner.requireContext())
                .setMessage(R.string.remove_selected_confirmation)
                .setPositiveButton(R.string.ok, new RemoveDevicesDialogListener(owner))
                .setNegativeButton(R.string.cancel, null).create();
        dialog.show();
        // Focus starts on Cancel, so a stray center press does not confirm the removal; the button
        // can be fetched only after show().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }
}

package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

/**
 * Leaves the "New Device" pane and shows "My Devices" again, focusing its "New Device" button.
 */
final class NewDeviceBackClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    NewDeviceBackClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Leaving the New Device pane stops the hash thread, as tab changes do.
        controller.activity.authenticator.stopHashThread();
        controller.menuPane.findViewById(R.id.menuPaneMyDevices).setVisibility(View.VISIBLE);
        // The list is made visible before focus moves into it.
        controller.menuPane.findViewById(R.id.menuButtonNewDevice).requestFocus();
        controller.menuPane.findViewById(R.id.menuPaneNewDevice).setVisibility(View.GONE);
    }
}

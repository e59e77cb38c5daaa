/*
 * Runnable that empties the "New Device" activation code view and shows the given string resource
 * in the message view instead, but only while that pane is on screen.
 */
package app.home.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

/**
 * Replaces the QR code in the "New Device" menu with a message.
 */
public final class ClearActivationCodeTask implements Runnable {
    private final VideoFragment controller;
    private final int messageId;

    public ClearActivationCodeTask(VideoFragment controller, int messageId) {
        this.controller = controller;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        // Both checks are needed: with a null menuPane, or with the New Device pane hidden,
        // nothing is changed.
        if (controller.menuPane != null && controller.menuPane.findViewById(R.id.menuPaneNewDevice).getVisibility() == View.VISIBLE) {
            // ActivationQrTask puts the QR text in this tag, so clearing it marks that no code is
            // shown.
            controller.menuPane.findViewById(R.id.deviceActivationCode).setTag(null);
            ((ImageView) controller.menuPane.findViewById(R.id.deviceActivationCode)).setImageBitmap(null);
            TextView textView = (TextView) controller.menuPane.findViewById(R.id.deviceActivationMessage);
            textView.setText(messageId);
        }
    }
}

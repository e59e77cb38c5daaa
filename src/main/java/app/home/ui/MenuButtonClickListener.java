/*
 * Switches the menu pane to the submenu of the clicked tab button. It stops the authenticator's
 * hash thread and drops any pending password action. It marks only the clicked button as selected,
 * shows only that button's pane, and hides the nested panes (parental options, new device, message
 * view, change password) so each tab opens at its top level. Tab-specific work follows: parental
 * control asks for the PIN or shows its options, messages and devices scroll back to their first
 * item, and My Account fills its fields from the authenticator.
 */
package app.home.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.epg.ui.MyDevicesAdapter;

import br.com.teltania.iptv.rapid.R;

/**
 * Ensures the menu pane is set into a consistent state when a new submenu is selected.
 */
final class MenuButtonClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    MenuButtonClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // These are stopped and cleared on every tab click, whichever tab was open before.
        controller.activity.authenticator.stopHashThread();
        controller.pendingPasswordAction = null;
        // Each comparison is true for just one button when v is one of these seven. A click from
        // any other view deselects all of them and hides every pane.
        controller.menuPane.findViewById(R.id.menuButtonAudio).setSelected(v.getId() == R.id.menuButtonAudio);
        controller.menuPane.findViewById(R.id.menuButtonSubtitle).setSelected(v.getId() == R.id.menuButtonSubtitle);
        controller.menuPane.findViewById(R.id.menuButtonVideo).setSelected(v.getId() == R.id.menuButtonVideo);
        controller.menuPane.findViewById(R.id.menuButtonParentalControl).setSelected(v.getId() == R.id.menuButtonParentalControl);
        controller.menuPane.findViewById(R.id.menuButtonMessages).setSelected(v.getId() == R.id.menuButtonMessages);
        controller.menuPane.findViewById(R.id.menuButtonMyDevices).setSelected(v.getId() == R.id.menuButtonMyDevices);
        controller.menuPane.findViewById(R.id.menuButtonMyAccount).setSelected(v.getId() == R.id.menuButtonMyAccount);
        controller.menuPane.findViewById(R.id.menuPaneAudio).setVisibility(v.getId() == R.id.menuButtonAudio ? View.VISIBLE : View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneSubtitle).setVisibility(v.getId() == R.id.menuButtonSubtitle ? View.VISIBLE : View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneVideo).setVisibility(v.getId() == R.id.menuButtonVideo ? View.VISIBLE : View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneParentalControlPassword).setVisibility(v.getId() == R.id.menuButtonParentalControl ? View.VISIBLE : View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneMessages).setVisibility(v.getId() == R.id.menuButtonMessages ? View.VISIBLE : View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneMyDevices).setVisibility(v.getId() == R.id.menuButtonMyDevices ? View.VISIBLE : View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneMyAccount).setVisibility(v.getId() == R.id.menuButtonMyAccount ? View.VISIBLE : View.GONE);
        // Nested panes are hidden even on their own tab, so clicking a tab again returns it to its
        // first screen.
        controller.menuPane.findViewById(R.id.menuPaneParentalControlOptions).setVisibility(View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneNewDevice).setVisibility(View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneViewMessage).setVisibility(View.GONE);
        controller.menuPane.findViewById(R.id.menuPaneMyAccountChangePassword).setVisibility(View.GONE);
        // The parental control menu may require the PIN input prior to further navigation. The
        // other tabs only reset their lists or refresh their contents.
        if (v.getId() == R.id.menuButtonParentalControl) {
            // With menuFresh set, the options are only shown after the PIN check succeeds.
            if (controller.menuFresh) {
                controller.requestParentalPassword(new FocusParentalControlTask(controller), true, R.string.parental_control);
            } else {
                // When menuFresh is clear, the options pane opens at once without a PIN prompt.
                controller.showParentalControlOptions();
            }
        } else if (v.getId() == R.id.menuButtonMessages) {
            ((GridView) controller.menuPane.findViewById(R.id.messagesGrid)).setSelection(0);
        } else if (v.getId() == R.id.menuButtonMyDevices) {
            // The device list is reloaded on every visit before the grid scrolls back to its top.
            MyDevicesAdapter adapter = (MyDevicesAdapter) ((GridView) controller.menuPane.findViewById(R.id.myDevicesGrid)).getAdapter();
            adapter.refresh();
            ((GridView) controller.menuPane.findViewById(R.id.myDevicesGrid)).setSelection(0);
        } else if (v.getId() == R.id.menuButtonMyAccount) {
            ((TextView) controller.menuPane.findViewById(R.id.myAccountName)).setText(controller.activity.authenticator.accountName);
            ((TextView) controller.menuPane.findViewById(R.id.myAccountUsername)).setText(controller.activity.authenticator.username);
            ((TextView) controller.menuPane.findViewById(R.id.myAccountSerial)).setText(controller.activity.authenticator.getFormattedMac());
            ((TextView) controller.menuPane.findViewById(R.id.myAccountVersion)).setText(controller.activity.authenticator.versionName);
            ((TextView) controller.menuPane.findViewById(R.id.menuMyAccountMessage)).setText("");
            // Changing the password needs a username, and logout is disabled while hardware
            // authentication is in use.
            controller.menuPane.findViewById(R.id.menuButtonChangePassword).setEnabled(controller.activity.authenticator.username != null);
            controller.menuPane.findViewById(R.id.menuButtonLogout).setEnabled(!controller.activity.authenticator.hasHardwareAuth);
        }
        // v is already selected at this point, so the guard in MenuFocusChangeListener will not
        // click it a second time when focus arrives.
        v.requestFocus();
    }
}

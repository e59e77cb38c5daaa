package br.com.teltania.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import app.crypto.RemoteConfig;
import app.model.Device;

import br.com.teltania.iptv.rapid.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


/** The jobs of the video screen's menu, opened with the MENU key, from the launcher against the stand-in. */
public class MenuJobsTest extends AppTest {

    /** Full screen, then the MENU key; the audio tab is focused and open. */
    private void openMenu() throws InterruptedException {
        if (!activity.fullScreen.get()) {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            runUntil(() -> activity.fullScreen.get() && video().active);
        }
        runUntil(() -> video().menuPane == null);
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, menu(R.id.menuPaneAudio).getVisibility());
    }

    private View menu(int id) {
        return video().menuPane.findViewById(id);
    }

    private boolean checked(int id) {
        return ((Checkable) menu(id)).isChecked();
    }

    /** Clicks the tab, then the option in its pane. */
    private void choose(int tab, int option) {
        menu(tab).performClick();
        menu(option).performClick();
    }

    @Test
    public void preferencesAreSavedWithOkAndKeptWithCancel() throws Exception {
        reachActive();
        openMenu();
        assertTrue(checked(R.id.menuOptionAudioDubbed) && checked(R.id.menuOptionSubtitleInactive) && checked(R.id.menuOptionVideoAutomatic));
        choose(R.id.menuButtonAudio, R.id.menuOptionAudioOriginal);
        choose(R.id.menuButtonSubtitle, R.id.menuOptionSubtitleActive);
        choose(R.id.menuButtonVideo, R.id.menuOptionVideoMinimum);
        menu(R.id.menuButtonOk).performClick();

        openMenu();
        assertTrue(checked(R.id.menuOptionAudioOriginal) && checked(R.id.menuOptionSubtitleActive) && checked(R.id.menuOptionVideoMinimum));
        choose(R.id.menuButtonAudio, R.id.menuOptionAudioDubbed);
        choose(R.id.menuButtonVideo, R.id.menuOptionVideoMaximum);
        menu(R.id.menuButtonCancel).performClick();

        openMenu();
        assertTrue(checked(R.id.menuOptionAudioOriginal) && checked(R.id.menuOptionSubtitleActive) && checked(R.id.menuOptionVideoMinimum));
    }

    @Test
    public void parentalControlNeedsThePinSavesAgesAndAdultBlockAndChangesThePin() throws Exception {
        reachActive();
        openMenu();
        menu(R.id.menuButtonParentalControl).performClick();
        pin("1234"); // wrong: the digits are cleared, the options stay hidden
        runUntil(() -> text(R.id.parentalControlDigit4).isEmpty());
        assertEquals(View.GONE, menu(R.id.menuPaneParentalControlOptions).getVisibility());
        pin(server.parentalPin("ana"));
        runUntil(() -> menu(R.id.menuPaneParentalControlOptions).getVisibility() == View.VISIBLE);
        menu(R.id.unblockAge12).performClick();
        menu(R.id.menuOptionParentalControlBlockedAdultChannels).performClick();

        changePin("1111", "2222", R.string.confirmation_invalid);
        changePin("5678", "5678", R.string.password_changed);
        assertEquals("5678", server.parentalPin("ana"));
        menu(R.id.menuButtonOk).performClick();

        openMenu();
        menu(R.id.menuButtonParentalControl).performClick();
        pin("5678");
        runUntil(() -> menu(R.id.menuPaneParentalControlOptions).getVisibility() == View.VISIBLE);
        assertTrue(menu(R.id.unblockAge12).isSelected());
        assertFalse(menu(R.id.unblockAge14).isSelected());
        assertFalse(checked(R.id.menuOptionParentalControlBlockedAdultChannels));
    }

    /** Types the PIN on the remote's digit keys. */
    private void pin(String digits) {
        for (char c : digits.toCharArray()) key(KeyEvent.KEYCODE_0 + c - '0');
    }

    private String text(int id) {
        return ((TextView) menu(id)).getText().toString();
    }

    private void changePin(String pin, String confirmation, int message) throws InterruptedException {
        menu(R.id.parentalControlButtonChangePassword).performClick();
        pin(pin);
        runUntil(() -> text(R.id.parentalControlLabel).equals(activity.getString(R.string.password_confirmation)));
        pin(confirmation);
        runUntil(() -> menu(R.id.menuPaneParentalControlOptions).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(message), text(R.id.parentalControlPasswordChangeMessage));
    }

    @Test
    public void newMessageShowsTheBadgeAndIsReadOnlyWhenLeftOpen() throws Exception {
        reachActive();
        String id = server.sendMessage("ana", "Aviso", "Manutenção amanhã");
        heartbeat();
        runUntil(() -> activity.messageLoader.unreadCount == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> activity.fullScreen.get() && video().active);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the channel banner, with the badge
        assertEquals(View.VISIBLE, video().newMessageBadge.getVisibility());
        assertEquals("Nova mensagem", video().newMessageCount.getText().toString());

        openMenu();
        menu(R.id.menuButtonMessages).performClick();
        assertEquals(activity.getString(R.string.messages_count, 1), text(R.id.messagesCount));
        GridView grid = (GridView) menu(R.id.messagesGrid);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.messageIcon).getVisibility());
        grid.performItemClick(row, 0, 0);
        assertEquals("Manutenção amanhã", text(R.id.messageContent));
        key(KeyEvent.KEYCODE_BACK); // back to the list before 5 s: still unread
        assertEquals(View.VISIBLE, menu(R.id.menuPaneMessages).getVisibility());
        long back = SystemClock.uptimeMillis();
        runUntil(() -> SystemClock.uptimeMillis() - back >= 6000);
        assertFalse(server.isMessageRead(id));

        grid.performItemClick(row, 0, 0);
        runUntil(() -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.messageIcon).getVisibility() == View.GONE);
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.messageIcon).getVisibility());
        assertTrue(server.isMessageRead(id));
        assertEquals(0, activity.messageLoader.unreadCount);
    }

    @Test
    public void devicesListRemovesAnotherDeviceAndTheNewDeviceCodeShowsTheServerAnswers() throws Exception {
        reachActive();
        String own = activity.authenticator.getStoredDeviceId();
        openMenu();
        menu(R.id.menuButtonMyDevices).performClick();
        runUntil(() -> text(R.id.myDevicesInfoDevicesCount).equals("1 de 2 dispositivos"));
        assertTrue(menu(R.id.menuButtonNewDevice).isEnabled());

        newDeviceCode();
        server.expireActivationCodes();
        runUntil(() -> text(R.id.deviceActivationMessage).equals(activity.getString(R.string.code_expired)));
        assertNull(menu(R.id.deviceActivationCode).getTag());

        menu(R.id.menuButtonNewDeviceBack).performClick();
        useOnAnotherDevice(newDeviceCode()); // the app returns to the list
        runUntil(() -> text(R.id.myDevicesInfoDevicesCount).equals("2 de 2 dispositivos"));
        assertEquals(View.VISIBLE, menu(R.id.menuPaneMyDevices).getVisibility());
        assertFalse(menu(R.id.menuButtonNewDevice).isEnabled());

        GridView grid = (GridView) menu(R.id.myDevicesGrid);
        int other = own.equals(((Device) grid.getAdapter().getItem(0)).id) ? 1 : 0;
        assertFalse(menu(R.id.menuButtonRemoveDevice).isEnabled());
        grid.performItemClick(grid.getAdapter().getView(other, null, grid), other, 0);
        menu(R.id.menuButtonRemoveDevice).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> text(R.id.myDevicesInfoDevicesCount).equals("1 de 2 dispositivos"));
        assertEquals(List.of(own), server.devices("ana"));

        // The account fills up while the list still shows a free place.
        server.addHardwareDevice("ana", "001A2B3C4D60", "s3", "Marca", "TV da cozinha");
        menu(R.id.menuButtonNewDevice).performClick();
        runUntil(() -> text(R.id.deviceActivationMessage).equals(activity.getString(R.string.no_devices_available)));
        assertNull(menu(R.id.deviceActivationCode).getTag());
    }

    /** Opens the new-device pane and returns the code its QR image shows. */
    private String newDeviceCode() throws InterruptedException {
        menu(R.id.menuButtonNewDevice).performClick();
        runUntil(() -> menu(R.id.deviceActivationCode).getTag() != null);
        return (String) menu(R.id.deviceActivationCode).getTag();
    }

    /** Another device of the account activates with the code, as its scanner would. */
    private void useOnAnotherDevice(String code) {
        activity.apiClient.newRequest(RemoteConfig.getConfigString(19)).putParam("hash", code)
                .putParam("macAddress", "001A2B3C4D5F").putParam("cpuSerialNumber", "s2")
                .putParam("deviceBrand", "Marca").putParam("deviceModel", "TV do quarto").execute();
    }

    @Test
    public void accountTabShowsTheAccountUserAndVersion() throws Exception {
        reachActive();
        openMenu();
        menu(R.id.menuButtonMyAccount).performClick();
        assertEquals("Ana Souza", text(R.id.myAccountName));
        assertEquals("ana", text(R.id.myAccountUsername));
        assertEquals("1.0.0", text(R.id.myAccountVersion));
    }
}

/*
 * Runs the app's main screen: a windowed video area beside a logo and clock header that animates
 * to full screen and back, plus the login, activation and device-removal actions wired to its
 * buttons. Every key and touch passes through dispatchKeyEvent or dispatchTouchEvent, which record
 * the interaction time, drop input while the authenticator is busy, handle the volume keys and a
 * hidden remote sequence, and in full screen route remote keys to the VideoFragment's panes and
 * PlayerController. Most listener callbacks post their work to the activity's handler or the
 * fragment's uiHandler instead of touching views in place. expandVideo and shrinkVideo share the
 * fullScreen flag, which is also their lock, and the animating flag, so only one transition runs
 * at a time; Back and Enter are ignored while it does.
 */
package br.com.teltania.oletv;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import br.com.teltania.iptv.rapid.R;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.teltania.oletv.services.UpdateRecommendationsService;

import app.idle.BaseActivity;
import app.loader.ReminderScheduler;
import app.playback.PlayerController;
import app.api.ActivationResponseCallback;
import app.api.DeviceAuthenticator;
import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.entity.Channel;
import app.model.Device;
import app.home.ui.ActivationCodeExpiry;
import app.home.ui.MessagesRefresher;
import app.home.ui.ActivationQrTask;
import app.home.ui.ClearActivationCodeTask;
import app.home.ui.EpgFragment;
import app.home.ui.VideoFragment;
import app.home.ui.MyDevicesRefreshRunnable;
import app.home.ui.PasswordResultTask;
import app.home.ui.RecordClick;
import app.ui.panes.HideViewRunnable;
import app.ui.panes.UpdateProgressRunnable;
import app.ui.panes.LoadingProgressRunnable;
import app.ui.panes.ShrinkVideoHeightListener;
import app.ui.panes.ShowErrorRunnable;
import app.ui.panes.LoginErrorRunnable;
import app.ui.panes.StateChangeRunnable;
import app.ui.panes.ExpandVideoHeightListener;
import app.ui.panes.MenuUpdateRunnable;
import app.ui.panes.MaxDevicesPaneRunnable;
import app.ui.panes.devices.DeviceAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Holds one permit; onAuthStateChanged takes it before queuing each state change, so a further
     * change blocks its caller until the permit is released again.
     */
    public final Semaphore paneLock = new Semaphore(1);
    /**
     * True only from the end of an expand animation until the end of a shrink animation;
     * shrinkVideo and expandVideo also synchronize on this object, so their check-and-start of an
     * animation cannot interleave.
     */
    public final AtomicBoolean fullScreen = new AtomicBoolean(false);
    /**
     * Created while the activity is constructed on the main thread, so it runs posted work on the
     * main looper; the callbacks below post their view work through it.
     */
    public final Handler handler = new Handler();
    /**
     * showVolume posts this 2000 ms after the latest volume change, cancelling any earlier posting
     * first.
     */
    public final Runnable hideVolumeRunnable = new HideViewRunnable(this);
    public ConstraintLayout root;
    public ProgressBar volumeBar;
    public ConstraintLayout logoLayout;
    public ConstraintLayout dateLayout;
    public ConstraintLayout videoContainer;
    public ConstraintLayout videoSelector;
    public FrameLayout paneContainer;
    public Animation volumeFadeIn;
    public Animation volumeFadeOut;
    public TextView accountNameView;
    public TextView timeView;
    public TextView dateView;
    public AudioManager audioManager;
    /**
     * Must equal ACTIVE before the video may go full screen, both in expandVideo and in the
     * windowed Enter handling.
     */
    public DeviceAuthenticator.AuthState authState = DeviceAuthenticator.AuthState.INITIAL;
    /**
     * Wall-clock time of the latest touch, key event or activity start, read back through
     * getLastInteraction.
     */
    public long lastInteraction;
    public boolean loaded = false;
    /**
     * Shown by the first Back press; a second Back while it is still on screen finishes the
     * activity.
     */
    public Toast toast;
    /**
     * Kept from the last login so removeDevices can send them again; cleared on logout.
     */
    public String username;
    public String password;
    /**
     * Channel from the launching intent's channelId extra, 0 when there is none; onNewIntent
     * overwrites it.
     */
    public int channelId = 0;
    /**
     * Its selectedDevices are the ones removeDevices asks the server to drop.
     */
    public DeviceAdapter deviceAdapter;
    /**
     * Left three times, right twice, left, then centre, each key within a second of the previous
     * one.
     */
    public final int[] keySequence = new int[]{ KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER };
    /**
     * Index in keySequence of the next expected key.
     */
    public int keyIndex = 0;
    /**
     * Time of the last matched key, 0 when no sequence is in progress.
     */
    public long keySequenceTime = 0;
    /**
     * True while a shrink or expand animation runs; it blocks new transitions, Back and the
     * windowed Enter.
     */
    public boolean animating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, the value onNewIntent also treats as no channel.
        channelId = getIntent().getIntExtra("channelId", 0);

        volumeFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        volumeFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // onDestroy clears this reference, and the volume key handlers check it for null before
        // use.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        setContentView(R.layout.activity_main);

        root = findViewById(R.id.mainRoot);

        // Keeps the soft keyboard in step with focus; the listener is removed again in onDestroy.
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(this);

        volumeBar = findViewById(R.id.volumeDisplay);

        logoLayout = findViewById(R.id.logoContainer);
        dateLayout = findViewById(R.id.dateTimeContainer);
        videoContainer = findViewById(R.id.videoContainer);
        videoSelector = findViewById(R.id.videoContainerSelector);
        paneContainer = findViewById(R.id.videoFragmentContainer);

        accountNameView = findViewById(R.id.accountName);
        timeView = findViewById(R.id.time);
        dateView = findViewById(R.id.date);

        // Applies the orientation-specific header and video proportions once the views are found;
        // onConfigurationChanged repeats it.
        updateLayoutParams();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a pending exit toast so it is not left on screen after the activity is gone.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        // Must run before root is cleared below, because the observer is reached through root.
        root.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);

        // Releases the views and services so the destroyed activity no longer holds them.
        volumeFadeIn = null;
        volumeFadeOut = null;
        audioManager = null;
        root = null;
        volumeBar = null;
        logoLayout = null;
        dateLayout = null;
        videoContainer = null;
        videoSelector = null;
        paneContainer = null;
        accountNameView = null;
        timeView = null;
        dateView = null;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // An EditText gaining focus forces the soft keyboard up, any other non-null focus hides
        // it, and a null new focus leaves it alone; both branches act only when the input method
        // manager exists and reports itself active.
        if (newFocus instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && imm.isActive())
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else if (newFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && imm.isActive())
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, Back is consumed in dispatchKeyEvent only on the press, so the release
        // can still reach this method, as it can right after a press has started shrinking the
        // video; these guards keep that release from counting as a first exit press.
        if (fullScreen.get() || animating)
            return;

        // A second press while the first press's toast is still showing exits; otherwise a new
        // toast is shown and kept.
        if (toast != null && toast.getView().isShown()) {
            toast.cancel();

            finish();
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen drops back to the windowed layout; shrinkVideo does nothing when it
        // is already windowed.
        shrinkVideo(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Set before super.onStart(), so the time since the last interaction counts from this
        // start.
        lastInteraction = System.currentTimeMillis();

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The launcher's recommendation row shows the recently watched channels as they are now.
        startService(new Intent(this, UpdateRecommendationsService.class));
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public DeviceAuthenticator.AuthState getAuthState() {
        return authState;
    }

    @Override
    public long getLastInteraction() {
        return lastInteraction;
    }

    @Override
    public ViewGroup getRootLayout() {
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutParams();
    }

    public void activate(View view) {
        // Without camera permission it only asks for it with request code 200;
        // onRequestPermissionsResult calls back here once it is granted, which is why the View
        // argument may be null.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] { Manifest.permission.CAMERA };

            ActivityCompat.requestPermissions(this, permissions, 200);
        } else {
            // Clears any earlier login error before the scanner opens.
            TextView error = findViewById(R.id.loginError);

            error.setText("");

            startActivity(new Intent(this, ScannerActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked because only the camera permission is requested; a
        // denial leaves everything as it is.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            activate(null);
    }

    public void login(View view) {
        TextView user = findViewById(R.id.username);
        TextView pass = findViewById(R.id.password);
        TextView error = findViewById(R.id.loginError);

        // Does nothing if any of the three views is missing from the current layout; otherwise the
        // credentials are kept for removeDevices before the authenticator starts the login.
        if (user != null && pass != null && error != null) {
            this.username = user.getText().toString();
            this.password = pass.getText().toString();

            error.setText("");
            authenticator.login(username, password);
        }
    }

    public final void clearPane() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Found by container id through the fragment manager, separately from the inherited
        // fragment field.
        final VideoFragment videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentById(R.id.videoFragmentContainer);

        videoSelector.setBackgroundColor(Color.TRANSPARENT);

        if (videoFragment != null) {
            // A fragment that is already being removed is not removed a second time.
            if (!videoFragment.isRemoving())
                transaction.remove(videoFragment);
        }

        // Views added straight into the container, outside any fragment, are cleared as well.
        paneContainer.removeAllViews();

        // Allowing state loss lets this run even after the activity's state has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastInteraction = System.currentTimeMillis();

        // A touch that closes the idle screen is consumed and does nothing else.
        if (dismissIdleScreen())
            return true;

        // While the authenticator is busy, every touch is dropped.
        if (authenticator.isBusy())
            return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event counts as interaction, releases included, before any filtering.
        lastInteraction = System.currentTimeMillis();

        if (dismissIdleScreen())
            return true;

        // While the authenticator is busy, keys are dropped entirely, volume keys included.
        if (authenticator.isBusy())
            return true;

        // A hidden remote key sequence opens the bitrate pane
        if (event.getAction() == KeyEvent.ACTION_DOWN && !fullScreen.get()) {
            // A gap of more than 1000 ms since the last matched key restarts the sequence; for
            // example, LEFT at 0 ms and LEFT at 1200 ms leave keyIndex at 1, not 2.
            if (keySequenceTime > 0 && keySequenceTime + 1000 < System.currentTimeMillis()) {
                keySequenceTime = 0;
                keyIndex = 0;
            }

            // Only the key that completes the sequence is consumed; the keys before it still reach
            // the focused view, so D-pad moves on the panes keep working.
            if (event.getKeyCode() == keySequence[keyIndex]) {
                if (keySequence.length == keyIndex + 1) {
                    keySequenceTime = 0;
                    keyIndex = 0;

                    // The inherited fragment field is cast to VideoFragment and may be null before
                    // playback is set up.
                    VideoFragment videoFragment = (VideoFragment) fragment;

                    // The bitrate overlay is inflated at most once, placed at child index 1 of the
                    // fragment's root and filled with the player's current resolution; the video
                    // is expanded whether or not the overlay was just added.
                    if (videoFragment != null && videoFragment.overlayPane == null) {
                        videoFragment.overlayPane = (RelativeLayout) videoFragment.getLayoutInflater().inflate(R.layout.bitrate_pane, videoFragment.rootView, false);

                        videoFragment.rootView.addView(videoFragment.overlayPane, 1);

                        videoFragment.overlayText = videoFragment.overlayPane.findViewById(R.id.bitratePaneResolutionValue);
                        videoFragment.overlayText.setText(((PlayerController) videoFragment.playerController).resolution);
                    }

                    expandVideo();

                    return true;
                } else {
                    keyIndex++;
                    keySequenceTime = System.currentTimeMillis();
                }
            } else {
                keySequenceTime = 0;
                keyIndex = 0;
            }
        }

        switch (event.getKeyCode()) {
            // Toggle-mute exists only from API 23, so on older devices the mute key falls through
            // to normal dispatch.
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                if (event.getAction() == KeyEvent.ACTION_DOWN && audioManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If the volume change throws SecurityException, the key is not consumed and
                    // goes on to normal dispatch without showing the volume bar.
                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_TOGGLE_MUTE, 0);
                        showVolume();

                        return true;
                    } catch (SecurityException ignored) {
                    }
                }

                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                // As with mute, the key is consumed only when the volume change goes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && audioManager != null) {
                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                        showVolume();

                        return true;
                    } catch (SecurityException ignored) {
                    }
                }

                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN && audioManager != null) {
                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                        showVolume();

                        return true;
                    } catch (SecurityException ignored) {
                    }
                }

                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // In the windowed layout, centre or Enter goes full screen once the device is
                // active; in full screen these keys pass this switch and reach the pane handling
                // below.
                if (!fullScreen.get() && !animating && authState.equals(DeviceAuthenticator.AuthState.ACTIVE)) {
                    expandVideo();

                    return true;
                }

                break;
        }

        // In full screen every key goes through the pane handling, and handled decides whether
        // normal dispatch still sees it.
        if (fullScreen.get()) {
            VideoFragment videoFragment = (VideoFragment) fragment;

            if (videoFragment != null) {
                int keyCode = event.getKeyCode();
                boolean handled = false;

                // Breaking out of this block skips the rest of the handling and goes straight to
                // the return with the current value of handled.
                keyHandling:
                {
                    // Swallow fast repeats of the same key while some panes are shown
                    if (event.getAction() == KeyEvent.ACTION_DOWN && videoFragment.lastKeyCode == keyCode
                            && (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) && keyCode != KeyEvent.KEYCODE_DEL
                            && keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                            && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                            && videoFragment.lastKeyTime != 0 && new Date().getTime() - videoFragment.lastKeyTime < 300) {
                        // Swallowed presses do not update lastKeyTime, so a held key is timed from
                        // the last accepted press: after a press at 0 ms, a repeat at 250 ms is
                        // dropped and one at 320 ms gets through.
                        if (videoFragment.synopsisPane != null) {
                            handled = true;
                            break keyHandling;
                        }

                        RelativeLayout subPane = videoFragment.recordingChannelListContainer;

                        // Java binds && tighter than ||, so this reads (sub pane present and not
                        // visible) or noOverlayShown(); noOverlayShown() alone is enough to swallow the
                        // repeat.
                        if (subPane != null && subPane.getVisibility() != View.VISIBLE || videoFragment.noOverlayShown()) {
                            handled = true;
                            break keyHandling;
                        }
                    }

                    // A second, shorter window drops repeats within 100 ms while the EPG or the
                    // recording channel list is visible; unlike the 300 ms filter, it also covers
                    // digits and Delete.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && videoFragment.lastKeyCode == keyCode
                            && keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                            && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                            && videoFragment.lastKeyTime != 0 && new Date().getTime() - videoFragment.lastKeyTime < 100) {
                        if (videoFragment.epgContainer.getVisibility() == View.VISIBLE) {
                            handled = true;
                            break keyHandling;
                        }

                        RelativeLayout subPane = videoFragment.recordingChannelListContainer;

                        if (subPane != null && subPane.getVisibility() == View.VISIBLE) {
                            handled = true;
                            break keyHandling;
                        }
                    }

                    // A release clears the remembered key, so the next press of the same key is
                    // never taken for a repeat; a press records the key and its time for the
                    // filters above.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        videoFragment.lastKeyCode = 0;
                        videoFragment.lastKeyTime = 0;
                    } else {
                        videoFragment.lastKeyCode = keyCode;
                        videoFragment.lastKeyTime = new Date().getTime();
                    }

                    // Long presses and releases stop here unhandled, after the bookkeeping above,
                    // and go to normal dispatch.
                    if (event.isLongPress() || event.getAction() != KeyEvent.ACTION_DOWN)
                        break keyHandling;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            // Only the first Back press acts; auto-repeats go unhandled to normal
                            // dispatch.
                            if (event.getRepeatCount() != 0)
                                break keyHandling;

                            // Back closes the innermost thing first: a channel number being typed;
                            // with nothing else shown, the bitrate overlay, then resumePrevious on
                            // a seekable player, then full screen itself; otherwise synopsis,
                            // reminders, and with the pager hidden the buttons pane, menu, EPG and
                            // recording lists; a visible pager is hidden if the player has loaded,
                            // otherwise full screen is left.
                            TextView prompt = videoFragment.channelDisplay;

                            if (prompt != null && prompt.getVisibility() == View.VISIBLE) {
                                videoFragment.hideChannelDisplay(false);
                            } else if (videoFragment.nothingShown()) {
                                if (videoFragment.overlayPane != null)
                                    videoFragment.hideOverlayPane();
                                else if (((PlayerController) videoFragment.playerController).isSeekable())
                                    ((PlayerController) videoFragment.playerController).resumePrevious();
                                else
                                    onExitFullScreen();
                            } else {
                                ViewGroup infoPane = videoFragment.synopsisPane;

                                if (infoPane != null && infoPane.getVisibility() == View.VISIBLE) {
                                    videoFragment.hideSynopsis(true);
                                } else {
                                    LinearLayout trackPane = videoFragment.reminderPane;

                                    if (trackPane != null && trackPane.getVisibility() == View.VISIBLE) {
                                        videoFragment.hideReminders();
                                    } else if (videoFragment.channelPagerContainer.getVisibility() != View.VISIBLE) {
                                        if (videoFragment.buttonsPane.getVisibility() == View.VISIBLE) {
                                            videoFragment.hideButtonsPane();
                                        } else {
                                            // Each step back inside the menu clicks that screen's
                                            // own back button so its listener does the navigation;
                                            // on the new-device screen, Back returns to My
                                            // Devices.
                                            RelativeLayout menuPane = videoFragment.menuPane;

                                            if (menuPane != null) {
                                                // Step back inside the menu before closing it
                                                if (menuPane.findViewById(R.id.menuPaneViewMessage).getVisibility() == View.VISIBLE)
                                                    videoFragment.menuPane.findViewById(R.id.messageBack).performClick();
                                                else if (videoFragment.menuPane.findViewById(R.id.menuPaneMyAccountChangePassword).getVisibility() == View.VISIBLE)
                                                    videoFragment.menuPane.findViewById(R.id.menuButtonChangePasswordBack).performClick();
                                                else if (videoFragment.menuPane.findViewById(R.id.menuPaneNewDevice).getVisibility() != View.VISIBLE)
                                                    videoFragment.hideMenu();
                                                else
                                                    videoFragment.menuPane.findViewById(R.id.menuButtonMyDevices).performClick();
                                            } else if (videoFragment.epgContainer.getVisibility() == View.VISIBLE) {
                                                // The EPG's category panel closes first when
                                                // hideCategoryPanel reports that it did so;
                                                // otherwise the EPG itself is hidden.
                                                EpgFragment epgFragment = (EpgFragment) videoFragment.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);

                                                if (epgFragment == null || !epgFragment.hideCategoryPanel())
                                                    videoFragment.hideEpg(true);
                                            } else {
                                                RelativeLayout optionsPane = videoFragment.recordingListPane;

                                                // With no recording list on screen, Back is left
                                                // unhandled for normal dispatch.
                                                if (optionsPane == null || optionsPane.getVisibility() != View.VISIBLE)
                                                    break keyHandling;

                                                if (videoFragment.recordingChannelListContainer.getVisibility() == View.VISIBLE)
                                                    videoFragment.hideRecordingChannelList();
                                                else
                                                    videoFragment.hideRecordingList(true);
                                            }
                                        }
                                    } else if (((PlayerController) videoFragment.playerController).isLoaded()) {
                                        videoFragment.hideChannelPager(false, true);
                                    } else {
                                        onExitFullScreen();
                                    }
                                }
                            }

                            // Every other Back path counts as handled.
                            handled = true;
                            break;
                        }

                        case KeyEvent.KEYCODE_0:
                        case KeyEvent.KEYCODE_1:
                        case KeyEvent.KEYCODE_2:
                        case KeyEvent.KEYCODE_3:
                        case KeyEvent.KEYCODE_4:
                        case KeyEvent.KEYCODE_5:
                        case KeyEvent.KEYCODE_6:
                        case KeyEvent.KEYCODE_7:
                        case KeyEvent.KEYCODE_8:
                        case KeyEvent.KEYCODE_9:
                            // Key codes 0 to 9 are consecutive, so KEYCODE_5 gives an offset of 5
                            // and the digit '5'; the fragment's return value says whether it used
                            // it.
                            handled = videoFragment.onDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                            break;

                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Direction keys count as handled only when the fragment's navigate
                            // methods report that they acted.
                            handled = videoFragment.navigateUp();
                            break;

                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            handled = videoFragment.navigateDown();
                            break;

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            handled = videoFragment.navigateLeft();
                            break;

                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            handled = videoFragment.navigateRight();
                            break;

                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Only on the first press and never while the buttons pane is shown:
                            // commits a typed channel number; on a live channel's pager, plays the
                            // selected channel if it differs from the current media and otherwise
                            // opens the buttons pane; with nothing shown, opens the pager.
                            if (event.getRepeatCount() == 0 && videoFragment.buttonsPane.getVisibility() != View.VISIBLE) {
                                TextView prompt = videoFragment.channelDisplay;

                                if (prompt != null && prompt.getVisibility() == View.VISIBLE) {
                                    videoFragment.commitChannelNumber();
                                    handled = true;
                                    break;
                                }

                                if (videoFragment.channelPagerContainer.getVisibility() == View.VISIBLE && ((PlayerController) videoFragment.playerController).isLiveChannel()) {
                                    Channel channel = videoFragment.channelPagerAdapter.getChannelAt(videoFragment.currentPage);

                                    if (channel != null && !channel.equals(((PlayerController) videoFragment.playerController).getCurrentMedia())) {
                                        ((PlayerController) videoFragment.playerController).play(channel);
                                        videoFragment.userPaging = false;
                                    } else {
                                        videoFragment.showButtonsPane();
                                    }

                                    handled = true;
                                    break;
                                }

                                if (videoFragment.nothingShown()) {
                                    videoFragment.showChannelPager(true);
                                    handled = true;
                                }
                            }

                            break;

                        case KeyEvent.KEYCODE_DEL:
                            // Delete matters only during password entry, where it is passed to the
                            // fragment as the '<' character.
                            if (videoFragment.pendingPasswordAction != null) {
                                videoFragment.enterPasswordDigit('<');
                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            // Transport keys act only on the first press and only for seekable
                            // media.
                            if (event.getRepeatCount() == 0 && ((PlayerController) videoFragment.playerController).isSeekable()) {
                                ((PlayerController) videoFragment.playerController).togglePlayPause();
                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            if (event.getRepeatCount() == 0 && ((PlayerController) videoFragment.playerController).isSeekable()) {
                                PlayerController controller = (PlayerController) videoFragment.playerController;

                                // Stop pauses and seeks to 0 only once the player has loaded, yet
                                // a seekable but unloaded player still consumes the key.
                                if (controller.isLoaded() && controller.isSeekable()) {
                                    controller.player.setPlayWhenReady(false);
                                    controller.seekTo(0L);
                                }

                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                        case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                            if (event.getRepeatCount() == 0 && ((PlayerController) videoFragment.playerController).isSeekable()) {
                                ((PlayerController) videoFragment.playerController).seekBackward();
                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                            if (event.getRepeatCount() == 0 && ((PlayerController) videoFragment.playerController).isSeekable()) {
                                ((PlayerController) videoFragment.playerController).seekForward();
                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_PAGE_UP:
                        case KeyEvent.KEYCODE_CHANNEL_UP:
                            // With the EPG open, channel up moves its channel pager one item
                            // forward without smooth scrolling instead of changing the playing
                            // channel; if the EPG fragment is missing, it falls through to the
                            // zapping check below.
                            if (videoFragment.epgContainer.getVisibility() == View.VISIBLE) {
                                EpgFragment epgFragment = (EpgFragment) videoFragment.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);

                                if (epgFragment != null) {
                                    ViewPager2 pager = epgFragment.channelPager;
                                    pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                                    handled = true;
                                    break;
                                }
                            }

                            if (videoFragment.noOverlayShown()) {
                                videoFragment.userPaging = false;
                                ((PlayerController) videoFragment.playerController).nextChannel();
                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_PAGE_DOWN:
                        case KeyEvent.KEYCODE_CHANNEL_DOWN:
                            // Mirror of channel up: one item back in the EPG pager, or
                            // previousChannel when no overlay is shown.
                            if (videoFragment.epgContainer.getVisibility() == View.VISIBLE) {
                                EpgFragment epgFragment = (EpgFragment) videoFragment.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);

                                if (epgFragment != null) {
                                    ViewPager2 pager = epgFragment.channelPager;
                                    pager.setCurrentItem(pager.getCurrentItem() - 1, false);
                                    handled = true;
                                    break;
                                }
                            }

                            if (videoFragment.noOverlayShown()) {
                                videoFragment.userPaging = false;
                                ((PlayerController) videoFragment.playerController).previousChannel();
                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_MENU:
                            if (event.getRepeatCount() == 0) {
                                // Toggles the menu: it opens when no menu pane exists and closes
                                // otherwise.
                                if (videoFragment.menuPane == null)
                                    videoFragment.showMenu();
                                else
                                    videoFragment.hideMenu();

                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_GUIDE:
                        case KeyEvent.KEYCODE_F2:
                        case KeyEvent.KEYCODE_F5:
                        case KeyEvent.KEYCODE_PROG_GREEN:
                            if (event.getRepeatCount() == 0) {
                                // Guide keys always close a visible EPG but open it only when no
                                // overlay is shown; otherwise they are left to normal dispatch.
                                if (videoFragment.epgContainer.getVisibility() == View.VISIBLE) {
                                    videoFragment.hideEpg(true);
                                    handled = true;
                                } else if (videoFragment.noOverlayShown()) {
                                    videoFragment.showEpg();
                                    handled = true;
                                }
                            }

                            break;

                        case KeyEvent.KEYCODE_F3:
                        case KeyEvent.KEYCODE_PROG_YELLOW:
                        case 1184: // non-standard remote key code
                            // Audio track cycling needs the screen to be free of overlays.
                            if (event.getRepeatCount() == 0 && videoFragment.noOverlayShown()) {
                                videoFragment.nextAudioTrack();
                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_F1:
                        case KeyEvent.KEYCODE_INFO:
                        case KeyEvent.KEYCODE_PROG_RED:
                            if (event.getRepeatCount() == 0) {
                                ViewGroup infoPane = videoFragment.synopsisPane;

                                // Info keys toggle the synopsis the same way the guide keys toggle
                                // the EPG.
                                if (infoPane != null && infoPane.getVisibility() == View.VISIBLE) {
                                    videoFragment.hideSynopsis(true);
                                    handled = true;
                                } else if (videoFragment.noOverlayShown()) {
                                    videoFragment.showSynopsis();
                                    handled = true;
                                }
                            }

                            break;

                        case KeyEvent.KEYCODE_F4:
                        case KeyEvent.KEYCODE_F6:
                        case KeyEvent.KEYCODE_PROG_BLUE:
                            // Subtitle cycling, like audio cycling, needs the screen to be free of
                            // overlays.
                            if (event.getRepeatCount() == 0 && videoFragment.noOverlayShown()) {
                                videoFragment.nextSubtitleTrack();
                                handled = true;
                            }

                            break;

                        case KeyEvent.KEYCODE_MEDIA_RECORD:
                            // Recording is offered only for a live channel and reuses
                            // RecordClick's click handling with a null view.
                            if (event.getRepeatCount() == 0 && ((PlayerController) videoFragment.playerController).isLiveChannel()) {
                                new RecordClick(videoFragment).onClick(null);
                                handled = true;
                            }

                            break;

                        default:
                            break;
                    }
                }

                // Unhandled keys still reach normal dispatch, so focused views see them.
                return handled || super.dispatchKeyEvent(event);
            }
        }

        // Reached in the windowed layout, or in full screen without a fragment.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPasswordChangeResult(int error) {
        // The result goes to the fragment's uiHandler; with no fragment it is dropped.
        VideoFragment videoFragment = (VideoFragment) fragment;

        if (videoFragment != null)
            videoFragment.uiHandler.post(new PasswordResultTask(videoFragment, error));
    }

    @Override
    public void onAuthStateChanged(DeviceAuthenticator.AuthState state) {
        // The single paneLock permit is taken before the change is posted, so a further state
        // change blocks its calling thread until the permit is returned; an interrupted wait is
        // ignored and the change is posted anyway.
        try {
            paneLock.acquire();
        } catch (InterruptedException ignored) {
            /* do nothing */
        }

        handler.post(new StateChangeRunnable(this, state));
    }

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onMaxDevicesReached(List<Device> devices) {
        // The pane work is posted to the main-thread handler instead of running inside the
        // callback.
        handler.post(new MaxDevicesPaneRunnable(this, devices));
    }

    @Override
    public void onLoginError(int error) {
        handler.post(new LoginErrorRunnable(this));
    }

    @Override
    public void onDevicesRemoved() {
    }

    @Override
    public void onLoadingProgress(int current, int max) {
        // LoadingProgressRunnable takes max before current, the reverse of this callback's
        // parameter order.
        handler.post(new LoadingProgressRunnable(this, max, current));
    }

    @Override
    public void onMessagesUpdated() {
        // As with the other fragment callbacks, the refresh is dropped when there is no video
        // fragment.
        VideoFragment videoFragment = (VideoFragment) fragment;

        if (videoFragment != null)
            videoFragment.uiHandler.post(new MessagesRefresher(videoFragment));
    }

    @Override
    public void onExitFullScreen() {
        // Shrinks without a follow-up action.
        shrinkVideo(null);
    }

    @Override
    public void onEnterFullScreen() {
        expandVideo();
    }

    @Override
    public void onLoggedOut() {
        // The stored credentials are forgotten before the menu is updated to hide the account
        // info.
        username = password = null;

        handler.post(new MenuUpdateRunnable(this, false, null));
    }

    @Override
    public void onClockTick() {
        // The formats are created on every tick and follow the device's default locale.
        final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        final DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        final DateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        final Date now = new Date();

        // Puts the weekday on the first line and the long date on the second.
        String date = String.format("%s\n%s", weekFormat.format(now), dateFormat.format(now));

        // Uppercases the first character because some locales give lowercase weekday names; for
        // example, Portuguese 'segunda-feira' becomes 'Segunda-feira'.
        date = date.substring(0, 1).toUpperCase() + date.substring(1);

        // The views are set directly, so this callback must arrive on the main thread.
        timeView.setText(timeFormat.format(now));
        dateView.setText(date);
    }

    @Override
    public void onAccountUpdated() {
    }

    @Override
    public void onAccountInfoUpdated(String accountName, boolean showAccountInfo) {
        // Uses the same runnable as logout, which passes false and null instead.
        handler.post(new MenuUpdateRunnable(this, showAccountInfo, accountName));
    }

    @Override
    public void onUiModeChanged(DeviceAuthenticator.UiMode mode) {
    }

    @Override
    public final void onShowError(final int message) {
        // Shown through the main-thread handler, with message passed on unchanged.
        handler.post(new ShowErrorRunnable(this, message));
    }

    public final void updateTryAgain(View view) {
        TextView text = findViewById(R.id.updateErrorMessage);
        TextView again = findViewById(R.id.try_again);
        TextView later = findViewById(R.id.try_later);
        ProgressBar progress = findViewById(R.id.updateProgressBar);

        // Runs only if the message, the retry button and the progress bar exist; it then hides the
        // message and both buttons, resets the bar to 0 and restarts the update.
        if (text != null && again != null && progress != null) {
            text.setVisibility(View.GONE);
            again.setVisibility(View.GONE);
            later.setVisibility(View.GONE);
            progress.setProgress(0);

            authenticator.startUpdate();
        }
    }

    @Override
    public final void onUpdateProgress(int current, int max) {
        // UpdateProgressRunnable takes max before current, the reverse of this callback's
        // parameter order.
        handler.post(new UpdateProgressRunnable(this, max, current));
    }

    public void removeDevices(View view) {
        // One request per selected device, all with the stored credentials, followed by a new login
        // with the same credentials.
        for (Device device : deviceAdapter.selectedDevices) {
            // A fresh request is built for each device from the RemoteConfig value, carrying the
            // stored credentials and that device's id.
            ApiClient.Request request = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(16));

            request.putParam("username", username);
            request.putParam("password", password);
            request.putParam("deviceId", device.id);
            // Waits for each removal, as the menu's device removal does, so the login below
            // does not reach the server before the devices are gone.
            request.execute();
        }

        authenticator.login(username, password);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);

        int channelId = intent.getIntExtra("channelId", 0);

        // Overwritten even when the extra is missing, which sets it back to 0.
        this.channelId = channelId;

        // Only a positive id switches channel, and only once the fragment has a player; the
        // channel is looked up through the EPG manager.
        if (channelId > 0) {
            VideoFragment videoFragment = (VideoFragment) fragment;

            if (videoFragment != null && videoFragment.playerController != null) {
                Channel channel = epgManager.getChannelById(channelId);

                ((PlayerController) videoFragment.playerController).play(channel);
            }
        }

        String activationHash = intent.getStringExtra("activationHash");

        // An activation hash in the intent sends an activation request describing this device, and
        // its reply goes to ActivationResponseCallback, which is built around the authenticator.
        if (activationHash != null) {
            ApiClient apiClient = authenticator.app.apiClient;
            ApiClient.Request request = apiClient.newRequest(RemoteConfig.getConfigString(19));

            request.putParam("hash", activationHash);
            request.putParam("releaseId", authenticator.releaseId);
            request.putLong("versionCode", authenticator.versionCode);
            request.putInt("apiLevel", Build.VERSION.SDK_INT);
            request.putParam("macAddress", authenticator.macAddress);
            request.putParam("cpuSerialNumber", authenticator.cpuSerial);
            request.putParam("deviceBrand", authenticator.deviceBrand);
            request.putParam("deviceModel", authenticator.deviceModel);

            ActivationResponseCallback callback = new ActivationResponseCallback(authenticator);

            request.send(callback);
        }
    }

    @Override
    public void onDevicesRefresh(String hash) {
        VideoFragment videoFragment = (VideoFragment) fragment;

        // Dropped when there is no video fragment to refresh.
        if (videoFragment != null)
            videoFragment.uiHandler.post(new MyDevicesRefreshRunnable(videoFragment, hash));
    }

    @Override
    public void onActivationCodeExpiry(String hash) {
        VideoFragment videoFragment = (VideoFragment) fragment;

        if (videoFragment != null)
            videoFragment.uiHandler.post(new ActivationCodeExpiry(videoFragment, hash));
    }

    @Override
    public void onActivationQr(String hash) {
        VideoFragment videoFragment = (VideoFragment) fragment;

        if (videoFragment != null)
            videoFragment.uiHandler.post(new ActivationQrTask(videoFragment, hash));
    }

    @Override
    public void onActivationCodeCleared(int message) {
        VideoFragment videoFragment = (VideoFragment) fragment;

        if (videoFragment != null)
            videoFragment.uiHandler.post(new ClearActivationCodeTask(videoFragment, message));
    }

    /**
     * Takes the video from full screen back to the windowed layout and then runs runnable; if it
     * is already windowed or an animation is running, runnable runs at once and nothing else
     * changes.
     */
    public final void shrinkVideo(final Runnable runnable) {
        synchronized (fullScreen) {
            if (!animating && fullScreen.get()) {
                animating = true;

                VideoFragment videoFragment = (VideoFragment) fragment;

                if (videoFragment != null) {
                    // Deactivates the fragment, stops its reminder worker and closes every pane
                    // before the animation starts, so nothing is left over the shrinking video.
                    videoFragment.active = false;
                    videoFragment.reminders.stopWorker();
                    videoFragment.hideChannelPager(true, true);
                    videoFragment.hideButtonsPane();
                    videoFragment.hideRecordingList(false);
                    videoFragment.hideEpg(false);
                    videoFragment.hideSynopsis(false);
                    videoFragment.hideReminders();
                    videoFragment.hideMenu();
                    videoFragment.hideOverlayPane();
                }

                videoContainer.setBackgroundColor(Color.TRANSPARENT);
                ((ConstraintLayout.LayoutParams) videoContainer.getLayoutParams()).topToTop = ConstraintLayout.LayoutParams.UNSET;
                videoContainer.requestLayout();

                int margin = getResources().getDimensionPixelOffset(R.dimen.mainActivityVideoContainerSelectorMargin);
                ((ConstraintLayout.LayoutParams) videoSelector.getLayoutParams()).setMargins(margin, margin, margin, margin * 2);
                videoSelector.requestLayout();

                // The value runs from 1.0 down to 0.7 over 500 ms, and each frame goes to
                // ShrinkVideoHeightListener.
                ValueAnimator heightAnimator = ValueAnimator.ofFloat(1.0f, 0.7f).setDuration(500);

                heightAnimator.addUpdateListener(new ShrinkVideoHeightListener(this));

                heightAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        final int padding = getResources().getDimensionPixelOffset(R.dimen.mainActivityVideoContainerSelectorPadding);

                        videoSelector.setPadding(padding, padding, padding, padding);
                        videoSelector.setBackgroundResource(R.drawable.background_normal_focused);

                        // fullScreen turns false only here, at the end of the animation, so key
                        // handling treats the screen as full until then.
                        fullScreen.set(false);

                        // Unlocks the orientation again, undoing the landscape lock taken in
                        // expandVideo.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                        animating = false;

                        // The follow-up runs only after the layout is fully windowed.
                        if (runnable != null)
                            runnable.run();
                    }
                });

                heightAnimator.start();
            } else if (runnable != null)
                runnable.run();
        }
    }

    public void expandVideo() {
        // Does nothing unless the device is active and the video is windowed with no animation
        // running; calls made during an animation are dropped, not queued.
        if (authState.equals(DeviceAuthenticator.AuthState.ACTIVE)) {
            synchronized (fullScreen) {
                if (!animating && !fullScreen.get()) {
                    animating = true;

                    // Locks landscape at the start, before the value animates from 0.7 to 1.0
                    // through ExpandVideoHeightListener.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                    videoSelector.setBackgroundColor(Color.BLACK);
                    videoSelector.setPadding(0, 0, 0, 0);

                    ValueAnimator heightAnimator = ValueAnimator.ofFloat(0.7f, 1.0f).setDuration(500);

                    heightAnimator.addUpdateListener(new ExpandVideoHeightListener(this));

                    heightAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // The full-screen layout is applied only at the end: black background,
                            // top pinned to the parent and no selector margins.
                            videoContainer.setBackgroundColor(Color.BLACK);
                            ((ConstraintLayout.LayoutParams) videoContainer.getLayoutParams()).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                            videoContainer.requestLayout();

                            ((ConstraintLayout.LayoutParams) videoSelector.getLayoutParams()).setMargins(0, 0, 0, 0);
                            videoSelector.requestLayout();

                            fullScreen.set(true);

                            animating = false;

                            VideoFragment videoFragment = (VideoFragment) fragment;

                            if (videoFragment != null) {
                                videoFragment.active = true;

                                // Since && binds tighter than ||, the pager appears when the
                                // player has not loaded, or when it is seekable and paused.
                                if (!((PlayerController) videoFragment.playerController).isLoaded()
                                        || ((PlayerController) videoFragment.playerController).isSeekable()
                                        && ((PlayerController) videoFragment.playerController).isPaused())
                                    videoFragment.showChannelPager(true);

                                // The worker slot is checked and filled under its own lock, so two
                                // expands do not both fill it.
                                ReminderScheduler scheduler = videoFragment.reminders;

                                // Start the scheduler task unless one is already set
                                synchronized (scheduler.worker) {
                                    if (scheduler.worker.get() == null)
                                        scheduler.worker.set(new ReminderScheduler.ReminderThread(scheduler));
                                }
                            }
                        }
                    });

                    heightAnimator.start();
                }
            }
        }
    }

    public void showVolume() {
        // The bar uses the music stream's own scale; for example, a maximum of 15 with 7 current
        // shows it about half full.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Fades in only when hidden, so repeated presses do not restart the animation.
        if (volumeBar.getVisibility() != View.VISIBLE) {
            volumeBar.startAnimation(volumeFadeIn);
            volumeBar.setVisibility(View.VISIBLE);
        }

        // Moving the hide to 2000 ms after the latest change keeps the bar up while a volume key
        // is held.
        handler.removeCallbacks(hideVolumeRunnable);
        handler.postDelayed(hideVolumeRunnable, 2000);
    }

    /**
     * Portrait stacks logo and date at full width and 20% height each, date under logo, with the
     * video 60% high and the selector's width spread and height wrapped; landscape places them
     * side by side at half width and 30% height, date pinned top right, with the video 70% high
     * and the selector's width wrapped and height spread.
     */
    public final void updateLayoutParams() {
        ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams) logoLayout.getLayoutParams();
        ConstraintLayout.LayoutParams dateParams = (ConstraintLayout.LayoutParams) dateLayout.getLayoutParams();
        ConstraintLayout.LayoutParams videoParams = (ConstraintLayout.LayoutParams) videoContainer.getLayoutParams();
        ConstraintLayout.LayoutParams selectorParams = (ConstraintLayout.LayoutParams) videoSelector.getLayoutParams();

        final int margin = getResources().getDimensionPixelOffset(R.dimen.mainActivityVideoContainerSelectorMargin);

        // The bottom margin is doubled, as in shrinkVideo.
        selectorParams.setMargins(margin, margin, margin, margin * 2);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            logoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            logoParams.matchConstraintPercentHeight = 0.2f;
            logoParams.matchConstraintPercentWidth = 1.0f;

            dateParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dateParams.matchConstraintPercentHeight = 0.2f;
            dateParams.matchConstraintPercentWidth = 1.0f;
            dateParams.topToBottom = R.id.logoContainer;
            dateParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            dateParams.topToTop = ConstraintLayout.LayoutParams.UNSET;

            videoParams.matchConstraintPercentHeight = 0.6f;

            selectorParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            selectorParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            selectorParams.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
            selectorParams.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;
        } else {
            logoParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            logoParams.matchConstraintPercentHeight = 0.3f;
            logoParams.matchConstraintPercentWidth = 0.5f;

            dateParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            dateParams.matchConstraintPercentHeight = 0.3f;
            dateParams.matchConstraintPercentWidth = 0.5f;
            dateParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            dateParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            dateParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

            videoParams.matchConstraintPercentHeight = 0.7f;

            selectorParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            selectorParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            selectorParams.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;
            selectorParams.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
        }

        // Setting the params back makes each view lay out again with the changes.
        logoLayout.setLayoutParams(logoParams);
        dateLayout.setLayoutParams(dateParams);
        videoContainer.setLayoutParams(videoParams);
        videoSelector.setLayoutParams(selectorParams);
    }

    public void showHeader() {
        // Looks the containers up by id instead of using the logo and date fields.
        findViewById(R.id.logoContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.dateTimeContainer).setVisibility(View.VISIBLE);
    }

    public void setWelcomeText() {
        // Fills the welcome string with the app name.
        accountNameView.setText(getString(R.string.welcome, getString(R.string.app_name)));
    }

    /**
     * True while the video fragment is shown (it plays on its own); an error state keeps it in
     * restorePlayback.
     */
    public final AtomicBoolean playing = new AtomicBoolean(false);
    public boolean restorePlayback = false;

    /**
     * Pauses the video fragment's player, if there is one.
     */
    public void stopPlayback() {
        // Only the controller's auto-play flag changes, and playing is cleared even with no
        // fragment or controller.
        if (fragment != null && fragment.playerController != null)
            ((PlayerController) fragment.playerController).setAutoPlay(false);

        playing.set(false);
    }

    /**
     * Lets the video fragment's player play again, if there is one.
     */
    public void startPlayback() {
        // Only the controller's auto-play flag changes, and playing is set even with no fragment
        // or controller.
        if (fragment != null && fragment.playerController != null)
            ((PlayerController) fragment.playerController).setAutoPlay(true);

        playing.set(true);
    }

}

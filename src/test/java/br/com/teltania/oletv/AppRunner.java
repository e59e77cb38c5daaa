package br.com.teltania.oletv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, against the stand-in server (account demo,
 * password 1234). It does the host's part and no more: the package's signing certificate, MainActivity
 * launched from the launcher intent on a TV-sized screen out of touch mode, and the main looper run in
 * real time. The steps come from -Dsteps, in order: a key name as KeyEvent.keyCodeFromString reads it
 * (delivered as a remote's key reaches the window), text:WORD typed into the focused field, or
 * wait:SECONDS. After each step a numbered PNG of the screen is saved under target/screens and one line
 * is printed. Not a test (surefire's default includes leave it out); README has the command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner extends AppTest {
    @Before
    @Override
    public void startServer() throws Exception {
        super.startServer();
        server.addAccount("demo", "1234", "Conta de demonstração", 3);
    }

    @Test
    public void run() throws Exception {
        launch();
        File screens = new File("target/screens");
        screens.mkdirs();
        String[] steps = ("start " + System.getProperty("steps", "")).trim().split("\\s+");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            if (step.startsWith("wait:")) {
                runFor(Math.round(Double.parseDouble(step.substring(5)) * 1000));
            } else if (step.startsWith("text:")) {
                ((TextView) activity.getWindow().getDecorView().findFocus()).append(step.substring(5));
            } else if (!step.equals("start")) {
                int code = KeyEvent.keyCodeFromString(step);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    throw new IllegalArgumentException("Unknown key: " + step);
                }
                key(code);
            }
            runFor(1000);
            File file = new File(screens, String.format("%02d-%s.png", i, step.replace(':', '-')));
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.printf("%02d %-14s %-10s %s%n", i, step, activity.getAuthState(), file);
        }
    }

    /** Runs the main looper in real time, so that the app's threads reach the stand-in. */
    private void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (last < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }
}

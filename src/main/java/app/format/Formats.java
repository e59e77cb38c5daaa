/*
 * Holds shared date formats for the default locale and turns byte counts into readable sizes with
 * binary prefixes.
 */
package app.format;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Formats {
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat longDateFormat;

    static {
        new SimpleDateFormat("EEEE, d 'de' MMMM", Locale.getDefault());
        longDateFormat = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy.", Locale.getDefault());
    }

    public static String formatBytes(long bytes, String unit) {
        if (bytes <= 0) return String.format(Locale.getDefault(), "%.2f %s", 0f, unit);

        // exp is log base 1024 rounded to the nearest integer; for example, 512 bytes gives 0.9,
        // which rounds to 1, so the result is "0.50 K"; 20 bytes gives 0 and prints "20.00".
        int exp = (int) Math.round(Math.log(bytes) / Math.log(1024));

        if (exp == 0) return String.format(Locale.getDefault(), "%.2f %s", (float) bytes, unit);
        // The cap keeps charAt(exp-1) inside "KMGTPE".
        if (exp > 6) exp = 6;

        return String.format(Locale.getDefault(), "%.2f %s%s", (float) bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp-1), unit);
    }
}

package app.home.ui;

import br.com.teltania.iptv.rapid.R;

/**
 * Runnable that moves focus to the parental control button and opens its options.
 */
public final class FocusParentalControlTask implements Runnable {

    public final VideoFragment menu;

    public FocusParentalControlTask(final VideoFragment menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        // Cleared before refocusing, so this restore does not reopen the menu.
        this.menu.menuFresh = false;
        this.menu.menuPane.findViewById(R.id.menuButtonParentalControl).requestFocus();
        this.menu.showParentalControlOptions();
    }

}

/*
 * Runnable that clears the owner VideoFragment's menuFresh flag, moves focus to the
 * parental-control button in its menu pane, then opens the parental-control options.
 */
package app.home.ui;

import br.com.teltania.iptv.rapid.R;

public final class FocusParentalControlTask implements Runnable {

    public final VideoFragment owner;

    public FocusParentalControlTask(final VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.menuFresh = false;
        this.owner.menuPane.findViewById(R.id.menuButtonParentalControl).requestFocus();
        this.owner.showParentalControlOptions();
    }

}

/*
 * Checks the hearts menu prices. Each test stores a number of hearts and gems, opens the menu from
 * the home screen's hearts button and clicks one option. It then reads the new totals from prefs,
 * the hearts counter and any toast.
 */
package com.dorlaria.learnoldnorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HeartsMenuTest extends AppTestBase {

    /**
     * Kept so that tests can read the hearts counter after the menu changes it.
     */
    private MainActivity home;

    private Dialog openHeartsMenu(int hearts, int gems) {
        prefs.edit().putInt("remainingHearts", hearts).putInt("totalGems", gems).commit();
        home = home();
        click(home, R.id.main_hearts_imageButton);
        return dialog();
    }

    @Test
    public void refillTakesOneHundredGemsForFiveHearts() {
        // 2 hearts and 150 gems: refilling to 5 costs 100 and leaves 50, and the menu closes.
        Dialog menu = openHeartsMenu(2, 150);
        click(menu, R.id.refillHeartsTextView);
        assertEquals(5, prefs.getInt("remainingHearts", 0));
        assertEquals(50, prefs.getInt("totalGems", 0));
        assertEquals("5", text(home, R.id.main_hearts_textView));
        assertFalse(menu.isShowing());
    }

    @Test
    public void plusOneTakesTwentyFiveGemsForOneHeart() {
        // 30 gems minus 25 leave 5, and 2 hearts plus one make 3.
        Dialog menu = openHeartsMenu(2, 30);
        click(menu, R.id.addOneHeartTextView);
        assertEquals(3, prefs.getInt("remainingHearts", 0));
        assertEquals(5, prefs.getInt("totalGems", 0));
        assertEquals("3", text(home, R.id.main_hearts_textView));
    }

    @Test
    public void tooFewGemsChangeNothing() {
        // 20 gems are below both prices, 100 and 25, so each click only shows the toast.
        Dialog menu = openHeartsMenu(2, 20);
        click(menu, R.id.refillHeartsTextView);
        assertEquals("Not enough gems", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the second check see only the toast from the second click.
        ShadowToast.reset();
        click(menu, R.id.addOneHeartTextView);
        assertEquals("Not enough gems", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getInt("remainingHearts", 0));
        assertEquals(20, prefs.getInt("totalGems", 0));
    }

    @Test
    public void getUnlimitedOpensTheUpsell() {
        // Full hearts and no gems still reach the upsell, so this option does not depend on either
        // total.
        Dialog menu = openHeartsMenu(5, 0);
        click(menu, R.id.getUnlimitedHeartsTextView);
        assertEquals(LoadingAd.class.getName(), nextStarted().getComponent().getClassName());
    }
}

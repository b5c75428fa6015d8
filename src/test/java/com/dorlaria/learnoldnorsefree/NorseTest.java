/*
 * Checks the short-twig Younger Futhark transliteration, both through the home screen's translate
 * button and by calling Norse directly, covering letter folding and the characters it leaves as
 * they are.
 */
package com.dorlaria.learnoldnorsefree;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class NorseTest extends AppTestBase {

    @Test
    public void homeScreenTranslatorWritesThePhraseInRunes() {
        MainActivity home = home();
        EditText translateEditText = home.findViewById(R.id.translateEditText);
        translateEditText.setText("Þórr er sterkr");
        click(home, R.id.translateEditTextImageButton);
        assertEquals("ᚦᚭᚱᚱ᛫ᛁᚱ᛫ᛌᛐᛁᚱᚴᚱ", translateEditText.getText().toString());
    }

    @Test
    public void casesAccentsAndTheThPairFold() {
        Norse norse = new Norse();
        assertEquals(norse.youngerFutharkShortTwigTranslation("tha", true), norse.youngerFutharkShortTwigTranslation("ÞA", true));
        // Worked case: the pair Th and the letter ð each give the same rune as Þ, so the four
        // letters of Thða yield three runes.
        assertEquals("ᚦᚦᛆ", norse.youngerFutharkShortTwigTranslation("Thða", true));
        assertEquals("ᛆᛆᛆᛁᛁᛁᛁᛁᚭᚭᚭᚭᚢᚢᚢᚢᚢᚢᚢ", norse.youngerFutharkShortTwigTranslation("aÁæiíeéjoóǫöuúvwyýø", true));
        // Several letters share one rune (k, g, c and q; t and d; b and p), and x gives two runes,
        // so these 17 letters produce 18 runes.
        assertEquals("ᚠᚱᚴᚴᚴᚴᚽᚿᛌᛐᛐᛓᛓᛙᛚᛧᚴᛌ", norse.youngerFutharkShortTwigTranslation("frkgcqhnstdbpmlzx", true));
    }

    @Test
    public void otherCharactersStayAndSpacesBecomeSeparators() {
        Norse norse = new Norse();
        assertEquals("ᛁᚴ᛫___᛫ᛆ᛫ᛁᛌᛚᛆᚿᛐᛁ,᛫42!?", norse.youngerFutharkShortTwigTranslation("Ek ___ á Íslandi, 42!?", true));
        assertEquals("ᛁᚴ ᛁᛙ", norse.youngerFutharkShortTwigTranslation("ek em", false));
    }
}

/*
 * Checks the word menu dialog, whose WebView shows Wikipedia, Wiktionary or translate pages, along
 * with the dictionary list and the Huginn screen. Most tests open something from the home screen
 * or DictionaryActivity. They then read either the URL the dialog's WebView last loaded, through
 * its Robolectric shadow, or the next intent the app started. Tests that need the network call
 * goOnline first.
 */
package com.dorlaria.learnoldnorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class WordMenuTest extends AppTestBase {

    /**
     * Returns the last URL handed to the menu's WebView, as recorded by its shadow.
     */
    private static String loadedUrl(Dialog menu) {
        return shadowOf((WebView) menu.findViewById(R.id.wordSelectedWebView)).getLastLoadedUrl();
    }

    @Test
    public void grammarLinkOpensItsWikipediaPageAndOpensItInTheBrowser() throws Exception {
        goOnline();
        MainActivity home = home();
        click(home, R.id.playAppCompatButtonGrammar);
        Dialog menu = dialog();
        assertEquals("https://en.m.wikipedia.org/wiki/Old_Norse#Grammar", loadedUrl(menu));
        // Open in browser sits behind the bottom bar's menu button, so that button is clicked
        // first. The browser intent then carries the same URL the dialog shows.
        click(menu, R.id.generic_reader_bottom_bar_menu_button);
        click(menu, R.id.webViewToolbarMenuTextViewOpenInBrowser);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://en.m.wikipedia.org/wiki/Old_Norse#Grammar", browser.getDataString());
    }

    @Test
    public void translatePageBackKeepsItsLanguageForTheNextTranslation() throws Exception {
        goOnline();
        new Tools().showWordSelectedMenu(home(), "https://translate.google.com/#view=home&op=translate&sl=auto&tl=en&text=Cheers!", null);
        Dialog menu = dialog();
        // The user picks German and translates a text that ends in a bracket
        ((WebView) menu.findViewById(R.id.wordSelectedWebView)).loadUrl("https://translate.google.com/#view=home&op=translate&sl=auto&tl=de&text=Thor%20(god)");
        click(menu, R.id.back_button_imageView);
        // Going back stores the target language of the last loaded page, de from tl=de, as
        // translateTo and closes the dialog, even though the text ends in a bracket.
        assertEquals("de", prefs.getString("translateTo", ""));
        assertTrue(!menu.isShowing());
    }

    @Test
    public void wordOfTheDayOpensItsWiktionaryPage() throws Exception {
        goOnline();
        MainActivity home = home();
        String word = text(home, R.id.wordOfTheDayTextView);
        click(home, R.id.wordOfTheDayTextView);
        // For example, a word of the day Hestr would load the page ending in wiki/hestr#Old_Norse.
        assertEquals("https://en.m.wiktionary.org/wiki/" + word.toLowerCase() + "#Old_Norse", loadedUrl(dialog()));
    }

    @Test
    public void offlineTheFreeEditionClosesTheWordMenu() {
        MainActivity home = home();
        click(home, R.id.playAppCompatButtonMorphology);
        assertTrue(!dialog().isShowing());
    }

    private DictionaryActivity dictionary() {
        // Half a second of idle time lets the activity fill its list before the tests read
        // mGenericList.
        DictionaryActivity dictionary = open(DictionaryActivity.class, new Intent(app, DictionaryActivity.class));
        idle(500);
        return dictionary;
    }

    @Test
    public void dictionaryListsTheSingleWordsSortedWithTheirPronunciation() {
        DictionaryActivity dictionary = dictionary();
        // Each (break)-separated entry of the single-word content becomes one row, whose first
        // line holds the word, its meaning and its pronunciation. The list starts with barn and
        // ends with ǫl, so ǫ sorts after the plain letters.
        assertEquals(Content.getSingleWords().split("\\(break\\)").length, dictionary.mGenericList.size());
        assertEquals("barn\nchild\n/bɑrn/", dictionary.mGenericList.get(0).getLine1());
        assertEquals("ǫl\nale\n/ɔl/", dictionary.mGenericList.get(dictionary.mGenericList.size() - 1).getLine1());
    }

    @Test
    public void dictionarySearchNarrowsByLettersAndRunes() {
        DictionaryActivity dictionary = dictionary();
        EditText search = dictionary.findViewById(R.id.search_editText);
        search.setText("hest");
        assertEquals(1, dictionary.mGenericList.size());
        assertTrue(dictionary.mGenericList.get(0).getLine1().startsWith("hestr\nhorse"));
        // The search also accepts runes: ᚺ in place of h still narrows the list to hrafn alone.
        search.setText("ᚺrafn");
        assertEquals(1, dictionary.mGenericList.size());
        assertTrue(dictionary.mGenericList.get(0).getLine1().startsWith("hrafn\nraven"));
    }

    @Test
    public void dictionaryRowOpensTheWordMenuOnThatWord() throws Exception {
        goOnline();
        DictionaryActivity dictionary = dictionary();
        RecyclerView list = dictionary.findViewById(R.id.recyclerview_gods);
        // The first row is barn, so clicking it loads barn's Wiktionary page.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://en.m.wiktionary.org/wiki/barn#Old_Norse", loadedUrl(dialog()));
    }

    @Test
    public void dictionaryInNamesModeListsTheNames() {
        // The static flag switches DictionaryActivity to the names list, so it is set before the
        // activity opens.
        MainActivity.isOldNorseNames = true;
        DictionaryActivity dictionary = dictionary();
        assertEquals(Content.getOldNorseNames().split("\\(break\\)").length, dictionary.mGenericList.size());
        assertEquals("Bjǫrn \nBear", dictionary.mGenericList.get(0).getLine1());
    }

    @Test
    public void huginnOpensFromItsHomeLinkAndItsBackButtonClosesIt() {
        MainActivity home = home();
        click(home, R.id.mainHuginnTextView);
        Intent intent = nextStarted();
        assertEquals(Huginn.class.getName(), intent.getComponent().getClassName());
        Huginn huginn = open(Huginn.class, intent);
        click(huginn, R.id.back_button_imageView);
        assertTrue(huginn.isFinishing());
    }
}

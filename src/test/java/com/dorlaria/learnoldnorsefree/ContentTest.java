/*
 * Checks the phrase tables in Content against the format the app parses. Entries are separated by
 * "(break)" and read "text {sound_N} (meaning)". Each sound tag must name a raw resource, course
 * lists may only hold entries of the main list and no duplicates, and pronunciation lookup and the
 * word of the day must agree with the lists.
 */
package com.dorlaria.learnoldnorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentTest extends AppTestBase {

    @Test
    public void everySoundTagResolvesToARawResource() {
        // Group 1 takes the tag name without braces, e.g. "{sound_70}" gives "sound_70", which
        // getIdentifier looks up; 0 means no raw resource has that name.
        Matcher tag = Pattern.compile("\\{(sound_\\d+)\\}").matcher(Content.getPhrases);
        int tags = 0;
        while (tag.find()) {
            tags++;
            assertNotEquals(tag.group(1), 0, app.getResources().getIdentifier(tag.group(1), "raw", app.getPackageName()));
        }
        // Guards against the pattern matching nothing at all, which would otherwise let the loop
        // pass with no checks.
        assertTrue(tags > 100);
    }

    @Test
    public void everyCourseListHoldsThirtyDistinctTaggedEntries() {
        for (String list : new String[]{Content.getPhrases, Content.getGreetingsPhrases(), Content.getHobbiesTravelPhrases(), Content.getFoodDrinkPhrases(), Content.getSingleWords()}) {
            // A list that begins with "(break)" would yield an empty first entry, which the letter
            // check below rejects; trailing empty pieces are dropped by split.
            List<String> entries = Arrays.asList(list.split("\\(break\\)"));
            assertTrue(entries.size() >= 30);
            // A set of the same entries being as large as the list proves that no entry appears
            // twice.
            assertEquals(entries.size(), new HashSet<>(entries).size());
            for (String entry : entries) {
                // An entry needs text holding at least one letter and no brackets, braces or
                // slash, then a sound tag, then a meaning in parentheses. For example "Skál!
                // {sound_70} (Cheers!)" matches. The slash is excluded because history entries are
                // joined with "/".
                assertTrue(entry, entry.matches("[^(){}/]*\\p{L}[^(){}/]* \\{sound_\\d+\\} \\([^()/]+\\)"));
                // Every course entry must also appear word for word in the main list.
                assertTrue(entry, Content.getPhrases.contains(entry));
            }
        }
        assertTrue(Content.getOldNorseNames().split("\\(break\\)").length >= 15);
    }

    @Test
    public void pronunciationOfAListedWordAndOfAnUnknownOne() {
        // Lookups are keyed as "(break)word ". The listed "Maðr" yields its IPA, while the
        // inflected "maðrinn" is unknown and yields an empty string.
        assertEquals("/ˈmɑðr/", Content.getPronunciationExtra("(break)Maðr "));
        assertEquals("", Content.getPronunciationExtra("(break)maðrinn "));
        for (String word : Content.getSingleWords().split("\\(break\\)")) {
            // The first token of each single-word entry is the word itself, so this proves every
            // listed word has a pronunciation.
            assertNotEquals(word, "", Content.getPronunciationExtra("(break)" + word.split(" ")[0] + " "));
        }
    }

    @Test
    public void homeScreenWordOfTheDayIsASingleWord() {
        MainActivity home = home();
        // The extra 3 s beyond home's own wait lets the word of the day be filled in.
        idle(3000);
        String wordOfTheDay = text(home, R.id.wordOfTheDayTextView);
        // Prefixing "(break)" lets the first list entry match too. The trailing " {" ensures the
        // whole word matched and not only the start of a longer one.
        assertTrue(wordOfTheDay, ("(break)" + Content.getSingleWords()).contains("(break)" + wordOfTheDay + " {"));
    }
}

/*
 * Provides three unrelated helpers: turning an HTML string into styled text on any Android level,
 * tinting a card black or white to follow the system night mode, and writing Latin-script text in
 * short-twig runes. The transliteration lowercases the text and merges each "th" into one letter
 * first. It then maps every character through a single switch and joins the results, so the output
 * can be longer than the input.
 */
package com.dorlaria.learnoldnorsefree;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class Norse {

    /**
     * Each call parses the whole string afresh and keeps no state, which is why it can be static
     * while the other methods are instance methods.
     */
    public static Spanned fromHtml(String html) {
        // The two-argument form with a mode flag only exists from API 24; older releases fall back
        // to the one-argument form, whose parsing matches the legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public void setWallpaperViewTint(Context context, CardView cardView) {
        // Only the night bits of uiMode are kept, so the check ignores the device type bits;
        // undefined or "no" both give the white card.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.black));
        } else {
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    // Writes Latin-script Old Norse in Younger Futhark short-twig runes, other characters stay as they are
    public String youngerFutharkShortTwigTranslation(String text, boolean useWordSeparator) {
        // Locale.ROOT keeps the lowercasing independent of the device language. Merging "th"
        // before the per-character mapping turns "thor" into ᚦᚭᚱ instead of ᛐᚽᚭᚱ.
        String lowerCaseText = text.toLowerCase(Locale.ROOT).replace("th", "þ");
        StringBuilder runes = new StringBuilder();
        for (char character : lowerCaseText.toCharArray()) {
            runes.append(shortTwigRune(character, useWordSeparator));
        }
        return runes.toString();
    }

    /**
     * Several Latin letters share one rune, and 'x' is the one case that yields two runes. Input
     * reaches here already lowercased, so uppercase cases are not needed.
     */
    private String shortTwigRune(char character, boolean useWordSeparator) {
        switch (character) {
            case 'f': return "ᚠ";
            case 'u': case 'ú': case 'v': case 'w': case 'y': case 'ý': case 'ø': return "ᚢ";
            case 'þ': case 'ð': return "ᚦ";
            case 'o': case 'ó': case 'ǫ': case 'ö': return "ᚭ";
            case 'r': return "ᚱ";
            case 'k': case 'g': case 'c': case 'q': return "ᚴ";
            case 'h': return "ᚽ";
            case 'n': return "ᚿ";
            case 'i': case 'í': case 'e': case 'é': case 'j': return "ᛁ";
            case 'a': case 'á': case 'æ': return "ᛆ";
            case 's': return "ᛌ";
            case 't': case 'd': return "ᛐ";
            case 'b': case 'p': return "ᛓ";
            case 'm': return "ᛙ";
            case 'l': return "ᛚ";
            case 'z': return "ᛧ";
            case 'x': return "ᚴᛌ";
            // Only the plain space becomes the separator; tabs and line breaks fall through to the
            // default and stay as they are.
            case ' ': return useWordSeparator ? "᛫" : " ";
            default: return String.valueOf(character);
        }
    }
}

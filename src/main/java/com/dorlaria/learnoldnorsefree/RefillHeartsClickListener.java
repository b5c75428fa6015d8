/*
 * Forwards a click to Tools.remainingHeartsMenuClick, passing the preferences, editor, text view,
 * bottom-sheet dialog and context fixed at construction, plus the clicked view. The listener has
 * no logic of its own. All five references are final, so it must be built after those objects
 * exist, and it keeps pointing at them for as long as it lives.
 */
package com.dorlaria.learnoldnorsefree;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class RefillHeartsClickListener implements View.OnClickListener {

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    public final TextView textView;
    public final BottomSheetDialog dialog;
    public final Context context;

    public RefillHeartsClickListener(SharedPreferences preferences,
                                     SharedPreferences.Editor editor,
                                     TextView textView,
                                     BottomSheetDialog dialog,
                                     Context context) {
        this.preferences = preferences;
        this.editor = editor;
        this.textView = textView;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        Tools.remainingHeartsMenuClick(preferences, editor, textView, dialog, context, view);
    }

}

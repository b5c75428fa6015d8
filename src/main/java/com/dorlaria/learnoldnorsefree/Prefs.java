/*
 * Buffers writes to the shared prefs file through one lazily created editor, so the Context
 * matters only on the first call. Nothing is persisted until savePrefs calls apply, which writes
 * every pending change at once.
 */
package com.dorlaria.learnoldnorsefree;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private void getPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    void setPrefsString(Context context, String key, String value) {
        if (sharedPreferences == null || editor == null) {
            getPrefs(context);
        }
        editor.putString(key, value);
    }

    void setPrefsInt(Context context, String key, int value) {
        if (sharedPreferences == null || editor == null) {
            getPrefs(context);
        }
        editor.putInt(key, value);
    }

    void setPrefsBoolean(Context context, String key, boolean value) {
        if (sharedPreferences == null || editor == null) {
            getPrefs(context);
        }
        editor.putBoolean(key, value);
    }

    void savePrefs(Context context) {
        if (sharedPreferences == null || editor == null) {
            getPrefs(context);
        }
        editor.apply();
    }

    /**
     * Stores an empty string rather than removing the key, and, like the setters, takes effect
     * only after savePrefs.
     */
    void resetPrefs(Context context, String key) {
        if (sharedPreferences == null || editor == null) {
            getPrefs(context);
        }
        editor.putString(key, "");
    }
}

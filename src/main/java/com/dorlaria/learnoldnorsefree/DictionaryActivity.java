/*
 * Shows a searchable dictionary list in a RecyclerView backed by PlayAdapter. onCreate inflates
 * the layout, finds the toolbar buttons and search views, and hands them to getListItems, which
 * wires up the adapter, the search toggle, live filtering, item clicks and back handling. Two
 * lists are shared by these callbacks: mGenericList is the one given to the adapter and read on
 * item clicks, and mGenericListSearch is a snapshot passed to every filter call. getListItems must
 * run after mGenericList, mGenericAdapter and mRecyclerViewGods are set, because it uses all three
 * straight away.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DictionaryActivity extends AppCompatActivity{

    Context context;

    PlayAdapter mGenericAdapter;

    EditText searchEditText;

    /**
     * mGenericList is the list handed to the adapter and indexed by click position;
     * mGenericListSearch is reassigned in getListItems to a copy of mGenericList and passed as the
     * source to each filter call.
     */
    ArrayList<PlayAdapterItem> mGenericList;
    ArrayList<PlayAdapterItem> mGenericListSearch;

    /**
     * Set to "search" in onCreate and compared there; getListItems receives it but its body does
     * not branch on it.
     */
    String action = "";

    RecyclerView mRecyclerViewGods;
    int mRecyclerViewGodsPadding = 0; //The padding for the list so that we can remove it when search is on

    Norse norse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);

        norse = new Norse();

        context = this;

        action = "search";

        // Set true while an item click is being handled and back to false when it finishes; shared
        // with the listeners created in getListItems.
        final AtomicBoolean clicking = new AtomicBoolean(false);

        final ImageButton backButton = findViewById(R.id.back_button_imageView);
        final ImageButton searchButton = findViewById(R.id.generic_reader_list_bottomsheet_search_imageButton);
        final CardView wallpaperCardView = findViewById(R.id.generic_reader_list_bottomsheet_search_cardView);

        norse.setWallpaperViewTint(context, wallpaperCardView);

        // Set true on every search button tap; nothing in this file resets it.
        final AtomicBoolean searchToggled = new AtomicBoolean(false);
        final ImageButton clearFavouritesButton = findViewById(R.id.clear_favourites_button);
        searchEditText = findViewById(R.id.search_editText);
        norse = new Norse();

        if(action.equals("search")) {
            searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            });
        }
        ImageButton voiceSearchButton = findViewById(R.id.generic_list_voice_search_imageButton);
        final CardView shortcutCardView = findViewById(R.id.generic_list_search_shortcut_cardView);


        // The list and adapter must exist before getListItems, which calls filter on the adapter
        // and reads mGenericList immediately.
        mGenericList = new ArrayList<>();
        mGenericAdapter = new PlayAdapter(mGenericList);
        mRecyclerViewGods = findViewById(R.id.recyclerview_gods);

        // clearFavouritesButton goes in as the historyButton parameter, and null is passed for the
        // bottom sheet and title, which getListItems does not touch; a scroll position of 0 skips
        // the initial scroll.
        getListItems(action, 0, clearFavouritesButton, null, clicking, searchButton, searchToggled, voiceSearchButton, shortcutCardView, backButton, null);


    }
    /**
     * Each call adds another TextWatcher and another back callback rather than replacing them,
     * while the click listeners are replaced.
     */
    public void getListItems(String action, int savedScrollPosition, ImageButton historyButton, BottomSheetDialog bottomSheetDialog, AtomicBoolean clicking,
                             ImageButton searchButton, AtomicBoolean searchToggled, ImageButton voiceSearchButton, CardView shortcutCardView, ImageButton backButton, TextView bottomSheetTitleTextView){
        HorizontalScrollView tagsHorizontalScrollView = findViewById(R.id.tagsHorizontalScrollView);
        // Top padding is captured only while the field is still 0, so later calls restore the
        // first value read; a layout with zero top padding is simply re-read as 0 each time.
        if(mRecyclerViewGodsPadding == 0)
            mRecyclerViewGodsPadding = mRecyclerViewGods.getPaddingTop();//Save the padding so we can remove and replace it
        tagsHorizontalScrollView.setVisibility(View.GONE);
        mRecyclerViewGods.setPadding(mRecyclerViewGods.getPaddingLeft(), mRecyclerViewGodsPadding, mRecyclerViewGods.getPaddingRight(), mRecyclerViewGods.getPaddingBottom());
        final CardView toolbar = findViewById(R.id.toolbar);

        mGenericAdapter.filter(searchEditText.getText().toString().toLowerCase(), mGenericList, mGenericListSearch);

        // The copy is taken before the clear, so it holds whatever mGenericList contained at this
        // point.
        mGenericListSearch = new ArrayList<>(mGenericList);//Keep a back up of the list for searches
        mGenericList.clear();

        // Clearing the text fires the TextWatcher, so the list is re-filtered with an empty query
        // before visibility flips.
        searchButton.setOnClickListener(view -> {
            searchToggled.set(true);
            searchEditText.setText("");
            // The card's visibility decides the toggle, and the search field always follows it, so
            // the two stay in step.
            if (shortcutCardView.getVisibility() == View.GONE) {
                shortcutCardView.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.VISIBLE);
            } else {
                shortcutCardView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.GONE);
            }
        });


        mRecyclerViewGods.setHasFixedSize(true);
        mRecyclerViewGods.setAdapter(mGenericAdapter);

        // A position of 0 means nothing to restore; any failure while scrolling is logged and
        // setup carries on.
        if(savedScrollPosition != 0) {
            try {
                mRecyclerViewGods.smoothScrollToPosition(savedScrollPosition);
            }catch (Exception e){
                Log.d(TAG, "getListItems: " + e);
            }
        }

        // A static flag set true here and not cleared anywhere in this file.
        MainActivity.isDictionary = true;


        mGenericAdapter.filter(searchEditText.getText().toString().toLowerCase(), mGenericList, mGenericListSearch);


        mGenericAdapter.notifyItemInserted(mGenericList.size());

        Tools tools2 = new Tools();
        // The flag is read only when the listener is chosen, so a later change takes effect only
        // on the next getListItems call.
        if(MainActivity.isOldNorseNames){
            mGenericAdapter.setOnItemClickListener(new PlayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    clicking.set(true);
                    clicking.set(false);
                }
            });
        }else {
            mGenericAdapter.setOnItemClickListener(new PlayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    clicking.set(true);

                    // For line1 "hús{favourite} {date:x}\nhouse", dropping the marker leaves "hús
                    // {date:x}\nhouse", and the regex then strips " {date:x}" because .* stops at
                    // the newline.
                    String wordWithMarkings = mGenericList.get(position).getLine1().replace("{favourite}", "");
                    wordWithMarkings = wordWithMarkings.replaceAll(" \\{date:.*\\}", "");


                    // Only the text before the first newline is passed, which is "hús" in the
                    // example above.
                    tools2.showWordSelectedMenu(DictionaryActivity.this, wordWithMarkings.split("\n")[0], null);

                    clicking.set(false);
                }
            });
        }
        // The search views start hidden, and the search button is the only control here that shows
        // them.
        shortcutCardView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        voiceSearchButton.setVisibility(View.GONE);

        // Each text change lowercases the query and re-runs filter; exceptions from filter are
        // logged so that typing does not crash the screen.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    mGenericAdapter.filter(searchEditText.getText().toString().toLowerCase(), mGenericList, mGenericListSearch);
                }catch (Exception e){
                    Log.d(TAG, "onTextChanged: "  + e);
                }
                if(searchEditText.getText().toString().isEmpty() && mGenericList.isEmpty()){

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        backButton.setOnClickListener(view -> {
            onCloseSettings();
        });

        // System back replays the back button's click with its click sound muted, so both paths
        // end in onCloseSettings; sound is switched back on straight afterwards.
        OnBackPressedCallback pressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                backButton.setSoundEffectsEnabled(false);
                backButton.performClick();
                backButton.setSoundEffectsEnabled(true);
            }
        };

        // Passing the activity as the LifecycleOwner removes the callback when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, pressedCallback);
    }

    public void onCloseSettings(){
        finish();
    }

    protected void onDestroy(){
        super.onDestroy();
    }
}

/*
 * Shows a list of PlayAdapterItem texts in a RecyclerView and rebuilds that list on search.
 * onBindViewHolder picks one of two styles from the static MainActivity.isDictionary flag, fades
 * each row in and copies its text to the clipboard on long press. filter refills the list it is
 * given and redraws everything. With an empty query it loads every sorted entry from Content;
 * otherwise it takes matching items from a second, full list. The adapter displays only the list
 * passed to its constructor, so the caller must pass that same list as searchItems for results to
 * appear.
 */
package com.dorlaria.learnoldnorsefree;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayAdapter  extends RecyclerView.Adapter<PlayAdapter.ExampleViewHolder>{

    private final ArrayList<PlayAdapterItem> mExampleList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);

    }
    /**
     * The listener is read only when a view holder is created, so this must be called before the
     * first rows are inflated; existing holders keep the listener they were built with.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public static class ExampleViewHolder extends RecyclerView.ViewHolder  {

        public TextView textViewTitle;

        public RelativeLayout mViewLayoutParent;

        public RelativeLayout mTitleTextViewParent;

        public View mTitleTextViewViewBreak;

        public ExampleViewHolder(final View itemView, final OnItemClickListener listener) {
            super(itemView);

            textViewTitle = itemView.findViewById(R.id.titleTextView);
            mViewLayoutParent = itemView.findViewById(R.id.view_layout_parent);
            mTitleTextViewParent = itemView.findViewById(R.id.titleTextViewParentRelativeLayout);
            mTitleTextViewViewBreak = itemView.findViewById(R.id.titleTextViewViewBreak);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition returns NO_POSITION while an item is being removed or the
                    // data is being refreshed, and such clicks are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

    }

    public PlayAdapter(ArrayList<PlayAdapterItem> exampleList){
        // Keeps the caller's list reference, so changes to that list, including those made by
        // filter, show up after a notify call.
        mExampleList = exampleList;
    }

    @NonNull
    @Override
    public ExampleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.activity_play_view_layout, parent, false);
        return new ExampleViewHolder(view, mListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ExampleViewHolder holder, int position) {
        PlayAdapterItem currentItem = mExampleList.get(position);

        // The cast assumes the title's parent RelativeLayout sits inside a LinearLayout in
        // activity_play_view_layout.
        LinearLayout.LayoutParams titleTextViewParentLayoutParams = (LinearLayout.LayoutParams) holder.mTitleTextViewParent.getLayoutParams();

        if (MainActivity.isDictionary) {
            holder.textViewTitle.setGravity(Gravity.CENTER_VERTICAL);
            // Each newline becomes a closing bold tag plus a line break, so text up to the first
            // newline is bold and the rest is plain. For example, "word\ngloss" renders as a bold
            // word above the gloss.
            holder.textViewTitle.setText(Norse.fromHtml("<b>" + (currentItem.getLine1().replace("\n", "</b><br>"))));
            holder.textViewTitle.setTextSize(18);
            holder.textViewTitle.setPadding(15,25,15,25);
            holder.mTitleTextViewParent.setBackgroundResource(R.drawable.squircle_select_background);

            holder.mTitleTextViewViewBreak.setVisibility(View.VISIBLE);

            titleTextViewParentLayoutParams.setMargins(25, 5, 25,5);

        } else {
            holder.textViewTitle.setGravity(Gravity.CENTER);
            holder.textViewTitle.setText(Norse.fromHtml("<b>" + (currentItem.getLine1())  + "</b>"));
            holder.textViewTitle.setTextSize(22);
            holder.textViewTitle.setPadding(5,5,5,5);
            holder.mTitleTextViewParent.setBackgroundResource(R.drawable.squircle_gray_select_background);

            holder.mTitleTextViewViewBreak.setVisibility(View.GONE);

            titleTextViewParentLayoutParams.setMargins(50, 15, 50,15);
        }

        // Reassigning the params makes the new margins take effect. Both branches set every styled
        // property, so recycled rows never keep the other mode's look.
        holder.mTitleTextViewParent.setLayoutParams(titleTextViewParentLayoutParams);

        Context context = holder.textViewTitle.getContext();

        // The animation is loaded and started on every bind, so rows fade in again each time they
        // are recycled or after filter redraws the list.
        Animation fade_in_animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        holder.mViewLayoutParent.startAnimation(fade_in_animation);

        //Long click to copy to clipboard
        holder.mViewLayoutParent.setOnLongClickListener(view -> {
            //Pop up toast confirming the copy
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            //Copies this definition to clipboard
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is the raw line1, including any newlines, not the HTML-formatted
            // text shown.
            ClipData clip = ClipData.newPlainText("Copied text",currentItem.getLine1());
            assert clipboard != null;
            clipboard.setPrimaryClip(clip);

            // Returning false reports the long press as not consumed.
            return false;
        });

    }

    @Override
    public int getItemCount() {
        return mExampleList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filter(String searchedText ,ArrayList<PlayAdapterItem> searchItems, ArrayList<PlayAdapterItem> filteredlist) {

        // Lowercasing the query here and the item text below makes matching case-insensitive; the
        // query must not be null.
        searchedText = searchedText.toLowerCase();
        // Clearing first means every call fully replaces the displayed contents rather than adding
        // to them.
        searchItems.clear();

        //Empty content
        if (searchedText.isEmpty()) {
            // Show every entry, either the names or the single words
            StringBuilder stringBuilderNorse = new StringBuilder();

            String[] temporaryArray = Content.getSingleWords().split("\\(break\\)");

            // The source depends on MainActivity.isOldNorseNames, and entries are separated by the
            // literal token (break). Collections.sort uses String order, so uppercase letters sort
            // before lowercase ones.
            List<String> sortedList = Arrays.asList(MainActivity.isOldNorseNames ? Content.getOldNorseNames().split("\\(break\\)") : Content.getSingleWords().split("\\(break\\)"));
            Collections.sort(sortedList);
            String[] temporaryArraySorted = sortedList.toArray(new String[0]);


            for (String s : temporaryArraySorted) {

                if (!s.isEmpty()) {
                    if (s.contains(" {sound_")) {
                        // The greedy pattern removes everything from a space-brace-sound_ run up
                        // to the last closing brace followed by a space. The parentheses then
                        // become a line break, so "word {sound_x} (gloss)" turns into
                        // "word\ngloss".
                        s = s.replaceAll(" \\{sound_.*\\} ","");
                    }
                    s = s.replace("(", "\n");
                    s = s.replace(")", "");
                    s = s.replace(" | ", "\n");

                    if (MainActivity.isDictionary) {
                        //Add dictionary Pronunciation
                        String phonetic = "(break)" + s.split("\\s+")[0] + " ";
                        phonetic = Content.getPronunciationExtra(phonetic);
                        if (!phonetic.isEmpty()) {
                            s = s + "\n" + phonetic;
                        }
                    }

                    //Prevent duplicates
                    if (!stringBuilderNorse.toString().contains("(break)" + s + "(break)")) {
                        stringBuilderNorse.append("(break)").append(s).append("(break)");
                        searchItems.add(new PlayAdapterItem(s));
                    }
                }

            }

        } else {

            //Replace norse characters
            String searchedTextNorse = searchedText.replace("'", "")
                    .replace("\u16a6", "th")
                    .replace("\u16dc", "ng")
                    .replace("\u16a8", "a")
                    .replace("\u16d2", "b")
                    .replace("\u16b2", "c")
                    .replace("\u16de", "d")
                    .replace("\u16d6", "e")
                    .replace("\u16a0", "f")
                    .replace("\u16b7", "g")
                    .replace("\u16ba", "h")
                    .replace("\u16c1", "i")
                    .replace("\u16da", "l")
                    .replace("\u16d7", "m")
                    .replace("\u16be", "n")
                    .replace("\u16df", "o")
                    .replace("\u16c8", "p")
                    .replace("\u16b1", "r")
                    .replace("\u16ca", "s")
                    .replace("\u16cf", "t")
                    .replace("\u16a2", "u")
                    .replace("\u16b9", "v")
                    .replace("\u16c3", "y")
                    .replace("\u16c9", "z")
                    .replace("\u00f6", "\u01eb");

            // The query is also transliterated: apostrophes are dropped, each runic code point is
            // replaced by the Latin letters beside it, and ö becomes ǫ. An item matches when its
            // lowercased text contains either the typed query or that version, and items
            // containing the phrase discover more description are excluded. The matches are the
            // same objects held in filteredlist, not copies.
            for (PlayAdapterItem suggestion : filteredlist) {
                if ((suggestion.getLine1().toLowerCase().contains(searchedText) || suggestion.getLine1().toLowerCase().contains(searchedTextNorse)) && !suggestion.getLine1().toLowerCase().contains("discover more description")) {
                    searchItems.add(suggestion);
                }
            }

        }

        // A full redraw is used because the list may change arbitrarily; afterwards getItemCount
        // reports the new size of mExampleList.
        notifyDataSetChanged();

    }

}

/*
 * Binds ExampleItem rows into the view_layout row of a RecyclerView. Each row shows three text
 * lines and a progress bar whose value and maximum are parsed from the third line. Row taps go to
 * an optional listener, identified by adapter position.
 */
package com.dorlaria.learnoldnorsefree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ExampleAdapter extends RecyclerView.Adapter<ExampleAdapter.ExampleViewHolder> {

    private final ArrayList<ExampleItem> mExampleList;
    private OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    /**
     * Call this before the RecyclerView creates rows, because each holder captures mListener when
     * it is built and a later call never reaches existing holders.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public static class ExampleViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewTitle;
        public TextView textViewIcon;
        public TextView textViewProgress;
        public ProgressBar progressBarView;
        public RelativeLayout mViewLayoutParent;

        public ExampleViewHolder(View itemView, final OnItemClickListener listener){
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.titleTextView);
            textViewIcon = itemView.findViewById(R.id.iconTextView);
            textViewProgress = itemView.findViewById(R.id.progressTextView);
            progressBarView = itemView.findViewById(R.id.progressBar);
            mViewLayoutParent = itemView.findViewById(R.id.view_layout_parent);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        // getAdapterPosition returns NO_POSITION while an item is being removed or
                        // the data is changing, so such taps are dropped.
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller must notify the adapter after
     * changing it.
     */
    public ExampleAdapter(ArrayList<ExampleItem> exampleList){
        mExampleList = exampleList;
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_layout, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v, mListener);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        ExampleItem currentItem = mExampleList.get(position);

        holder.textViewTitle.setText(currentItem.getLine1());
        holder.textViewIcon.setText(currentItem.getLine2());
        holder.textViewProgress.setText(currentItem.getLine3());


        int max = Integer.parseInt(currentItem.getLine3().replaceAll(currentItem.getLine3().charAt(0) + ".*/", ""));
        int progress = Integer.parseInt(currentItem.getLine3().replaceAll("/.*" + currentItem.getLine3().charAt(currentItem.getLine3().length() - 1), ""));

        holder.progressBarView.setMax(max);
        holder.progressBarView.setProgress(progress);
        // The fade-in restarts on every bind, including when a recycled row scrolls back into
        // view.
        Animation myAnim = AnimationUtils.loadAnimation(holder.textViewTitle.getContext(), R.anim.fade_in);
        holder.mViewLayoutParent.startAnimation(myAnim);

    }

    @Override
    public int getItemCount() {
        return mExampleList.size();
    }


}

/*
 * Binds a list of drawable resource ids to grid cells. Callers append ids with addData and set a
 * listener. Each cell's own click handler reads the holder's current adapter position and forwards
 * it, so the listener gets an index into the ids in the order they were added.
 */
package com.torlarex.sm.village.fotoalbum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlarex.sm.village.fotoalbum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows drawables in a grid; a tap hands the item's position to the click listener.
 */
public class SelectBackgroundListAdapter extends RecyclerView.Adapter<SelectBackgroundListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Only grows: addData appends and nothing removes, so a position always indexes the ids in
     * insertion order.
     */
    private final List<Integer> list = new ArrayList<>();
    private MenuItemClickLister clickListener;

    public SelectBackgroundListAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(MenuItemClickLister clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Raises no change notification, so ids added after the grid has laid out appear only once the
     * adapter is notified.
     */
    public void addData(List<Integer> data) {
        list.addAll(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_select must be an ImageView, because onBindViewHolder casts itemView to
        // one.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // setClickListener must have run before any tap, since clickListener is used without a
            // check; getAdapterPosition gives NO_POSITION (-1) while a layout is pending.
            clickListener.onMenuListClick(view, getAdapterPosition());
        }
    }
}

/*
 * Turns a list of tool items into tiles. Each tile is inflated from the layout given to the
 * constructor and filled with its item's title and description. Moves and swipes first change the
 * list, then report the change, so the shown positions stay in step with it.
 */
package com.jaltavia.superpocket.adapter;

import android.support.v7.widget.at;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.helper.ItemDragCallback;
import com.jaltavia.superpocket.model.ToolItem;

import java.util.List;

/**
 * Shows the fragment's own item list, one tile per item. Moves and swipes change that same list,
 * so the fragment saves the order that is shown.
 */
public class ItemAdapter extends at.a implements ItemDragCallback.ItemActionListener {
    private final int layoutId;
    /**
     * The list is held as given, not copied, so the owner sees every move and removal.
     */
    private final List<ToolItem> items;

    public ItemAdapter(int layoutId, List<ToolItem> items) {
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public at.v onCreateViewHolder(ViewGroup parent) {
        // With attachToRoot false, the tile comes back unattached but gets the parent's layout
        // params.
        return new at.v(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(at.v holder, int position) {
        ToolItem item = items.get(position);
        ((TextView) holder.a_3.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) holder.a_3.findViewById(R.id.description)).setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMove(int position, int targetPosition) {
        // Remove then insert moves one item and shifts those between. For example, moving 0 to 2
        // in [A, B, C] removes A to leave [B, C], then inserts it to give [B, C, A].
        items.add(targetPosition, items.remove(position));
        notifyItemMoved(position, targetPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        // Every later item shifts down by one, which notifyItemRemoved reports.
        items.remove(position);
        notifyItemRemoved(position);
    }
}

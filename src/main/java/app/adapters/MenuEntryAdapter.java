/*
 * Shows each Label in the list as a row_menu_entry row that holds only the label's text.
 * RecyclerView calls onCreateViewHolder to inflate a row and find its one TextView, then
 * onBindViewHolder to set the text for a position. The list is held by reference, so the caller's
 * changes show after a notify call.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.model.Label;

import java.util.ArrayList;

import org.selteza.entejilla.R;

/**
 * Lists the administrator's menu entries by their text.
 */
public class MenuEntryAdapter extends RecyclerView.Adapter<MenuEntryAdapter.MenuEntryViewHolder> {

    /**
     * The same list object the caller passed. getItemCount and binding read it live.
     */
    ArrayList<Label> entries;

    class MenuEntryViewHolder extends RecyclerView.ViewHolder {

        public TextView entryText;

        public MenuEntryViewHolder(View v) {
            super(v);
            entryText = (TextView) v.findViewById(R.id.txt_menu_entry);
        }
    }

    /**
     * The context is not kept. Rows inflate from the parent's context.
     */
    public MenuEntryAdapter(ArrayList<Label> entries, Context context) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(final MenuEntryViewHolder holder, final int position) {

        // The position indexes the list directly, so the list must not shrink between notify
        // calls.
        holder.entryText.setText(entries.get(position).getText());

    }

    @Override
    public MenuEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; RecyclerView attaches
        // the row.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_menu_entry, parent, false);

        MenuEntryViewHolder menuEntryViewHolder = new MenuEntryViewHolder(v);

        return menuEntryViewHolder;
    }


}

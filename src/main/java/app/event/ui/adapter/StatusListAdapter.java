/*
 * Shows a complaint's status history as row_status rows, one Session per row. onCreateViewHolder
 * inflates a row and the holder finds its four TextViews once; onBindViewHolder copies the
 * session's status, description, user name and status time into them. The list is the caller's own
 * object, so new entries show after a notify call.
 */
package app.event.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.model.Session;

import java.util.ArrayList;

import org.selteza.entejilla.R;

/**
 * Lists a complaint's status history: status, description, who set it and when.
 */
public class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.StatusViewHolder> {

    /**
     * Held by reference; rows appear in the list's own order, with no sorting done here.
     */
    ArrayList<Session> statuses;

    class StatusViewHolder extends RecyclerView.ViewHolder {

        public TextView statusText, descriptionText, userText, timeText;

        /**
         * All four ids must exist in row_status, or binding would fail on a null view.
         */
        public StatusViewHolder(View v) {
            super(v);
            statusText = (TextView) v.findViewById(R.id.txt_status);
            descriptionText = (TextView) v.findViewById(R.id.txt_status_description);
            userText = (TextView) v.findViewById(R.id.txt_status_user);
            timeText = (TextView) v.findViewById(R.id.txt_status_time);
        }
    }

    /**
     * The context is not kept. Rows inflate from the parent's context.
     */
    public StatusListAdapter(ArrayList<Session> statuses, Context context) {
        this.statuses = statuses;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public void onBindViewHolder(final StatusViewHolder holder, final int position) {

        // Every field comes from the same position, so one row never mixes two sessions.
        holder.statusText.setText(statuses.get(position).getStatus());
        holder.descriptionText.setText(statuses.get(position).getDescription());
        holder.userText.setText(statuses.get(position).getUserName());
        holder.timeText.setText(statuses.get(position).getStatusTime());

    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_status, parent, false);

        StatusViewHolder statusViewHolder = new StatusViewHolder(v);

        return statusViewHolder;
    }


}

/*
 * Shows each ContactInfo notice as a row_news row with title, description and entry date.
 * onCreateViewHolder inflates a row and the holder finds its three TextViews once;
 * onBindViewHolder copies the notice's fields into them for a position. The notices list is the
 * caller's own object, so additions appear after the caller notifies the adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.model.ContactInfo;

import java.util.ArrayList;

import org.selteza.entejilla.R;

/**
 * Lists collector's desk notices with title, description and date.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Held by reference, not copied, so the size and items are always read from the caller's list.
     */
    ArrayList<ContactInfo> notices;

    class NewsViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, descriptionText, dateText;

        public NewsViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.txt_news_title);
            descriptionText = (TextView) v.findViewById(R.id.txt_news_description);
            // All three ids must exist in row_news, or binding would fail on a null view.
            dateText = (TextView) v.findViewById(R.id.txt_news_date);
        }
    }

    /**
     * The context is not kept. Rows inflate from the parent's context.
     */
    public NewsAdapter(ArrayList<ContactInfo> notices, Context context) {
        this.notices = notices;
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {

        // Each field is read from the same list position, so the three texts always come from one
        // notice.
        holder.titleText.setText(notices.get(position).getTitle());
        holder.descriptionText.setText(notices.get(position).getDescription());
        holder.dateText.setText(notices.get(position).getEntryDate());

    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached on inflate, since RecyclerView adds rows to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_news, parent, false);

        NewsViewHolder newsViewHolder = new NewsViewHolder(v);

        return newsViewHolder;
    }


}

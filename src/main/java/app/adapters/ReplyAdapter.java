/*
 * Lists ItineraryItem replies, each row from reply_adapter showing name, date and reply text.
 * ReviewAdapter builds one of these on each bind from that review's getItems list and shows it in
 * a nested list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.model.ItineraryItem;

import java.util.ArrayList;

import org.selteza.entejilla.R;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {

    /**
     * Read by position during binding; its size is the row count.
     */
    ArrayList<ItineraryItem> replies;

    class ReplyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, replyText, dateText;

        public ReplyViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txt_name);
            dateText = (TextView) v.findViewById(R.id.txt_date);
            replyText = (TextView) v.findViewById(R.id.txt_reply);
        }
    }

    /**
     * Only the list is kept; the context argument is not used.
     */
    public ReplyAdapter(ArrayList<ItineraryItem> replies, Context context) {
        this.replies = replies;
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    @Override
    public void onBindViewHolder(final ReplyViewHolder holder, final int position) {

        holder.nameText.setText(replies.get(position).getName());
        holder.dateText.setText(replies.get(position).getDate());
        holder.replyText.setText(replies.get(position).getReply());

    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reply_adapter, parent, false);

        ReplyViewHolder replyViewHolder = new ReplyViewHolder(v);

        return replyViewHolder;
    }


}

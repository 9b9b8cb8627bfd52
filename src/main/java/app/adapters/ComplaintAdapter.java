/*
 * Binds each EventInfo in the complaints list to a row_complaint row. onCreateViewHolder inflates
 * a row and its holder looks up the five views once; onBindViewHolder then fills them for a
 * position. The user image is loaded by Picasso from a URL built by joining a NativeController
 * value with the item's image value.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.event.model.EventInfo;

import java.util.ArrayList;

import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.NativeController;

/**
 * Lists complaints with the user's name and image, the complaint text, date and status.
 */
public class ComplaintAdapter extends RecyclerView.Adapter<ComplaintAdapter.ComplaintViewHolder> {

    /**
     * Kept by reference: callers append to the same list and call notifyDataSetChanged.
     */
    ArrayList<EventInfo> complaints;
    Context context;
    /**
     * Made once per adapter and asked on every bind for the image URL prefix.
     */
    NativeController controller = new NativeController();

    class ComplaintViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, complaintText, dateText, statusText;

        public ImageView userImage;

        /**
         * The views are found once here, so binding a recycled row only sets its texts and image.
         */
        public ComplaintViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txt_complaint_name);
            userImage = (ImageView) v.findViewById(R.id.img_complaint_user);
            complaintText = (TextView) v.findViewById(R.id.txt_complaint_text);
            dateText = (TextView) v.findViewById(R.id.txt_complaint_date);
            statusText = (TextView) v.findViewById(R.id.txt_complaint_status);
        }
    }

    public ComplaintAdapter(ArrayList<EventInfo> complaints, Context context) {
        this.complaints = complaints;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so items the caller appends show only after
        // its notify call.
        return complaints.size();
    }

    @Override
    public void onBindViewHolder(final ComplaintViewHolder holder, final int position) {

        holder.nameText.setText(complaints.get(position).getName());
        holder.complaintText.setText(complaints.get(position).getRemarks());
        holder.dateText.setText(complaints.get(position).getDate());
        holder.statusText.setText(complaints.get(position).getStatus());
        // The prefix and the image value are joined with no separator added, so any needed slash
        // must already be in one of them. Picasso fills the recycled ImageView later, off the bind
        // call.
        Picasso.with(context).load(controller.Getvalue(11)+complaints.get(position).getImage()).into(holder.userImage);
    }

    @Override
    public ComplaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_complaint, parent, false);

        ComplaintViewHolder complaintViewHolder = new ComplaintViewHolder(v);

        return complaintViewHolder;
    }


}

/*
 * Shows a list of Organizer posts, each row with a name, a description, an entry time and an image
 * fetched through Picasso. Rows are inflated from openforum_adapter, and binding reads the post at
 * the adapter position from the list given to the constructor. Each image address is built from a
 * NativeController value joined with the post's image part.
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

import app.event.model.Organizer;

import java.util.List;

import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.NativeController;

public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.ForumViewHolder> {

    List<Organizer> posts;
    Context context;
    /**
     * Created with the adapter and reused for every row's image prefix.
     */
    NativeController controller=new NativeController();

    class ForumViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, replyText, dateText;

        public ImageView imageView;

        public ForumViewHolder(View v) {
            super(v);
            // btn_name holds the post's name and txtreviewtext holds its description.
            titleText = (TextView) v.findViewById(R.id.btn_name);
            imageView = (ImageView) v.findViewById(R.id.img_user);
            dateText = (TextView) v.findViewById(R.id.txtEntryDt);
            replyText = (TextView) v.findViewById(R.id.txtreviewtext);
        }
    }

    /**
     * The context is kept for Picasso.with during binding. The list is stored as given and read by
     * position.
     */
    public ForumAdapter(List<Organizer> posts, Context context) {
        this.posts = posts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void onBindViewHolder(final ForumViewHolder holder, final int position) {

        holder.titleText.setText(posts.get(position).getName());
        holder.replyText.setText(posts.get(position).getDescription());
        holder.dateText.setText(posts.get(position).getEntryTime());
        // The image location is controller.Getvalue(11) followed by getImage. ReviewAdapter
        // builds avatar locations with the same prefix.
        Picasso.with(context).load(controller.Getvalue(11)+posts.get(position).getImage()).into(holder.imageView);
    }

    @Override
    public ForumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.openforum_adapter, parent, false);

        ForumViewHolder forumViewHolder = new ForumViewHolder(v);

        return forumViewHolder;
    }


}

/*
 * Shows Itinerary reviews, each with a rating, reviewer name, date, text, category, avatar and a
 * nested list of replies. onCreateViewHolder loads the MyPrefsFile preferences into a field before
 * it builds the holder. onBindViewHolder then reads a flag from those preferences, stored under a
 * key made by passing controller.UserData(8) through the cipher helper, and the flag decides
 * whether the reviewer's contact is appended to the name. Each bind makes a new ReplyAdapter from
 * the review's items and sets it on the holder's nested list.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.event.model.Itinerary;

import java.util.ArrayList;

import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {

    ArrayList<Itinerary> reviews;
    Context context;
    NativeController controller = new NativeController();
    /**
     * Set in onCreateViewHolder, so it is non-null once any holder exists and binding can read it.
     */
    SharedPreferences preferences;
    /**
     * Turns the UserData(8) value into the preferences key for the contact flag.
     */
    AesPkcs5Cipher helper=new AesPkcs5Cipher();

    class ReviewViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, reviewText, dateText, categoryText;
        public CircleImageView avatarImage;
        public RatingBar ratingBar;
        public RecyclerView.Adapter replyAdapter;
        public RecyclerView repliesRecycler;

        protected LinearLayoutManager layoutManager;

        public ReviewViewHolder(View v) {
            super(v);

            avatarImage = (CircleImageView) v.findViewById(R.id.img_user);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            dateText = (TextView) v.findViewById(R.id.txtEntryDt);
            nameText = (TextView) v.findViewById(R.id.txtusername);
            reviewText = (TextView) v.findViewById(R.id.txtreviewtext);
            categoryText = (TextView) v.findViewById(R.id.txtCate);

            repliesRecycler = (RecyclerView) v.findViewById(R.id.recycler_remarks);
            // Nested scrolling is turned off so the reply list does not scroll on its own inside
            // the outer list.
            repliesRecycler.setNestedScrollingEnabled(false);
            repliesRecycler.setHasFixedSize(true);
            // A one-column grid, laid out like a vertical list. It uses the adapter's context
            // field, which the constructor has already set.
            layoutManager = new GridLayoutManager(context,1);
            repliesRecycler.setLayoutManager(layoutManager);

        }

    }

    public ReviewAdapter(ArrayList<Itinerary> reviews, Context context) {
        this.reviews = reviews;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, final int position) {

        // getRating must parse as a float, such as "4.5". It is outside the try, so a bad value
        // throws NumberFormatException.
        holder.ratingBar.setRating(Float.parseFloat(reviews.get(position).getRating()));
         try {

                // Any exception while building the key or reading the flag is printed, and the
                // name is then not set for this bind.
                String showMobileKey = helper.encryptToHexBase64(controller.UserData(8));
                String showMobile = preferences.getString(showMobileKey, "");
                // Only the exact text "true", after trimming, shows contacts. A missing key gives
                // "" and hides them.
                if (showMobile.trim().equals("true")) {
                    // Even then, the number is only appended when getConsent is "t", giving text
                    // like "name(Mob: 12345)".
                    if (reviews.get(position).getConsent().equals("t")) {
                        holder.nameText.setText(reviews.get(position).getReviewerName() + "(Mob: " + reviews.get(position).getContact() + ")");
                    } else {
                        holder.nameText.setText(reviews.get(position).getReviewerName() );
                    }
                } else {
                    holder.nameText.setText(reviews.get(position).getReviewerName());
                }
            }catch (Exception e){
                e.printStackTrace();
            }



        holder.dateText.setText(reviews.get(position).getEntryDate());
        holder.reviewText.setText(reviews.get(position).getReviewText());
        holder.categoryText.setText(reviews.get(position).getOfficeDetails());

        // A new ReplyAdapter is made on each bind, so a reused row shows the replies of its
        // current review.
        holder.replyAdapter = new ReplyAdapter(reviews.get(position).getItems(), context);

        holder.repliesRecycler.setAdapter(holder.replyAdapter);

        // The avatar location is controller.Getvalue(11) followed by getUserImage.
        Picasso.with(context).load(controller.Getvalue(11)+reviews.get(position).getUserImage()).into(holder.avatarImage);

    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rate_adapter, parent, false);

        // Runs on every view creation and fetches the same preferences file each time.
        preferences=context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        ReviewViewHolder reviewViewHolder = new ReviewViewHolder(v);

        return reviewViewHolder;
    }


}

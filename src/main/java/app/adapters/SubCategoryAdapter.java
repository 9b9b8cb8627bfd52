/*
 * Shows a list of category titles, each row holding a nested list of that category's Member
 * entries drawn by DetailsAdapter. categories and membersByCategory are parallel: index n of one
 * names the group found at index n of the other. The type string picks both the nested layout and
 * the member row layout. A tap on a member is caught by RecyclerItemClickListener and opens
 * SarkarProfileActivity with that Member passed as the "person" extra.
 */
package app.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.model.Member;

import java.util.ArrayList;

import org.selteza.entejilla.Activity.SarkarProfileActivity;
import org.selteza.entejilla.R;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    ArrayList<String> categories;
    /**
     * One member list per category, at the same index as its title; it must be at least as long as
     * categories.
     */
    ArrayList<ArrayList<Member>> membersByCategory;
    Context context;
    /**
     * "t" gives a horizontal strip of member rows; any other value gives a three-column grid.
     */
    String type;

    class SubCategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public RecyclerView.Adapter adapter;

        public RecyclerView recycler;

        /**
         * Kept so that binding can remove the listener added for this row's earlier position
         * before adding a new one.
         */
        public RecyclerView.OnItemTouchListener tapListener;

        public SubCategoryViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.shortName);

            recycler = (RecyclerView) v.findViewById(R.id.card_recycler_view1);
            recycler.setNestedScrollingEnabled(false);
            // Fixed size tells the nested list that its own size does not depend on its adapter's
            // contents.
            recycler.setHasFixedSize(true);

        }
    }

    public SubCategoryAdapter(ArrayList<String> categories, ArrayList<ArrayList<Member>> membersByCategory,String type, Context context) {
        this.categories = categories;
        this.membersByCategory = membersByCategory;
        this.context = context;
        this.type=type;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(final SubCategoryViewHolder holder, final int position) {

        holder.titleText.setText(categories.get(position));

        if(type.equals("t")) {
            // Type "t" gives horizontal member rows, which DetailsAdapter inflates from
            // layout_details_adapter.
            holder.recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.adapter = new DetailsAdapter(membersByCategory.get(position),"t",context);

        }
        else{
            // Other types give a three-column grid. The nested adapter gets "f", so its rows use
            // layout_details_adapter2.
            holder.recycler.setLayoutManager(new GridLayoutManager(context, 3));
            holder.adapter = new DetailsAdapter(membersByCategory.get(position),"f",context);
        }
       holder.recycler.setAdapter(holder.adapter);

        // Taps are caught by a touch listener on the nested list rather than by click listeners on
        // the member rows. A rebound row drops the listener of its earlier position first.
        holder.recycler.removeOnItemTouchListener(holder.tapListener);
        holder.recycler.addOnItemTouchListener(holder.tapListener = new RecyclerItemClickListener(context, holder.recycler ,new OnRecyclerClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View view, int i) {

                Integer.toString(position);
                Integer.toString(i);

                // position is the category row and i is the member's place in that category's
                // list. For example, position 2 with i 0 opens the first member of the third
                // category.
                Member person = membersByCategory.get(position).get(i);
                Intent profileIntent = new Intent(context, SarkarProfileActivity.class);
                // For putExtra to accept it, Member must be Serializable or Parcelable.
                profileIntent.putExtra("person", person);
                context.startActivity(profileIntent);

            }

            // Long presses are reported but do nothing here.
            @Override
            public void onItemLongClick(View view, int i) {

            }
        }));

    }

    /**
     * Callbacks that a RecyclerItemClickListener reports to, with the adapter position of the
     * touched child.
     */
    public static interface OnRecyclerClickListener {

        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw touch events on a RecyclerView into item taps and long presses by feeding them
     * through a GestureDetector.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {


        private OnRecyclerClickListener listener;
        private GestureDetector gestureDetector;


        public RecyclerItemClickListener(final Context context, final RecyclerView recyclerView, OnRecyclerClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks a completed single tap, which onInterceptTouchEvent
                    // treats as a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive through this detector callback rather than through a
                    // return value, and they look up the child under the press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {

            View childView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            // Every event over a child goes to the detector; only the one that completes a single
            // tap returns true and fires onItemClick.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returns false, so the list still receives the touch and scrolling keeps
            // working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView arg0, MotionEvent e) {
        }


    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_sub_category_adapter, parent, false);

        SubCategoryViewHolder subCategoryViewHolder = new SubCategoryViewHolder(v);

        return subCategoryViewHolder;
    }

}

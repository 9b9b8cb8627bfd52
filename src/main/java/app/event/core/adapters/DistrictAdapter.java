/*
 * Shows each EventDetail in the list as a row_district row holding its name. onCreateViewHolder
 * inflates the row and finds the TextView once, and onBindViewHolder sets the name for a position.
 * The list is the caller's object, read live on every count and bind.
 */
package app.event.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.model.EventDetail;

import java.util.ArrayList;

import org.selteza.entejilla.R;

/**
 * Lists districts by name.
 */
public class DistrictAdapter extends RecyclerView.Adapter<DistrictAdapter.DistrictViewHolder> {

    /**
     * Not copied, so items the caller adds or removes show after a notify call.
     */
    ArrayList<EventDetail> districts;

    class DistrictViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public DistrictViewHolder(View v) {
            super(v);
            // Found once per row, so rebinding only sets text.
            nameText = (TextView) v.findViewById(R.id.txt_district_name);
        }
    }

    /**
     * The context is not kept. Rows inflate from the parent's context.
     */
    public DistrictAdapter(ArrayList<EventDetail> districts, Context context) {
        this.districts = districts;
    }

    @Override
    public int getItemCount() {
        return districts.size();
    }

    @Override
    public void onBindViewHolder(final DistrictViewHolder holder, final int position) {

        // The position comes from RecyclerView and must be below the list size at bind time.
        holder.nameText.setText(districts.get(position).getName());

    }

    @Override
    public DistrictViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here; RecyclerView attaches it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_district, parent, false);

        DistrictViewHolder districtViewHolder = new DistrictViewHolder(v);

        return districtViewHolder;
    }


}

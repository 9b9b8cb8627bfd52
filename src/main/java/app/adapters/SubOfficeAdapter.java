/*
 * Lists Office entries by name, one sub_office_adapter row each, with its txt_name view set from
 * getName. The list given to the constructor is read by position, and its size is the row count.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.model.Office;

import java.util.ArrayList;

import org.selteza.entejilla.R;

public class SubOfficeAdapter extends RecyclerView.Adapter<SubOfficeAdapter.SubOfficeViewHolder> {

    ArrayList<Office> offices;

    class SubOfficeViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public SubOfficeViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txt_name);
        }
    }

    /**
     * The list is stored as given and must be non-null for getItemCount; the context argument is
     * not kept.
     */
    public SubOfficeAdapter(ArrayList<Office> offices, Context context) {
        this.offices = offices;
    }

    @Override
    public int getItemCount() {
        return offices.size();
    }

    @Override
    public void onBindViewHolder(final SubOfficeViewHolder holder, final int position) {

        holder.nameText.setText(offices.get(position).getName());

    }

    @Override
    public SubOfficeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_office_adapter, parent, false);

        SubOfficeViewHolder officeViewHolder = new SubOfficeViewHolder(v);

        return officeViewHolder;
    }


}

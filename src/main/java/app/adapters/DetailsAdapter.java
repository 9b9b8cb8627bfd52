/*
 * Lists Member entries, each row showing number, name and designation. The type string given at
 * construction picks the row layout for each created view: "t" inflates layout_details_adapter and
 * any other value inflates layout_details_adapter2. Both layouts must provide the number, Name and
 * desig views that the holder looks up.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.model.Member;

import java.util.ArrayList;

import org.selteza.entejilla.R;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailsViewHolder> {

    ArrayList<Member> members;
    String type;

    class DetailsViewHolder extends RecyclerView.ViewHolder {

        public TextView numberText, nameText, designationText;

        public DetailsViewHolder(View v) {
            super(v);
            numberText = (TextView) v.findViewById(R.id.number);
            nameText = (TextView) v.findViewById(R.id.Name);
            designationText = (TextView) v.findViewById(R.id.desig);
        }
    }

    /**
     * The context argument is not kept. type must not be null, because onCreateViewHolder calls
     * equals on it.
     */
    public DetailsAdapter(ArrayList<Member> members,String type, Context context) {
        this.members = members;
        this.type=type;
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(final DetailsViewHolder holder, final int position) {

        holder.numberText.setText(members.get(position).getNumber());
        holder.nameText.setText(members.get(position).getName());

        holder.designationText.setText(members.get(position).getDesignation());

    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View v;

        // The comparison is exact and case-sensitive, so "T" gets the second layout.
        if(type.equals("t")){

             v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_details_adapter, parent, false);

        }
        else{

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_details_adapter2, parent, false);
        }



        DetailsViewHolder detailsViewHolder = new DetailsViewHolder(v);

        return detailsViewHolder;
    }


}

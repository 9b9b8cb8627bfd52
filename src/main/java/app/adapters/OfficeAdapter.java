/*
 * Shows Venue offices as rows with a display name and an icon loaded through Picasso. The type
 * given at construction chooses the row layout: "G" uses office_adapter and any other value uses
 * office_adapter_listview. Both layouts must have txt_name and img_icon. Each icon address joins a
 * NativeController value with the venue's image part.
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

import app.event.model.Venue;

import java.util.ArrayList;

import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.NativeController;

public class OfficeAdapter extends RecyclerView.Adapter<OfficeAdapter.OfficeViewHolder> {

    ArrayList<Venue> offices;
    Context context;
    NativeController controller=new NativeController();

    /**
     * Layout selector read in onCreateViewHolder, so it must be non-null.
     */
    String type;

    class OfficeViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
       public ImageView iconImage;

        public OfficeViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txt_name);
            iconImage= (ImageView) v.findViewById(R.id.img_icon);
        }
    }

    public OfficeAdapter(ArrayList<Venue> offices,String type, Context context) {
        this.offices = offices;
        this.context = context;
        this.type=type;
    }

    @Override
    public int getItemCount() {
        return offices.size();
    }

    @Override
    public void onBindViewHolder(final OfficeViewHolder holder, final int position) {



        holder.nameText.setText(offices.get(position).getDisplayName());

        // The icon location is controller.Getvalue(15) followed by the office type's getImageUrl value.
        Picasso.with(context).load(controller.Getvalue(15)+offices.get(position).getImageUrl()).into(holder.iconImage);

    }

    @Override
    public OfficeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;

        // Only an exact match counts, so "g" gets the list layout.
        if(type.equals("G")) {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.office_adapter, parent, false);
        }
        else{
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.office_adapter_listview, parent, false);
        }


        OfficeViewHolder officeViewHolder = new OfficeViewHolder(v);

        return officeViewHolder;
    }


}

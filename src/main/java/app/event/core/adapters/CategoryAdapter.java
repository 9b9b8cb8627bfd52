/*
 * Shows each Category name in a row whose layout is fixed for the adapter by layoutMode.
 * onCreateViewHolder inflates either the grid row or the list row, and the holder finds
 * txt_category_name in it. Both layouts must therefore contain that id. The list is the caller's
 * own object, so changes show after a notify call.
 */
package app.event.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.core.model.Category;

import java.util.ArrayList;

import org.selteza.entejilla.R;

/**
 * Lists directory categories by name. The layout mode picks the row layout.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Held by reference; counts and binding always read the caller's current list.
     */
    ArrayList<Category> categories;

    /**
     * Set once in the constructor and checked for every new row. It must not be null, since equals
     * is called on it.
     */
    String layoutMode;

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public CategoryViewHolder(View v) {
            super(v);
            // The same lookup serves both layouts, so a layout missing this id would leave
            // nameText null and binding would throw.
            nameText = (TextView) v.findViewById(R.id.txt_category_name);
        }
    }

    /**
     * The context is not kept. Rows inflate from the parent's context.
     */
    public CategoryAdapter(ArrayList<Category> categories, String layoutMode, Context context) {
        this.categories = categories;
        this.layoutMode = layoutMode;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {

        // Only the name is shown; the category id is not put in the row.
        holder.nameText.setText(categories.get(position).getCatName());

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // "G" selects the grid row, and any other value the list row.
        if (layoutMode.equals("G")) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_category_grid, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_category_list, parent, false);
        }

        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(v);

        // All rows share one view type, so recycled grid and list rows are never mixed within one
        // adapter.
        return categoryViewHolder;
    }


}

/*
 * Watches scroll events and asks the subclass for the next page whenever the list's last row is
 * visible. The loading flag and previousItemCount keep it from asking again while the user waits
 * at the bottom. Scrolling away clears the flag.
 */
package org.selteza.entejilla.Support;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list is scrolled to its last row. While the
 * last row stays in view it fires again only after the item count has changed.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Starts at 0, so the first onLoadMore gets page 1. It is never reset.
     */
    private int currentPage = 0;
    private int previousItemCount = 0;
    private boolean loading = false;

    /** The list's layout manager is read at each scroll instead, since a screen may give the list a new one. */
    public EndlessRecyclerScrollListener(LinearLayoutManager layoutManager) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        // Leaving the bottom, or an empty list, clears loading, so a later return to the last row
        // asks again. With 20 rows, a last visible position of 19 fires, and 18 clears the flag.
        if (itemCount == 0 || layoutManager.findLastVisibleItemPosition() < itemCount - 1) {
            loading = false;
        } else if (!loading || itemCount != previousItemCount) {
            previousItemCount = itemCount;
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int page);
}

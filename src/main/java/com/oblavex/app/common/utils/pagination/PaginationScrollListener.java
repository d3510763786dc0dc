/*
 * Scroll listener that asks for the next page when a RecyclerView with a linear layout manager is
 * scrolled to its last item. Subclasses report whether a load is running and whether the last page
 * is reached. setLayoutManager must be called before the first scroll event, because onScrolled
 * reads the manager without a null check.
 */
package com.oblavex.app.common.utils.pagination;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    LinearLayoutManager layoutManager;

    public void setLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    public abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            // The end is reached when the visible count plus the first visible index covers every
            // item. For example, 20 items with 5 visible starting at index 15 gives 5 + 15 = 20,
            // so the next page is requested. A list that fits entirely on screen never triggers,
            // and a first index of -1 (no visible item) is ignored.
            if (totalItemCount > visibleItemCount && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {
                loadMoreItems();
            }
        }
    }
}

/*
 * Watches a RecyclerView's scrolling and calls onLoadMore with the next page number once the last
 * items come close to the screen. One of two layout managers is used: the staggered one when it is
 * non-null, otherwise the linear one, and onScrolled picks its branch by that null check. The
 * loading flag and previousTotal together block repeat calls until the adapter's item count grows,
 * so callers must add items (or call reset) before another page is requested.
 */
package com.bellaro.mediapunjab.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener
{
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    /**
     * Item count seen when the last page arrived; loading clears only once the count rises above
     * it.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Starts at 1, so the first onLoadMore call receives 2.
     */
    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManagerG;
    private StaggeredGridLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager)
    {
        this.mLinearLayoutManagerG = linearLayoutManager;
        this.mLinearLayoutManager=null;
    }

    /**
     * Leaves mLinearLayoutManagerG null, so a non-null staggered manager here keeps onScrolled in
     * the first branch.
     */
    public EndlessRecyclerOnScrollListener(StaggeredGridLayoutManager linearLayoutManager)
    {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public void reset(){
        // Reset this object and enable loading items feature.
        current_page = 1;
        previousTotal = 0;
        loading = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        if(mLinearLayoutManager!=null)
        {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            // Takes the first visible position of span 0 only.
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPositions(null)[0];

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: 20 items, 5 visible, first visible 14 and threshold 1 give 20-5=15 <= 15,
            // so page 2 is requested and loading stays true until the count exceeds 20.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                current_page++;
                onLoadMore(current_page);
                loading = true;
            }
        }

        else
        {

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManagerG.getItemCount();
            // Important: findFirstVisibleItemPosition instead of findFirstCompletleyVisibleItemPosition
            firstVisibleItem = mLinearLayoutManagerG.findFirstVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                current_page++;
                onLoadMore(current_page);
                loading = true;
            }

        }
    }

    public abstract void onLoadMore(int current_page);

    public void setVisibleThresHold(int threshold){
       // default threshold is 1; a larger value triggers loading earlier
         visibleThreshold = threshold;
    }
}

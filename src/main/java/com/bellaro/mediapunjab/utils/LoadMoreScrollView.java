/*
 * Tells one registered listener whenever a scroll leaves the bottom edge of the last child exactly
 * at the bottom of the viewport, passing on the new and old scroll offsets.
 */
package com.bellaro.mediapunjab.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class LoadMoreScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;
     
    public LoadMoreScrollView(Context context) {
        super(context);
    }
 
    public LoadMoreScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
    }
 
    public LoadMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
 
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // There must be at least one child; with none, getChildAt returns null and getBottom
        // throws.
        View view = (View) getChildAt(getChildCount() - 1);
        // This is the content still hidden below the viewport. Child bottom 2000, height 800 and
        // scrollY 1200 give 0, which fires the listener; at scrollY 1190 it gives 10 and nothing
        // fires.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
 
        // Notify only once the bottom of the last child has been reached
        if (diff == 0) {
            if (scrollViewListener != null) {
                scrollViewListener.onScrollEnded(this, l, t, oldl, oldt);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
 
    public static interface ScrollViewListener {
        void onScrollEnded(LoadMoreScrollView scrollView, 
                int x, int y, int oldx, int oldy);
        
    }
}

package com.bellaro.mediapunjab.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that, once startAutoScroll is called, waits that long and then moves to the next page
 * by itself, going back to the first page after the last; each later move follows INTERVAL after
 * the one before has finished. With setStopScrollWhenTouch(true) a touch pauses it until the
 * finger is lifted; setAutoScrollDurationFactor slows the page animation of the automatic moves by
 * that factor, leaving the user's own swipes as they are.
 */
public class AutoScrollViewPager extends ViewPager {

    /** How long a page rests between automatic moves. */
    private static final int INTERVAL = 1500;

    private boolean autoScrolling;
    private boolean stopScrollWhenTouch;
    private boolean stoppedByTouch;
    private double autoScrollDurationFactor = 1;
    private final DurationScroller scroller;

    private final Runnable scrollToNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                scroller.factor = autoScrollDurationFactor;
                setCurrentItem((getCurrentItem() + 1) % count, true);
                scroller.factor = 1;
            }
            postDelayed(this, INTERVAL + scroller.getDuration());
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new DurationScroller(context);
        try {
            // ViewPager animates page changes with its private scroller; this one stretches them.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll(int delayTimeInMillis) {
        autoScrolling = true;
        removeCallbacks(scrollToNext);
        postDelayed(scrollToNext, delayTimeInMillis);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollToNext);
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setAutoScrollDurationFactor(double autoScrollDurationFactor) {
        this.autoScrollDurationFactor = autoScrollDurationFactor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll(INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollToNext);
        super.onDetachedFromWindow();
    }

    static class DurationScroller extends Scroller {
        double factor = 1;

        DurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}

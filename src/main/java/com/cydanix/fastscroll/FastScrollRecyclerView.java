package com.cydanix.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView with a fast-scroll handle and a bubble showing the section (FastScroller.SectionIndexer) of the row. */
public class FastScrollRecyclerView extends RecyclerView {
    private final FastScroller fastScroller = new FastScroller(this);

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows or hides the section bubble while scrolling. */
    public void setBubbleVisible(boolean visible) {
        fastScroller.setBubbleVisible(visible);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        fastScroller.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return fastScroller.onTouch(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return fastScroller.onTouch(event) || super.onTouchEvent(event);
    }
}

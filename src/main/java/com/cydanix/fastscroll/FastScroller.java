package com.cydanix.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The fast-scroll handle and section bubble of a FastScrollRecyclerView: a handle on the right edge
 * that follows the scroll position and can be dragged; while dragging, a bubble shows the section
 * text (SectionIndexer of the adapter) of the first visible row.
 */
public class FastScroller {
    private final RecyclerView view;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean dragging;
    private boolean bubbleVisible = true;

    FastScroller(RecyclerView view) {
        this.view = view;
        density = view.getResources().getDisplayMetrics().density;
        handlePaint.setColor(0xAA757575);
        bubblePaint.setColor(0xFF1E88E5);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
    }

    void setBubbleVisible(boolean visible) {
        bubbleVisible = visible;
        view.invalidate();
    }

    private int scrollRange() {
        return view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
    }

    void draw(Canvas canvas) {
        int range = scrollRange();
        if (range <= 0) {
            return;
        }
        float handleHeight = 48 * density;
        float width = view.getWidth();
        float top = (view.getHeight() - handleHeight) * view.computeVerticalScrollOffset() / range;
        canvas.drawRoundRect(new RectF(width - 6 * density, top, width - 2 * density, top + handleHeight), 2 * density, 2 * density, handlePaint);
        CharSequence text = dragging && bubbleVisible ? sectionText() : null;
        if (text != null && text.length() > 0) {
            float textWidth = textPaint.measureText(text, 0, text.length());
            float right = width - 16 * density;
            RectF bubble = new RectF(right - textWidth - 24 * density, top, right, top + 40 * density);
            canvas.drawRoundRect(bubble, 20 * density, 20 * density, bubblePaint);
            canvas.drawText(text, 0, text.length(), bubble.left + 12 * density, bubble.centerY() + textPaint.getTextSize() / 3, textPaint);
        }
    }

    private CharSequence sectionText() {
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        if (!(adapter instanceof SectionIndexer) || view.getChildCount() == 0) {
            return null;
        }
        int position = view.getChildAdapterPosition(view.getChildAt(0));
        return position == RecyclerView.NO_POSITION ? null : ((SectionIndexer) adapter).getSectionText(position);
    }

    /** Handles a touch on the handle strip; false when the touch is the list's own. */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollRange() <= 0 || event.getX() < view.getWidth() - 24 * density) {
                    return false;
                }
                dragging = true;
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                }
                return dragging;
            default:
                boolean was = dragging;
                dragging = false;
                view.invalidate();
                return was;
        }
    }

    private void scrollTo(float y) {
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || view.getHeight() == 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, y / view.getHeight()));
        int position = Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
        if (view.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) view.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            view.scrollToPosition(position);
        }
        view.invalidate();
    }

    /** Implemented by the adapter: the text of the bubble for a row (e.g. its date group). */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}

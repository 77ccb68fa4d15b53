/*
 * Lays its children side by side, each as wide as the pager, and shows one of them by scrolling
 * the pager's content. onInterceptTouchEvent first decides whether a horizontal drag has begun;
 * onTouchEvent then moves the content with the finger and, on release, picks a target screen from
 * the fling velocity or the scroll position. snapToScreen starts a Scroller animation, and
 * computeScroll steps it frame by frame. When the animation ends, nextScreen becomes currentScreen
 * and the listener is told.
 */
package dhq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager of full-width screens (its children) switched by swiping. After each swipe it
 * settles on a screen and reports it; a fling past the first or last screen settles on (and reports)
 * that screen again.
 */
public class HorizontalPager extends ViewGroup {
    private OnScreenSwitchListener onScreenSwitchListener;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Index of the screen settled on last; it changes only when a snap finishes.
     */
    private int currentScreen;
    /**
     * Target of a running snap, or -1 when none is pending; computeScroll uses it so that each
     * snap is reported once.
     */
    private int nextScreen = -1;
    private float lastMotionX;
    private boolean dragging;

    public HorizontalPager(Context context) {
        this(context, null);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is forced to the pager's exact width, while its height spec is passed through
        // unchanged.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed at multiples of the width: with a width of 1080, the third child
            // (index 2) spans 2160 to 3240.
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
        // After a size change, the content jumps straight to the current screen at the new width,
        // unless a snap animation is still running.
        if (changed && scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                // Touching while a snap is animating claims the gesture at once, so the user can
                // catch the pager mid-scroll.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture is claimed only after the finger moves more than the touch slop
                // horizontally; smaller moves stay with the child.
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                    lastMotionX = ev.getX();
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int width = getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // Stopping a running snap discards its target, so the screen it was heading to
                    // is never reported.
                    scroller.abortAnimation();
                    nextScreen = -1;
                }
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive dx and scrolls right. The scroll is
                // clamped to 0..(childCount-1)*width, so the content never moves past either end.
                int dx = (int) (lastMotionX - ev.getX());
                lastMotionX = ev.getX();
                int maxX = Math.max(0, (getChildCount() - 1) * width);
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + dx)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // A positive velocity is a swipe to the right, which goes back one screen; a
                // negative velocity goes forward one screen.
                if (velocity > minFlingVelocity) {
                    snapToScreen(currentScreen - 1);
                } else if (velocity < -minFlingVelocity) {
                    snapToScreen(currentScreen + 1);
                } else if (width > 0) {
                    // A slow release goes to the nearest screen: with width 1000 and scrollX 1600,
                    // (1600+500)/1000 gives screen 2.
                    snapToScreen((getScrollX() + width / 2) / width);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void snapToScreen(int screen) {
        // The target is clamped to the child range, so a fling past either end snaps back to that
        // end screen and reports it.
        nextScreen = Math.max(0, Math.min(getChildCount() - 1, screen));
        int dx = nextScreen * getWidth() - getScrollX();
        // The duration grows with distance, at 100 ms plus one per pixel, capped at 600 ms: a 300
        // px snap takes 400 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 100));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Frames keep being requested until the Scroller is done.
            postInvalidate();
        } else if (nextScreen != -1) {
            currentScreen = nextScreen;
            nextScreen = -1;
            if (onScreenSwitchListener != null) {
                onScreenSwitchListener.onScreenSwitched(currentScreen);
            }
        }
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        this.onScreenSwitchListener = listener;
    }

    public interface OnScreenSwitchListener {
        /** The screen of that index is now shown. */
        void onScreenSwitched(int screen);
    }
}

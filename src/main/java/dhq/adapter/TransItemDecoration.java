/*
 * Draws the theme's list divider between RecyclerView items and reserves room for it. The divider
 * drawable is read once from android.R.attr.listDivider in the constructor. setOrientation picks
 * lines under items for vertical lists and lines to their right otherwise, and both onDraw and
 * getItemOffsets branch on that same value.
 */
package dhq.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TransItemDecoration extends RecyclerView.ItemDecoration{
    private Context mContext;
    /**
     * Defaults to 0, which equals LinearLayoutManager.HORIZONTAL, so without a setOrientation call
     * the dividers go to the right of items.
     */
    private int mOrientation;
    private Drawable mDivider;
    public static final int[] ATRRS = new int[]{android.R.attr.listDivider };

    public TransItemDecoration(Context context){
        this.mContext = context;

         // The attribute array must be recycled after reading, and the drawable taken from it
         // stays usable afterwards.
         final TypedArray a= context.obtainStyledAttributes(ATRRS);
        mDivider = a.getDrawable(0);
        a.recycle();

    }

    public void setOrientation(int orientation){
        // Only the two LinearLayoutManager constants are accepted; any other value throws and
        // leaves the current orientation unchanged.
        if (orientation!=LinearLayoutManager.HORIZONTAL &&orientation != LinearLayoutManager.VERTICAL){
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // A vertical list gets horizontal lines between rows; otherwise vertical lines are drawn.
            if (mOrientation == LinearLayoutManager.VERTICAL){
                drawHorizontalLine(c,parent,state);
            }else {
                drawVerticalLine(c,parent,state);
            }
    }

    //绘制水平分隔线（每个子项下方）
    public void drawHorizontalLine(Canvas canvas,RecyclerView parent,RecyclerView.State state){
        // Each line spans the list's width inside its padding and sits just below the child's
        // bottom margin. A child ending at 200 with margin 8 and a 2-pixel divider gets a top of
        // 208 and a bottom of 210.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() -parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Only the children currently attached are visited, so dividers follow the visible items.
        for (int i= 0 ;i<childCount;i++){
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top +mDivider.getIntrinsicHeight();
            mDivider.setBounds(left,top,right,bottom);

            mDivider.draw(canvas);


        }
    }

    //绘制垂直分隔线（每个子项右侧）
    public void drawVerticalLine(Canvas canvas,RecyclerView parent,RecyclerView.State state){
        // Mirrors the horizontal case: each line spans the padded height, starts right after the
        // child's right margin, and is as wide as the divider's intrinsic width.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i= 0 ;i<childCount;i++){
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = left +mDivider.getIntrinsicWidth();
            mDivider.setBounds(left,top,right,bottom);

            mDivider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved below each item in a vertical list, otherwise to its right, sized by the divider.
        if (mOrientation == LinearLayoutManager.VERTICAL){
            outRect.set(0,0,0,mDivider.getIntrinsicHeight());
        }else {
            outRect.set(0,0,mDivider.getIntrinsicWidth(),0);
        }
    }
}

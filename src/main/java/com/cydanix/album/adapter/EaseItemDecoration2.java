/*
 * Draws a white header strip with group text above the first item of each group in the album grid
 * and sets per-item insets so headers have room and each group ends its own row. It reads the
 * grouping fields AlbumFileListAdapter2 writes into AlbumBean: header text, new-group flags and
 * the 1-based place within the group. getItemOffsets reserves mTitleHeight above a group's whole
 * first row and pads the group's last item on the right by the unused cells of its row, computed
 * in getSpanSize. onDraw then paints each header into that reserved space.
 */
package com.cydanix.album.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanix.album.util.AlbumUtils;
import com.cydanix.album.util.Constants;

import dhq.common.data.AlbumBean;

import java.util.List;

public class EaseItemDecoration2 extends RecyclerView.ItemDecoration {
    /**
     * The theme's list divider; its intrinsic height is used as the gap thickness in every inset
     * below.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final Drawable mDivider;//分割线
    private Paint mPaint;//绘制头部的Paint
    private Rect mBounds;
    private Context mCotext;
    /**
     * Read on every draw and layout pass, so it has to match the adapter's current item order.
     */
    private List<? extends AlbumBean> mDatas;
    /**
     * Used both as the top inset reserved for a header row and as the height of the painted strip.
     */
    private int mTitleHeight;//头部高度
    private int mTitleFontSize;//字体大小
    /**
     * Width of one grid cell. Example: a 1080-pixel screen with 4 columns gives 270.
     */
    public int getWidth()
    {
        return AlbumUtils.getScreenWidth(mCotext)/Constants.oneColumCount;
    }


    /**
     * 通过Theme中的属性来读出自定义分割线
     * 构造函数中获取一定的资源
     */
    public EaseItemDecoration2(Context context, List<? extends AlbumBean> datas) {
        mCotext = context;
        mDatas = datas;
        mPaint = new Paint();
        mBounds = new Rect();
        final TypedArray ta = context.obtainStyledAttributes(ATTRS);
        mDivider = ta.getDrawable(0);
        ta.recycle();
        mTitleHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources()
                        .getDisplayMetrics());
        mTitleFontSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, context.getResources()
                        .getDisplayMetrics());
        mPaint.setTextSize(mTitleFontSize);
        mPaint.setAntiAlias(true);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int adapterPosition = params.getViewLayoutPosition();
            //绘制头部显示内容的逻辑
            if (adapterPosition < 0) continue;
            // An error while reading an item, such as an index past the list or a null time, is
            // logged and only that header is skipped.
            try {
                // The first item always gets a header, whatever its flag says.
                if (adapterPosition ==0 ){
                    drawTitleArea(c, left, right, child, params, adapterPosition);
                }
                else if (mDatas.get(adapterPosition).getTime() != null && mDatas.get(adapterPosition).getIsNewTimeOrName()) {
                    drawTitleArea(c, left, right, child, params, adapterPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 绘制title
     */
    private void drawTitleArea(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params, int position) {
        mPaint.setColor(Color.WHITE);
        // The strip fills the inset that getItemOffsets reserved above the child, across the full
        // padded width.
        c.drawRect(left, child.getTop() - params.topMargin - mTitleHeight,
                right, child.getTop() - params.topMargin, mPaint);

        // Date headers built by resetData contain ", N items" and are drawn smaller in dark gray;
        // folder-name headers are black and larger.
        if (mDatas.get(position).getTime().contains(",")) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(AlbumUtils.sp2px(15,mCotext));
        } else {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(AlbumUtils.sp2px(16,mCotext));
        }
        mPaint.getTextBounds(mDatas.get(position).getTime(), 0, mDatas.get(position).getTime().length(), mBounds);
        // Text starts 13 px from the left with its baseline a third of the header height above the
        // child's top.
        c.drawText(mDatas.get(position).getTime(), 13,
                child.getTop() - params.topMargin - (mTitleHeight / 3), mPaint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }
    
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        //得到position
        int position = params.getViewLayoutPosition();
        if (position < 0 || position >= mDatas.size() || mDatas.get(position) == null) {
            return;
        }
        int spanSize= getSpanSize(position, mDatas);
        
        if (mDatas.get(position).isNewTime()) {
            if (ifNextISNotExistOrNewGroup(mDatas, position))
            {
                // Group's first item that is also its last: the right inset of spanSize - 1 cell
                // widths leaves the rest of that row blank so the next group starts on a new row.
                outRect.set(mDivider.getIntrinsicHeight(), mTitleHeight, (spanSize-1)*getWidth() + mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
            }
            else
            {
                outRect.set(mDivider.getIntrinsicHeight(), mTitleHeight, mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
            }
        }
        else {//如果非日期行
            // Every item in a group's first row also gets the header height on top, keeping the
            // row aligned with the group's first item under the header.
            if (mDatas.get(position).getRelativePos() <= Constants.oneColumCount)//第一行
            {
                if (ifNextISNotExistOrNewGroup(mDatas, position))
                {
                    outRect.set(0, mTitleHeight, (spanSize-1)*getWidth() + mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                }
                else
                {
                    outRect.set(0, mTitleHeight, mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                }
            } else {
                if (ifNextISNotExistOrNewGroup(mDatas, position)) {

                    // relativePos % columns == 1 marks the first column of a later row, which gets
                    // a left divider; other columns get none.
                    if (mDatas.get(position).getRelativePos() % Constants.oneColumCount == 1) {
                        outRect.set(mDivider.getIntrinsicHeight(), 0, (spanSize-1)*getWidth() + mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                    }
                    else {
                        outRect.set(0, 0, (spanSize-1)*getWidth() + mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                    }
                } else {
                    if (mDatas.get(position).getRelativePos() % Constants.oneColumCount == 1) {
                        outRect.set(mDivider.getIntrinsicHeight(), 0, mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                    } else {
                        outRect.set(0, 0, mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                    }
                }
            }
        }
    }

    public boolean ifNextISNotExistOrNewGroup(List<? extends AlbumBean> mDatas, int position) {
        // The last item in the list always ends its group.
        if (position == mDatas.size() - 1)
            return true;
        else
            return this.mDatas.get(position + 1).isNewTime();
    }

    /**
     * Number of grid cells a group's last item needs to fill the rest of its row; every other item
     * gets 1. Example with 4 columns: relativePos 6 gives 6 % 4 = 2, so 1 + 4 - 2 = 3; relativePos
     * 8 gives 0, treated as 4, so 1.
     */
    private int getSpanSize(int position, List<? extends AlbumBean> mDatas) {
        int spanSize = 1;
        if (position == 0) {
            // A first item whose successor starts a new group fills the whole row alone.
            if (mDatas.size() > 1 && mDatas.get(position + 1).getIsNewTimeOrName())
                spanSize = Constants.oneColumCount;
        } else if (position > 0 && position < mDatas.size() - 1) {
            if (mDatas.get(position + 1).getIsNewTimeOrName()) {
                int number = mDatas.get(position).getRelativePos();
                if (number % Constants.oneColumCount == 0) number = Constants.oneColumCount;
                else number %= Constants.oneColumCount;
                spanSize += Constants.oneColumCount - number;
            }
        }
        //只是用于测试
        Log.e("Pos :: count", position + " :: " + spanSize);
        return spanSize;
    }
}

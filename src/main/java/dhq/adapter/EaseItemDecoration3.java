/*
 * Decorates a grid of album items, grouped by time, with title bands and per-item spacing.
 * getItemOffsets reserves a title-height band above items in a group's first row and, for a
 * group's last item, widens its right offset so the next group starts on a fresh row. onDraw then
 * paints a white band with the group's time text above position 0 and above each item that starts
 * a new group. Both read the shared list by layout position, with Commonparams.oneRowCount items
 * per row.
 */
package dhq.adapter;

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

import dhq.common.data.AlbumBean;
import dhq.data.Commonparams;

import java.util.List;

public class EaseItemDecoration3 extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read once for the platform list divider, whose intrinsic height serves as
     * the side and bottom gap between items.
     */
    private static final int[] ATTRS =new int[]{android.R.attr.listDivider};


    private final Drawable mDivider;
    private Paint mPaint;

    private int mTitleHeight;
    private Rect mBounds;
    private List<? extends AlbumBean> mDatas;
    private Context mCotext;
    private int mTitleFontSize;

    public EaseItemDecoration3(Context context, List<? extends AlbumBean> datas) {
        this.mCotext = context;
        this.mDatas = datas;

        mPaint=new Paint();
        mBounds=new Rect();

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();

        mTitleHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,45,context.getResources().getDisplayMetrics());
        mTitleFontSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,16,context.getResources().getDisplayMetrics());
        mPaint.setTextSize(mTitleFontSize);
        mPaint.setAntiAlias(true);
    }

    public int getWidth() {
        // Integer division drops the remainder, e.g. a 1080px screen with 4 per row gives 270px
        // per cell.
        int onePicWidth = AlbumUtils.getScreenWidth(mCotext) / Commonparams.oneRowCount;//每个图片的宽度

        return onePicWidth;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            //得到每个item
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();

            if(position<0){
                continue;
            }

            try {
                /**
                 * 1 如果position=0,则默认标题为item0的名字,并绘制
                 * 2 position>0，如果该item有时间且开始新的分组，则绘制；否则不绘制
                 */
                if (position == 0) {
                    drawTitleArea(c, left, right, child, params, position);
                } else {
                    if (mDatas.get(position).getTime() != null) {
                        if (mDatas.get(position).getIsNewTimeOrName()) {
                            drawTitleArea(c, left, right, child, params, position);
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure reading the item, such as a null time or an index past the list, is
                // printed and only that child's title is skipped.
                ex.printStackTrace();
            }
        }
    }


    private void drawTitleArea(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params, int position) {
        mPaint.setColor(Color.WHITE);
        // The band sits right above the child's top margin, filling the space reserved by
        // getItemOffsets across the padded width.
        c.drawRect(left, child.getTop() - params.topMargin - mTitleHeight, right, child.getTop() - params.topMargin, mPaint);

        // A time containing a comma is drawn smaller and grey, others in 16sp black; size is reset
        // each call because the paint is shared.
        if (mDatas.get(position).getTime().contains(",")) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(AlbumUtils.sp2px(15,mCotext));
        } else {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(AlbumUtils.sp2px(16,mCotext));
        }
        mPaint.getTextBounds(mDatas.get(position).getTime(), 0, mDatas.get(position).getTime().length(), mBounds);
        // Text starts 13px from the left with its baseline a third of the band height above the
        // child, e.g. 45px up for a 135px band.
        c.drawText(mDatas.get(position).getTime(), 13.0F, child.getTop()
                - params.topMargin - (mTitleHeight / 3), mPaint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }

    //outRect.set 上下左右空白的高度
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewLayoutPosition();

        if(position<0||position>=mDatas.size()){
            return;
        }

        if (mDatas.get(position) == null) {
            return;
        }

        int count = getSpanSize(position, mDatas);

        // isNewTime items get a left gap and the band; other first-row items (relativePos up to
        // oneRowCount) get the band without a left gap; later rows get no band and a left gap only
        // where relativePos % oneRowCount is 1, e.g. 5 with four per row.
        if (mDatas.get(position).isNewTime() == true) {
            if (ifNextISNotExistOrNewGroup(mDatas, position)) {
                // The right offset swallows the rest of the row, e.g. span 3 adds two cell widths
                // so the next group wraps.
                outRect.set(mDivider.getIntrinsicHeight(), mTitleHeight,
                        (count-1)*getWidth()+mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());

            } else {
                outRect.set(mDivider.getIntrinsicHeight(), mTitleHeight,
                        mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
            }
        } else {
            if (mDatas.get(position).getRelativePos() <= Commonparams.oneRowCount) {
                if (ifNextISNotExistOrNewGroup(mDatas, position)) {
                    outRect.set(0, mTitleHeight, (count-1)*getWidth()+mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                } else {
                    outRect.set(0, mTitleHeight, mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                }
            } else {
                if (ifNextISNotExistOrNewGroup(mDatas, position)) {
                    if(mDatas.get(position).getRelativePos()%Commonparams.oneRowCount==1){
                        outRect.set(mDivider.getIntrinsicHeight(), 0, (count-1)*getWidth()+mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                    }else{
                        outRect.set(0, 0, (count-1)*getWidth()+mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                    }

                } else {
                    if (mDatas.get(position).getRelativePos()%Commonparams.oneRowCount==1){
                        outRect.set(mDivider.getIntrinsicHeight(), 0, mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                    }else {
                        outRect.set(0, 0, mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight());
                    }

                }

            }
        }
    }

    /**
     * True for the last item or when the next item starts a new time group, meaning this item
     * closes its group.
     */
    public boolean ifNextISNotExistOrNewGroup(List<? extends AlbumBean> list, int position) {
        if (position == list.size() - 1) {
            return true;
        } else {
            return mDatas.get(position + 1).isNewTime();
        }
    }

    /**
     * Returns 1 unless the next item starts a new group; then position 0 fills the whole row, and
     * other positions count the cells from this item to the row end. With four per row,
     * relativePos 6 gives rowMods 2 and span 3; relativePos 8 gives rowMods 0, treated as 4, so
     * span 1. The last position always gets 1.
     */
    private int getSpanSize(int position, List<? extends AlbumBean> list) {
        int spanCount = 1;
        int listSize = list.size();
        if (position == 0) {
            if (listSize > 1 && mDatas.get(position + 1).getIsNewTimeOrName()) {
                spanCount = Commonparams.oneRowCount;
            }
        } else if (position > 0 && position < listSize - 1) {

                    if (mDatas.get(position + 1).getIsNewTimeOrName()) {
                        int rowMods=list.get(position).getRelativePos() % Commonparams.oneRowCount;
                        if(rowMods==0){
                            rowMods=Commonparams.oneRowCount;
                        }
                        spanCount = Commonparams.oneRowCount - (rowMods) + 1;
                    }

        }
        Log.e("Pos :: count", position + " :: " + spanCount);
        return spanCount;
    }
}

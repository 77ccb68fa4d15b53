/*
 * Feeds a grid RecyclerView with album entries, grouping them by modification date (resetData) or
 * by parent folder (expandListCover) and writing the grouping back into each AlbumBean: header
 * text, a new-group flag, a 1-based place in the group and a video marker. EaseItemDecoration2
 * reads these same fields to draw headers and pad rows, so grouping has to run on the list before
 * the decoration lays it out. onBindViewHolder sets each cell's height from the screen width and
 * span count, loads a thumbnail through Glide and rebuilds its overlay views on every bind.
 * Selection lives in the static mCheckStates, keyed by adapter position, and taps are forwarded to
 * the registered OnItemClick and OnLongClick listeners.
 */
package com.cydanix.album.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cydanix.album.R;
import com.cydanix.album.util.AlbumUtils;
import com.cydanix.album.util.Constants;
import com.cydanix.fastscroll.FastScroller;

import dhq.common.data.AlbumBean;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumFileListAdapter2 extends RecyclerView.Adapter<AlbumFileListAdapter2.ViewHolder> implements FastScroller.SectionIndexer {
    /**
     * Static, so one selection map is shared by every adapter instance and outlives any one of
     * them. Any stored entry, even a false one, counts toward size() and turns on the expand
     * buttons in onBindViewHolder.
     */
    public static SparseBooleanArray mCheckStates = new SparseBooleanArray();

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final List<AlbumBean> mData = new ArrayList<>();
    /**
     * Has to be set through setMGridLayoutManager before the first bind, because onBindViewHolder
     * divides by its span count.
     */
    private GridLayoutManager mGridLayoutManager = null;
    /**
     * Both listeners are called from click handlers without a null check, so they must be
     * registered before the user can tap an item.
     */
    private OnItemClick onitemClick;
    private OnLongClick onLongClick;


    public AlbumFileListAdapter2(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The change notification goes out while the list is empty; the new items are added after it
     * and no further notification is sent from here.
     */
    public void setData(List<AlbumBean> data) {
        mData.clear();
        notifyDataSetChanged();
        mData.addAll(data);
        resetData();
    }

    /**
     * Items with the same key must be adjacent to form one group, since a group ends whenever the
     * key changes. Example: keys A, A, B give relativePos 1, 2, 1 and times "A, 2 items", "A, 2
     * items", "B, 1 item". An empty list returns before any work.
     */
    public void resetData() {
        if (mData.size() == 0) return;
        Calendar cal = Calendar.getInstance();
        String tmpTime = "";
        Map<String, Integer> timeFrequence = new HashMap<>();
        int count = 0;
        for (AlbumBean bean : mData) {
            cal.setTime(bean.getModifyDate());
            String curTime;
            // The grouping key gets coarser as the grid gets denser: 7 columns group by
            // year-month, 9 by year, any other count by full date.
            if (Constants.oneColumCount == 7) {
                curTime = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
            } else if (Constants.oneColumCount == 9) {
                curTime = cal.get(Calendar.YEAR) + "";
            } else
                curTime = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
            bean.setTime(curTime);
            // tmpTime starts empty and a built key is never empty, so the first item always opens
            // a group.
            bean.setIsNewTimeOrName(!curTime.equalsIgnoreCase(tmpTime));
            bean.setParentPos(-1);
            // On the first item tmpTime is seeded and no count is stored; on each later key change
            // the finished group's count is saved and the counter restarts at 0.
            if (tmpTime.equalsIgnoreCase("")) tmpTime = curTime;
            if (!curTime.equalsIgnoreCase(tmpTime)) {
                timeFrequence.put(tmpTime, count);
                count = 0;
            }
            bean.setRelativePos(++count);

            // A non-empty mime type is what makes onBindViewHolder add the play icon.
            if (StringUtil.IsMovie(bean.getName()))
                bean.setMimeType("video");
            else
                bean.setMimeType("");
            tmpTime = curTime;
        }
        // The loop only stores a group's count when the next group starts, so the last group is
        // stored here.
        timeFrequence.put(tmpTime, count);

        for (AlbumBean bean : mData) {
            String date = bean.getTime();
            int totalcount = timeFrequence.get(date);
            String rdate = (totalcount > 1) ? (date + ", " + totalcount + " items") : (date + ", " + totalcount + " item");
            bean.setTime(rdate);
        }
        timeFrequence.clear();
    }

    /**
     * Groups by parent path instead of date, with the folder name as header text and no ", N
     * items" suffix, which is why the decoration draws these headers in a different style.
     * getParentPath must not return null, since equalsIgnoreCase is called on it.
     */
    public void expandListCover(List<AlbumBean> cData) {
        mData.clear();
        notifyDataSetChanged();
        mData.addAll(cData);
        int i = -1;
        int pos = 0;
        int count = 0;
        String lastLocation = "";
        for (AlbumBean bean : cData)
        {
            i++;
            String tmpTime = bean.getParentFolderName();
            String tmpLocation = bean.getParentPath();
            bean.setTime(tmpTime);
            boolean bisnew = !tmpLocation.equalsIgnoreCase(lastLocation);
            // parentPos is the list index of the group's first item; every member of a group gets
            // the same value.
            if (bisnew) pos = i;
            bean.setParentPos(pos);
            bean.setIsNewTimeOrName(bisnew);
            if (lastLocation.equalsIgnoreCase("")) lastLocation = tmpLocation;
            // Resets the in-group counter on a folder change, so relativePos restarts at 1 for the
            // first item of each folder.
            if (!tmpLocation.equalsIgnoreCase(lastLocation)) count = 0;
            bean.setRelativePos(++count);
            if (StringUtil.IsMovie(bean.getName()))
                bean.setMimeType("video");
            else
                bean.setMimeType("");
            lastLocation = tmpLocation;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.item_album, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public int getItemViewType(int position) {
        //* get the layout type *//
        return super.getItemViewType(position);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This position is also captured by the expand button's click handler below.
        int pos = holder.getAdapterPosition();
        ViewGroup.LayoutParams itemLayoutParams = holder.itemView.getLayoutParams();
        // Example: a 1080-pixel screen, 4 spans, 2 px padding and 1 px margin give 270 - 4 - 2 =
        // 264. The cast requires the item's layout params to be margin params.
        itemLayoutParams.height = AlbumUtils.getScreenWidth(mContext)/mGridLayoutManager.getSpanCount() - 2*holder.itemView.getPaddingLeft()-2*((ViewGroup.MarginLayoutParams) itemLayoutParams).leftMargin;
        AlbumBean album = mData.get(pos);
        holder.mPosition = pos;
        ObjItem Item = getFromAlbum(album);
        displayThumbnail(Item, holder);
        // Holders are recycled, so overlays added by an earlier bind are removed by id before
        // deciding which to add for this item.
        final View albumtextview = holder.itemView.findViewById(R.id.albumtextview);
        if (albumtextview != null) {
            ViewGroup vg = (FrameLayout) holder.itemView;
            vg.removeView(albumtextview);
        }
        final View albumcheckboxview = holder.itemView.findViewById(R.id.albumcheckbox);
        if (albumcheckboxview != null) {
            ViewGroup vg = (FrameLayout) holder.itemView;
            vg.removeView(albumcheckboxview);
        }

        final View albumexpandview = holder.itemView.findViewById(R.id.albumexpand);
        if (albumexpandview != null) {
            // Drops the old click handler so it is not kept alive by the removed view.
            albumexpandview.setOnClickListener(null);
            ViewGroup vg = (FrameLayout) holder.itemView;
            vg.removeView(albumexpandview);
        }
        final View albumimageview = holder.itemView.findViewById(R.id.albumimageview);
        if (albumimageview != null) {
            ViewGroup vg = (FrameLayout) holder.itemView;
            vg.removeView(albumimageview);
        }


        // Column counts other than 4, 6, 7 and 9 leave the play icon with no image.
        if (!album.getMimeType().equalsIgnoreCase("")) {
            ImageView playBtn = new ImageView(mContext);
            playBtn.setId(R.id.albumimageview);
            if (Constants.oneColumCount == 4) playBtn.setImageResource(R.mipmap.playbtnl);
            else if (Constants.oneColumCount == 6) playBtn.setImageResource(R.mipmap.playbtnl6);
            else if (Constants.oneColumCount == 7) playBtn.setImageResource(R.mipmap.playbtn8l);
            else if (Constants.oneColumCount == 9) playBtn.setImageResource(R.mipmap.playbtnl12);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            params.gravity = Gravity.BOTTOM ;
            ViewGroup vg = (FrameLayout) holder.itemView;
            vg.addView(playBtn, params);
        }

        // Folder-grouped items have a folder index; for items with index -1, the 12th item of a
        // group shows its total size and an arrow over the thumbnail.
        if (album.getParentFolderIndex() == -1 && album.getRelativePos() == 12) {
            TextView moreView = new TextView(mContext);
            moreView.setTextSize(16);
            moreView.setId(R.id.albumtextview);
            moreView.setTextColor(Color.WHITE);//设置字体颜色
            moreView.setBackgroundColor(Color.BLACK);
            moreView.getBackground().setAlpha(100);
            moreView.setGravity(Gravity.CENTER);
            moreView.getPaint().setFakeBoldText(true);
            moreView.setText((album.getTotalSize() + " >"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER ;
            ViewGroup vg = (FrameLayout) holder.itemView;
            vg.addView(moreView, params);
        }

        if (mCheckStates.get(pos, false)) {
            AppCompatCheckBox checkBox = new AppCompatCheckBox(mContext);
            checkBox.setId(R.id.albumcheckbox);
            checkBox.setChecked(true);
            // Not clickable, so a tap on the checkbox reaches the item view's own click handler.
            checkBox.setClickable(false);
            checkBox.setPadding(0,0,0,0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.topMargin = -5;
            params.leftMargin = -5;
            ViewGroup vg = (FrameLayout) holder.itemView;
            vg.addView(checkBox, params);
        }

        // Shown on every cell while any selection entry exists; tapping it reports the item with
        // bExpand true.
        if (mCheckStates.size() > 0) {
            ImageView expandImageView = new ImageView(mContext);
            int i = LocalResource.getInstance().GetDrawableID("expand");
            expandImageView.setImageResource(i);
            expandImageView.setId(R.id.albumexpand);
            expandImageView.setClickable(true);
            expandImageView.setPadding(0,0,0,0);
            expandImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onitemClick.onItemClick(pos, true);
                }
            });
            // Button side in pixels, shrinking as the column count grows; counts other than 4, 6
            // and 7 get 50.
            int expandImgWH = 80;
            if (Constants.oneColumCount == 4) expandImgWH=80;
            else if (Constants.oneColumCount == 6) expandImgWH=70;
            else if (Constants.oneColumCount == 7) expandImgWH=60;
            else expandImgWH=50;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(expandImgWH, expandImgWH);
            params.bottomMargin = 0;
            params.rightMargin = 0;
            params.gravity = Gravity.BOTTOM | Gravity.END;
            ViewGroup vg = (FrameLayout) holder.itemView;
            vg.addView(expandImageView, params);
        }
    }

    @Override
    public long getItemId(int position) {
        AlbumBean item = mData.get(position);
        // Mixes the check state and folder index into the hash, so an item's id changes when it is
        // selected or regrouped.
        return (item.getFilePath() + mCheckStates.get(position, false) + item.getParentFolderIndex()).hashCode();
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    public AlbumBean getItem(int position) {
        return mData.get(position);
    }

    public List<AlbumBean> getData() {
        return mData;
    }


    /**
     * Wraps the bean as a local-storage file entry (ObjType 1) so the thumbnail code can test its
     * name.
     */
    private ObjItem getFromAlbum(AlbumBean albumBean) {
        if (albumBean == null) return null;
        ObjItem Item = new ObjItem();
        Item.ObjName = albumBean.getName();
        Item.ObjSize = albumBean.getFileSize();
        Item.ObjID = albumBean.getFileID();
        Item.ObjPath = albumBean.getFilePath();
        Item.ObjType = 1;
        Item.DataSource = DataSourceType.LocalStorage;
        Item.CreateTime = albumBean.getModifyDate();
        Item.ModifyTime = StringUtil.LocalDateToUTC(albumBean.getModifyDate());
        return Item;
    }

    /**
     * Images, including HEIC, and videos get a thumbnail load; other names get no load call for
     * this bind.
     */
    private void displayThumbnail(ObjItem Item, ViewHolder holder){
        if (Item.ObjType == 1 && StringUtil.IsImage(Item.ObjName)) {
            if (StringUtil.IsHeic(Item.ObjName))
                /* 显示大小图 */
                getSpecialTypeThumbnail(Item, Filetype.heic, holder, "large");
            else
                getSpecialTypeThumbnail(Item, Filetype.image, holder, "large");
        }  else if (Item.ObjType == 1 && StringUtil.IsMovie(Item.ObjName))
            getSpecialTypeThumbnail(Item, Filetype.video, holder, "large");
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind so the click handlers, created once per holder, report the item
         * currently shown.
         */
        int mPosition = 0;

        ImageView item_iv;


        public ViewHolder(View itemView) {
            super(itemView);
            item_iv = ((ImageView) itemView.findViewById(R.id.item_iv));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onitemClick.onItemClick(mPosition, false);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClick.onLongClick(mPosition);
                    // Returning true consumes the long press, so the normal click handler does not
                    // also fire.
                    return true;
                }

            });
        }
    }

    public void setMGridLayoutManager(GridLayoutManager mGridLayoutManager) {
        this.mGridLayoutManager = mGridLayoutManager;
    }


    @Override
    public CharSequence getSectionText(int pos) {
        // Text for the fast-scroll bubble: the formatted modification date of the item at pos;
        // null while the list is empty.
        if (mData.size() == 0)    return null;
        return StringUtil.DateToStr(mData.get(pos).getModifyDate());
    }

    public void addOnItemClickListener(OnItemClick onitemclick) {
        this.onitemClick = onitemclick;
    }

    public void addOnLongClickListener(OnLongClick onlongclick) {
        this.onLongClick = onlongclick;
    }


    public interface OnItemClick {
        void onItemClick(int pos, boolean bExpand);
    }

    public interface OnLongClick {
        void onLongClick(int pos);
    }

    /* 获取指定类型的缩略图 */
    private void getSpecialTypeThumbnail(ObjItem Item, Filetype fileFilter, ViewHolder holder, String size) {
        // The file URI is stored as the image view's tag; the file type and size arguments do not
        // affect the request.
        String Path = Item.ObjPath, itemPath = "file://" + Path;
        String strKey = itemPath;
        holder.item_iv.setTag(itemPath);
        // Loads a center-cropped square thumbnail sized by AlbumUtils.getImageWidth, caching only
        // the transformed result on disk.
        Glide.with(mContext).load(strKey)
            .placeholder(R.mipmap.img_default)
            .error(R.mipmap.img_error)
            .centerCrop()
            .override(AlbumUtils.getImageWidth(mContext),AlbumUtils.getImageWidth(mContext))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(holder.item_iv);

    }

    private enum Filetype {
        office, //office
        image, //image
        video, // video
        pdf, // pdf
        psd, //photoshop
        heic
    }

}

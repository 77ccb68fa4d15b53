/*
 * Backs an album grid of cloud files stored as AlbumBean rows in one list, which setData or
 * expandListCoverByLayerPath replaces and marks with group labels, group positions and a video
 * marker. Binding a row sets its height from the grid's span count, loads a thumbnail from a
 * server URL through Universal Image Loader, and rebuilds the play, cached, group-total, checkbox
 * and expand overlays as children of the row's FrameLayout. Selection lives in the static
 * mCheckStates, which binding and getItemId both read. setMGridLayoutManager must run before the
 * first bind, and both listeners must be registered before rows are tapped.
 */
package dhq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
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

import com.cydanix.album.util.AlbumUtils;
import com.cydanix.album.util.Constants;
import com.cydanix.fastscroll.FastScroller;
import com.example.filemanagermobileui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dhq.common.data.AlbumBean;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：File list for album view.
 */

public class AlbumFileListAdapter2_server extends RecyclerView.Adapter<AlbumFileListAdapter2_server.MyViewHolder> implements FastScroller.SectionIndexer
{

    private final List<AlbumBean> mData = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Static map from adapter position to checked state, shared by every instance and only read in
     * this class. Any stored entry, even a false one, puts every row into selection mode in
     * onBindViewHolder.
     */
    public static SparseBooleanArray mCheckStates = new SparseBooleanArray();
    private GridLayoutManager mGridLayoutManager = null;
    private final DisplayImageOptions options_server;
    private final DisplayImageOptions options_local;

    public AlbumFileListAdapter2_server(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        // Server thumbnails show a placeholder while loading and use the disk cache only, with no
        // memory cache. They also apply EXIF orientation and decode as RGB_565 at two bytes per
        // pixel.
        options_server = new DisplayImageOptions.Builder()
                .showImageOnLoading(LocalResource.getInstance().GetMipmapID("img_default"))
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();

        // Same as options_server but with no disk cache; used only to show the fallback drawable
        // after a failed load.
        options_local = new DisplayImageOptions.Builder()
                .showImageOnLoading(LocalResource.getInstance().GetMipmapID("img_default"))
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
    }

    /**
     * The list is cleared and observers notified before the new beans are added, and resetData
     * then rewrites fields on those same bean objects, so the caller's beans change too.
     */
    public void setData(List<AlbumBean> data)
    {
        mData.clear();
        notifyDataSetChanged();

        mData.addAll(data);

        resetData();
    }

    /**
     * Each bean gets a date key, and consecutive beans that share it are counted, so grouping
     * assumes the list is already ordered by date. The first pass sets the key, is_new on a run's
     * first bean, a 1-based relativePos and the video marker, and stores each finished run's size
     * in maps. The second pass appends that size. For keys A, A, B, is_new is true, false, true,
     * relativePos is 1, 2, 1, and the labels become "A, 2 items", "A, 2 items", "B, 1 item".
     */
    public void resetData()
    {
        String datetime_old = "";

        Calendar calendar = Calendar.getInstance();
        Map<String, Integer> maps = new HashMap<>();
        int count_same = 0;
        String datetime;
        String mimeType;
        boolean is_new;
        for (AlbumBean albumBean : mData)
        {
            calendar.setTime(albumBean.getModifyDate());
            // Key granularity follows the columns per row: 7 groups by year and month, 9 by year
            // alone, and any other value by full day. MONTH is zero-based, hence the +1, and no
            // part is zero-padded.
            if (Commonparams.oneRowCount == 7)
            {
                datetime = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
            } else if (Commonparams.oneRowCount == 9)
            {
                datetime = "" + calendar.get(Calendar.YEAR);
            } else
            {
                datetime = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            }
            albumBean.setTime(datetime);

            is_new = !datetime.equalsIgnoreCase(datetime_old);
            albumBean.setIsNewTimeOrName(is_new);
            // Seeds the previous key on the first bean so the run check below does not store an
            // entry under the empty starting key.
            if (datetime_old.equalsIgnoreCase(""))
            {
                datetime_old = datetime;
            }
            if (!datetime.equalsIgnoreCase(datetime_old))
            {
                maps.put(datetime_old, count_same);
                count_same = 0;
            }
            count_same++;
            albumBean.setRelativePos(count_same);
            albumBean.setParentPos(-1);

            if (StringUtil.IsMovie(albumBean.getName()))
            {
                mimeType = "video";
            } else
            {
                mimeType = "";
            }
            albumBean.setMimeType(mimeType);

            datetime_old = datetime;
        }
        // The loop stores a run only when the next key differs, so the last run is stored here.
        // For an empty list this stores the empty key with 0, and the second loop does nothing.
        maps.put(datetime_old, count_same);

        for (AlbumBean albumBean : mData)
        {
            datetime = albumBean.getTime();
            count_same = maps.get(datetime);
            if (count_same > 1)
            {
                datetime = datetime + ", " + count_same + " items";
            } else
            {
                datetime = datetime + ", " + count_same + " item";
            }

            albumBean.setTime(datetime);
        }
        maps.clear();
    }

    /**
     * Regroups the given beans by layer path instead of date, labelling each with its parent
     * folder name and no item count. A run is consecutive beans with equal layer paths, ignoring
     * case, and layer paths must be non-null. parentPos is the list index of the run's first bean.
     * For layer paths P, P, Q at indices 0 to 2, is_new is true, false, true, parentPos is 0, 0,
     * 2, and relativePos is 1, 2, 1.
     */
    public void expandListCoverByLayerPath(List<AlbumBean> data)
    {
        mData.clear();
        notifyDataSetChanged();

        mData.addAll(data);

        int index = -1;
        int parentIndex = 0;
        String datetime_old = "";

        int count_same = 0;
        String datetime;
        String mimeType;
        boolean is_new;

        for (AlbumBean albumBean : data)
        {
            index++;

            datetime = albumBean.getParentFolderName();
            String layer_path = albumBean.getLayerPath();
            albumBean.setTime(datetime);

            is_new = !layer_path.equalsIgnoreCase(datetime_old);
            if (is_new)
            {
                parentIndex = index;
            }
            albumBean.setParentPos(parentIndex);
            albumBean.setIsNewTimeOrName(is_new);
            if (!layer_path.equalsIgnoreCase(datetime_old))
            {
                count_same = 0;
            }
            count_same++;
            albumBean.setRelativePos(count_same);

            if (StringUtil.IsMovie(albumBean.getName()))
            {
                mimeType = "video";
            } else
            {
                mimeType = "";
            }
            albumBean.setMimeType(mimeType);

            datetime_old = layer_path;
        }
    }

    @Override
    public CharSequence getSectionText(int position)
    {
        if (mData == null)
        {
            return null;
        } else
        {
            // The fast-scroll label shows the modify date, which is already in local time.
            return StringUtil.DateToStr(mData.get(position).getModifyDate());
        }
    }

    public void setMGridLayoutManager(GridLayoutManager mGridLayoutManager)
    {
        this.mGridLayoutManager = mGridLayoutManager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = mInflater.inflate(R.layout.item_album_server, parent, false);
        return new MyViewHolder(itemView);
    }

    private OnItemClick onitemClick;
    private OnLongClick onLongClick;

    @Override
    public void onBindViewHolder(MyViewHolder holder, int _position)
    {
        // Uses the holder's current adapter position instead of the passed one; the final copy is
        // captured by the expand icon's listener below.
        final int position = holder.getAdapterPosition();
        AlbumBean itemBean = mData.get(position);

        // Only the height is set: screen width divided by span count, less twice the left padding
        // and twice the left margin. For example, 1080 / 4 − 2·2 − 2·3 = 260 pixels. The cast
        // needs margin params, and mGridLayoutManager must already be set.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();

        //設置item view 的高 it's very important
        lp.height = AlbumUtils.getScreenWidth(mContext) / mGridLayoutManager.getSpanCount() - holder.itemView.getPaddingLeft() * 2 - ((ViewGroup.MarginLayoutParams) lp).leftMargin * 2;

        holder.mPosition = position;

        // Wraps the bean as a cloud ObjItem; "large" selects the pv size parameters in
        // getSpecialTypeThumbnail.
        ObjItem cloudItem = getFromAlbum(itemBean);
        String imageSize;
        imageSize = "large";
        displayThumbnail(cloudItem, holder, imageSize);

        boolean Check_pass1 = mCheckStates.get(position, false);

        //settextview
        View V_ATV = holder.itemView.findViewById(com.cydanix.album.R.id.albumtextview);
        // Overlays are added with addView on every bind and rows are recycled, so any overlay left
        // from an earlier bind is found by its fixed ID and removed first. Without this, badges
        // would pile up or stay on a bean that should not have them.
        if (V_ATV != null)
        {
            ((FrameLayout) holder.itemView).removeView(V_ATV);
        }
        //setCheckBox
        View V_ACB = holder.itemView.findViewById(com.cydanix.album.R.id.albumcheckbox);
        if (V_ACB != null)
        {
            ((FrameLayout) holder.itemView).removeView(V_ACB);
        }
        //setImageBtn_Edit
        View V_IB = holder.itemView.findViewById(com.cydanix.album.R.id.albumexpand);
        if (V_IB != null)
        {
            V_IB.setOnClickListener(null);
            ((FrameLayout) holder.itemView).removeView(V_IB);
        }
        //setImageView
        View V_IV = holder.itemView.findViewById(com.cydanix.album.R.id.albumimageview);
        if (V_IV != null)
        {
            ((FrameLayout) holder.itemView).removeView(V_IV);
        }
        //setImageView2 cache
        View V_IV2 = holder.itemView.findViewById(com.cydanix.album.R.id.albumimageview2);
        if (V_IV2 != null)
        {
            ((FrameLayout) holder.itemView).removeView(V_IV2);
        }


        // Both grouping methods set a non-empty mime type only for movie names, so this adds the
        // play badge at the bottom-left. A column count other than 4, 6, 7 or 9 adds the view with
        // no image.
        if (!itemBean.getMimeType().equalsIgnoreCase(""))
        {
            ImageView iv = new ImageView(mContext);
            iv.setId(com.cydanix.album.R.id.albumimageview);

            if (Commonparams.oneRowCount == 4)
            {
                iv.setImageResource(com.cydanix.album.R.mipmap.playbtnl);
            } else if (Commonparams.oneRowCount == 6)
            {
                iv.setImageResource(com.cydanix.album.R.mipmap.playbtnl6);
            } else if (Commonparams.oneRowCount == 7)
            {
                iv.setImageResource(com.cydanix.album.R.mipmap.playbtn8l);
            } else if (Commonparams.oneRowCount == 9)
            {
                iv.setImageResource(com.cydanix.album.R.mipmap.playbtnl12);
            }

            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams4.leftMargin = 10;
            layoutParams4.gravity = Gravity.BOTTOM;

            ((FrameLayout) holder.itemView).addView(iv, layoutParams4);
        }


        try
        {
            boolean cacheFile = false;
            // Decides on the cached badge by trying three sources in turn. The path loses its
            // device prefix and gets forward slashes, so "\My Mobile Devices\<model>\DCIM\a.jpg"
            // becomes "/DCIM/a.jpg" and is looked up under the SD card root. A path still
            // containing "/My Mobile Devices" skips that lookup. Next comes the path from
            // PathUtil.GetCachedFilePath, then the bean's preview-cached flag.
            String FP = itemBean.getFilePath().replace("\\My Mobile Devices\\" + Build.MODEL, "").replace("\\", "/");
            if (!FP.contains("/My Mobile Devices"))
            {
                cacheFile = (new File(PathUtil.GetSDCardRoot() + FP)).exists();
            }
            if (!cacheFile)
            {
                String path = PathUtil.GetCachedFilePath(itemBean.getFilePath(), "");
                File file = new File(path);
                cacheFile = file.exists();
            }
            if (!cacheFile)
            {
                cacheFile = itemBean.isPreviewCached();
            }
            if (cacheFile)
            {
                ImageView iv2 = new ImageView(mContext);
                iv2.setId(com.cydanix.album.R.id.albumimageview2);

                if (Commonparams.oneRowCount == 4)
                {
                    iv2.setImageResource(com.cydanix.album.R.drawable.cached);
                } else if (Commonparams.oneRowCount == 6)
                {
                    iv2.setImageResource(com.cydanix.album.R.drawable.cached6);
                } else if (Commonparams.oneRowCount == 7)
                {
                    iv2.setImageResource(com.cydanix.album.R.drawable.cached8);
                } else if (Commonparams.oneRowCount == 9)
                {
                    iv2.setImageResource(com.cydanix.album.R.drawable.cached12);
                }

                FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams4.rightMargin = 6;
                layoutParams4.gravity = Gravity.RIGHT | Gravity.TOP;

                ((FrameLayout) holder.itemView).addView(iv2, layoutParams4);
            }

        } catch (Exception ex)
        {
            // Any exception here leaves the row without the cached badge and does not stop the
            // bind.
            ex.printStackTrace();
        }


        // The semi-transparent total label covers only the twelfth bean of a run, and only when
        // its parent folder index is -1; its text is getTotalSize() followed by " >".
        if (itemBean.getParentFolderIndex() == -1)
        {
            if (itemBean.getRelativePos() == 12)
            {
                TextView textView = new TextView(mContext);
                textView.setTextSize(16);
                textView.setId(com.cydanix.album.R.id.albumtextview);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(Color.BLACK);
                textView.getBackground().setAlpha(100);
                textView.setGravity(Gravity.CENTER);
                textView.getPaint().setFakeBoldText(true);
                textView.setText(itemBean.getTotalSize() + " >");

                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams2.gravity = Gravity.CENTER;

                ((FrameLayout) holder.itemView).addView(textView, layoutParams2);
            }
        }

        if (Check_pass1)
        {
            AppCompatCheckBox cb = new AppCompatCheckBox(mContext);
            cb.setId(com.cydanix.album.R.id.albumcheckbox);

            cb.setChecked(true);
            // Display only: it is not clickable, so taps reach the row's own listener, and the
            // negative margins push it slightly past the top-start corner.
            cb.setClickable(false);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.topMargin = -5;
            layoutParams.leftMargin = -5;

            ((FrameLayout) holder.itemView).addView(cb, layoutParams);
        }

        // While mCheckStates holds any entry, every row gets a bottom-end expand icon whose tap
        // reports its position with isExpand true.
        if (mCheckStates.size() > 0)
        {
            ImageView iv1 = new ImageView(mContext);
            iv1.setImageResource(LocalResource.getInstance().GetDrawableID("expand"));
            iv1.setId(com.cydanix.album.R.id.albumexpand);
            iv1.setClickable(true);
            iv1.setPadding(0, 0, 0, 0);
            int imgSize = 50;
            // Size in pixels follows Constants.oneColumCount, not Commonparams.oneRowCount: 4
            // gives 80, 6 gives 70, 7 gives 60, and 9 or any other value gives 50.
            if (Constants.oneColumCount == 4)
            {
                imgSize = 80;
            } else if (Constants.oneColumCount == 6)
            {
                imgSize = 70;
            } else if (Constants.oneColumCount == 7)
            {
                imgSize = 60;
            } else if (Constants.oneColumCount == 9)
            {
                imgSize = 50;
            }
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(imgSize, imgSize);
            layoutParams1.bottomMargin = 0;
            layoutParams1.rightMargin = 0;
            layoutParams1.gravity = Gravity.BOTTOM | Gravity.END;
            iv1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onitemClick.onItemClick(position, true);
                }
            });

            ((FrameLayout) holder.itemView).addView(iv1, layoutParams1);
        }
    }


    public void addOnItemClickListener(OnItemClick itemClickListener)
    {
        this.onitemClick = itemClickListener;
    }

    public void addOnLongClickListener(OnLongClick itemClickListener)
    {
        this.onLongClick = itemClickListener;
    }

    @Override
    public long getItemId(int position)
    {
        AlbumBean itemBean = mData.get(position);
        // The ID mixes path, checked state, parent folder index and folder name, so checking or
        // unchecking a row changes its ID. The string's int hash is widened to long, so distinct
        // rows can share an ID.
        String s = itemBean.getFilePath() + mCheckStates.get(position, false) + itemBean.getParentFolderIndex() + itemBean.getParentFolderName();
        return s.hashCode();
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    public AlbumBean getItem(int position)
    {
        return mData.get(position);
    }

    public List<AlbumBean> getData()
    {
        return mData;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * Set on every bind; the row's listeners read it at tap time instead of holding a position
         * of their own.
         */
        private int mPosition = 0;
        ImageView item_iv;

        MyViewHolder(View itemView)
        {
            super(itemView);
            item_iv = (ImageView) itemView.findViewById(R.id.item_iv);
            // Listeners are attached once per holder and call the registered callbacks without a
            // null check. The long-click handler returns true, so a long press does not also fire
            // the click.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onitemClick.onItemClick(mPosition, false);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    onLongClick.onLongClick(mPosition);
                    return true;
                }
            });

        }
    }

    public interface OnItemClick
    {
        void onItemClick(int position, boolean isExpand);
    }

    public interface OnLongClick
    {
        void onLongClick(int position);
    }

    /**
     * Always produces type 1 with cloud storage, so getSpecialTypeThumbnail always builds a server
     * URL; a null bean yields null.
     */
    private ObjItem getFromAlbum(AlbumBean albumBean)
    {
        if (albumBean == null)
        {
            return null;
        }

        ObjItem item = new ObjItem();
        item.ObjName = albumBean.getName();
        item.ObjSize = albumBean.getFileSize();
        item.ObjID = albumBean.getFileID();
        item.ObjPath = albumBean.getFilePath();
        item.ObjType = 1;
        item.DataSource = DataSourceType.CloudStorage;
        item.CreateTime = albumBean.getModifyDate();//creat_date这个字段album模式中一直空着，用来存时间
        // ModifyTime holds the date as converted by StringUtil.LocalDateToUTC, while CreateTime
        // keeps it unconverted.
        item.ModifyTime = StringUtil.LocalDateToUTC(albumBean.getModifyDate());

        return item;
    }

    /**
     * Names StringUtil.IsHeic accepts use the heic type, other images use image, and movies use
     * video. Any other name loads nothing, so a recycled item_iv keeps its previous picture.
     */
    private void displayThumbnail(ObjItem oi, AlbumFileListAdapter2_server.MyViewHolder holder, String imageSize)
    {
        //#Image
        if (oi.ObjType == 1 && StringUtil.IsImage(oi.ObjName))
        {
            if (StringUtil.IsHeic(oi.ObjName))
            {
                getSpecialTypeThumbnail(oi, Adapter_FilListBase2.Filetype.heic, holder, imageSize);
                return;
            } else
            {
                getSpecialTypeThumbnail(oi, Adapter_FilListBase2.Filetype.image, holder, imageSize);
                return;
            }
        }

        //#Video
        if (oi.ObjType == 1 && StringUtil.IsMovie(oi.ObjName))
        {
            getSpecialTypeThumbnail(oi, Adapter_FilListBase2.Filetype.video, holder, imageSize);
        }
    }

    /**
     * Builds the thumbnail URL from the server base and an endpoint string, then loads it into
     * item_iv. Only the image type uses API_Download; heic and video use
     * API_getMultimediaThumbnail. A preview-size video with fileID 42 gets
     * "?fileID=42&forcedDownload=true&outputErrorInHeader=true&width=640&height=480&loaddefault=false&size=pv&video"
     * after the endpoint.
     */
    private void getSpecialTypeThumbnail(final ObjItem item, final Adapter_FilListBase2.Filetype type, AlbumFileListAdapter2_server.MyViewHolder holder, String imageSize)
    {
        String path = null;
        if (item.DataSource != DataSourceType.LocalStorage)
        {
            String url;
            if (type == Adapter_FilListBase2.Filetype.image)
            {
                url = LocalResource.getInstance().GetString("API_Download");
            } else
            {
                url = LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
            }
            path = ApplicationBase.getInstance().GetUrlBase() + url;

            //======分享文件情况===========================
            if (item.ObjID == 0)
            {
                // ObjID 0 switches to addressing the file by its URL-encoded path. If encoding
                // throws, that query part is left off and the rest is still appended.
                try
                {
                    path += "?filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                path += "?fileID=" + item.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
            }
            if (item.ShareID > 0)
            {
                path += "&share=true&shareID=" + item.ShareID;
            }

            // "small" asks for th size and anything else for pv. Images pass byte-range fields,
            // and other types pass a 320x240 or 640x480 box.
            if (type == Adapter_FilListBase2.Filetype.image)
            {
                if (imageSize.equalsIgnoreCase("small"))
                {
                    path += "&size=th";
                    path += "&startByte=0&numBytes=0&fileSize=th&compress=false";
                } else
                {
                    path += "&size=pv";
                    path += "&startByte=0&numBytes=0&fileSize=pv&compress=false";
                }
            } else
            {
                if (imageSize.equalsIgnoreCase("small"))
                {
                    path += "&width=320";
                    path += "&height=240&loaddefault=false&size=th";
                } else
                {
                    path += "&width=640";
                    path += "&height=480&loaddefault=false&size=pv";
                }
            }
            // Appends the enum name as a bare parameter; onLoadingFailed relies on a trailing
            // "video" to pick the video fallback icon.
            path += "&" + type.name();
        }

        if (path != null)
        {
            holder.item_iv.setTag(path);
        }

        final String uri = path;
        DisplayImageOptions options = null;
        // Only http URLs get options_server; null options leave the loader's configured defaults.
        if (!path.startsWith("http"))
        {
            options = null;
        } else
        {
            options = options_server;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(path, holder.item_iv, options, new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                try
                {
                    int iconResID = LocalResource.getInstance().GetDrawableID("icon_large_image");
                    if (uri.toLowerCase().endsWith("video"))
                    {
                        iconResID = LocalResource.getInstance().GetDrawableID("icon_large_video");
                    }
                    ImageLoader.getInstance().displayImage("drawable://" + iconResID, (ImageView) view, options_local);
                } catch (Exception ex1)
                {
                    XLog.logINFOToFile("AlbumFileListAdapter2_server", "---------------------------------------");
                    XLog.logINFOToFile("AlbumFileListAdapter2_server", imageUri);
                    XLog.logINFOToFile("AlbumFileListAdapter2_server", ex1.getMessage());
                    XLog.logINFOToFile("AlbumFileListAdapter2_server", failReason.toString());
                    XLog.logINFOToFile("AlbumFileListAdapter2_server", "---------------------------------------");
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                super.onLoadingCancelled(imageUri, view);
            }
        });
    }


}

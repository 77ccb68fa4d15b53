/*
 * Binds ObjItem entries to grid cells. Each cell shows a large thumbnail, favorite, lock and
 * offline-cache marks, and the name, with no date or size text. Selection state is read from and
 * written to the static BasePagerAdapter.listSelected set by ObjID, and checkbox clicks report to
 * selectmodeHandler with codes 3, 0 and 1. The more icon sends code 11 with the cell position.
 * Unselected cells keep a bordered background rather than none.
 */
package dhq.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.common.data.DataSourceType;
import dhq.common.data.LockFileInfo;
import dhq.common.data.ObjItem;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.util.List;

public class Adapter_View_Thumbnail extends Adapter_FilListBase2 {

    private static final long serialVersionUID = 1L;

    public Adapter_View_Thumbnail(Context context, int resource, List<ObjItem> objects, Handler selectmode) {
        super(context, resource, objects, selectmode);
        // Selected cells use "fflist_gvbg"; isDetail false marks this adapter as the grid variant.
        selectedDrawableID = LocalResource.getInstance().GetDrawableID("fflist_gvbg");
        flatter = LayoutInflater.from(getContext());
        isDetail = false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Positions at or past the end return null instead of reaching m_Items.get and throwing.
        if (position >= getCount()) {
            return null;
        }

        final ObjItem folderItem = m_Items.get(position);
        final RelativeLayout rowView;
        final ViewHolder holder;

        // The first use inflates the cell and caches its child views in a ViewHolder stored as the
        // tag; recycled cells reuse it.
        if (convertView == null) {
            rowView = (RelativeLayout) flatter.inflate(LocalResource.getInstance().GetLayoutID("view_thumbnail"), null);

            holder = new ViewHolder();
            holder.iv = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_thunb_objIcon"));
            holder.iv_like = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_detail_like"));
            holder.iv_lock = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_detail_lock"));
            holder.iv_cached = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_offlineCached"));

            holder.iv.setBackgroundResource(0);
            holder.tv = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_thunb_objName"));
            holder.ckbItem = (CheckBox) rowView.findViewById(LocalResource.getInstance().GetIDID("ckbObjID"));
            holder.moreIcon = (IconTextView) rowView.findViewById(LocalResource.getInstance().GetIDID("moreIconID"));
            holder.ckbItemOuter = (RelativeLayout) rowView.findViewById(LocalResource.getInstance().GetIDID("ckbContainer"));

            rowView.setTag(holder);
        } else {
            // The old bitmap is cleared before the new thumbnail loads, so a reused cell does not
            // show the previous item's picture.
            rowView = (RelativeLayout) convertView;
            holder = (ViewHolder) rowView.getTag();
            //here need to remove all image load at first
            holder.iv.setImageBitmap(null);
        }

        // The first parent seen is kept as container, so selection repaints can reach the visible
        // cells.
        if (container == null) {
            container = (AbsListView) parent;
        }

        // display thumbnail for grid view as well
        displayThumbnail(folderItem, holder, "large");

        // favorite mark
        if (ApplicationBase.favoriteList.containsKey(folderItem.ObjPath)) {
            // Both branches set visibility, because a recycled cell keeps the last item's marks
            // otherwise.
            holder.iv_like.setVisibility(View.VISIBLE);
        } else {
            holder.iv_like.setVisibility(View.GONE);
        }

        // lock mark
        if (folderItem.ObjType == 1 && folderItem.DataSource == DataSourceType.CloudStorage) {
            // Only files (ObjType 1) in cloud storage get a lock mark. A lock matching the current
            // username or email, ignoring case, shows "locked"; anyone else's lock shows
            // "lockedby".
            LockFileInfo lfi = ApplicationBase.getLockedFileByPath(folderItem.ObjPath);
            if (lfi != null) {
                if (lfi.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username) ||
                        lfi.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress)) {
                    holder.iv_lock.setImageResource(LocalResource.getInstance().GetDrawableID("locked"));
                } else {
                    holder.iv_lock.setImageResource(LocalResource.getInstance().GetDrawableID("lockedby"));
                }
                holder.iv_lock.setVisibility(View.VISIBLE);
            } else {
                holder.iv_lock.setVisibility(View.GONE);
            }
        } else {
            holder.iv_lock.setVisibility(View.GONE);
        }

        // offline cache mark
        if (folderItem.ObjType != 0 && folderItem.DataSource != DataSourceType.LocalStorage) {
            // Applies to non-folders outside local storage. A cached master copy shows
            // "offline_cached", and a cached preview only shows "offline_previewed".
            if (folderItem.isCached()) {
                if (folderItem.isMasterCached()) {
                    holder.iv_cached.setImageResource(LocalResource.getInstance().GetDrawableID("offline_cached"));
                } else {
                    holder.iv_cached.setImageResource(LocalResource.getInstance().GetDrawableID("offline_previewed"));
                }
                holder.iv_cached.setVisibility(View.VISIBLE);
            } else {
                holder.iv_cached.setVisibility(View.GONE);
            }
        } else {
            holder.iv_cached.setVisibility(View.GONE);
        }

        holder.tv.setText(folderItem.ObjName);

        // Selection comes from the shared static set by ObjID, so checked state survives scrolling
        // and is restored on every bind.
        boolean bSelected = BasePagerAdapter.listSelected.contains(folderItem.ObjID);
        holder.ckbItem.setChecked(bSelected);

        // Unselected cells get the "bolder_zhijiao" border, and unchecking restores the same
        // drawable, so the grid outline stays visible.
        if (bSelected == false)
            rowView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("bolder_zhijiao"));
        else
            rowView.setBackgroundResource(selectedDrawableID);

        // The "chk" tag lets row-level findViewWithTag lookups find the checkbox.
        holder.ckbItem.setTag("chk");
        // Attached again on every bind, so the listener captures this cell's current item and not
        // the one the recycled view last held.
        holder.ckbItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CheckBox cb = (CheckBox) arg0;
                boolean checked = cb.isChecked();

                if (!checked) {
                    BasePagerAdapter.listSelected.remove(folderItem.ObjID);
                    // After removal, code 3 is sent while ids remain and code 0 once the set is
                    // empty.
                    if (BasePagerAdapter.listSelected.size() > 0) {
                        selectmodeHandler.sendEmptyMessage(3);
                    }

                    if (BasePagerAdapter.listSelected.size() == 0) {
                        selectmodeHandler.sendEmptyMessage(0);
                    }

                    rowView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("bolder_zhijiao"));

                } else {
                    BasePagerAdapter.listSelected.add(folderItem.ObjID);
                    if (BasePagerAdapter.listSelected.size() > 0) {
                        selectmodeHandler.sendEmptyMessage(3);
                    }
                    // Code 1 follows code 3 when the set size reaches the item count, for example
                    // on checking the 3rd of 3 cells.
                    if(BasePagerAdapter.listSelected.size() == m_Items.size()){
                        selectmodeHandler.sendEmptyMessage(1);
                    }

                    rowView.setBackgroundResource(selectedDrawableID);
                }
            }
        });

        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // folderItem is captured when the listener is created, so this only returns early
                // when the list held a null entry at that position.
                if (folderItem == null)
                    return;

                Message msg = new Message();
                // The position travels in arg1 with code 11 for the handler to act on.
                msg.arg1 = position;
                msg.what = 11;
                selectmodeHandler.sendMessage(msg);
            }
        });

        return rowView;
    }

}

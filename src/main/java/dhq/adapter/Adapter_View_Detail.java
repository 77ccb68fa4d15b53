/*
 * Binds ObjItem entries to detail-list rows. Each row shows a small thumbnail, favorite, lock and
 * offline-cache marks, the name, a date, and a size or subitem summary. Selection is kept in the
 * static BasePagerAdapter.listSelected set by ObjID, not per row, and is re-read on every bind.
 * Checkbox clicks update that set and report to selectmodeHandler with codes 3, 0 and 1. Taps on
 * the checkbox area or the more icon send code 11 with the row position. The row inflater,
 * handler, item list and container come from the superclass.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.common.data.DataSourceType;
import dhq.common.data.LockFileInfo;
import dhq.common.data.ObjItem;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.util.List;

public class Adapter_View_Detail extends Adapter_FilListBase2 {

    private static final long serialVersionUID = 1L;

    public Adapter_View_Detail(Context context, int resource, List<ObjItem> objects, Handler selectmode) {
        super(context, resource, objects, selectmode);
        flatter = LayoutInflater.from(getContext());
        // Selected detail rows use the "fflist_listbg" drawable; unselected rows get no background
        // at all.
        selectedDrawableID = LocalResource.getInstance().GetDrawableID("fflist_listbg");
        isDetail = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ObjItem objItem = m_Items.get(position);
        final LinearLayout rowView;
        final ViewHolder holder;

        // The first use inflates the row and caches its child views in a ViewHolder stored as the
        // row's tag; recycled rows get the same holder back from the tag.
        if (convertView == null) {
            rowView = (LinearLayout) flatter.inflate(LocalResource.getInstance().GetLayoutID("view_detail"), null);

            holder = new ViewHolder();
            holder.iv = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_detail_imgIcon"));
            holder.iv.setBackgroundResource(0);

            holder.iv_like = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_detail_like"));
            holder.iv_lock = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_detail_lock"));
            holder.iv_cached = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_offlineCached"));

            holder.tv = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_detail_fileName"));
            holder.md = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_detail_modifytime"));
            holder.si = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("view_detail_SubItems"));

            holder.ckbItem = (CheckBox) rowView.findViewById(LocalResource.getInstance().GetIDID("ckbObjID"));
            holder.moreIcon = (IconTextView) rowView.findViewById(LocalResource.getInstance().GetIDID("moreIconID"));
            holder.ckbItemOuter = (RelativeLayout) rowView.findViewById(LocalResource.getInstance().GetIDID("ckbContainer"));

            rowView.setTag(holder);

        } else {
            // The old bitmap is cleared before the new thumbnail loads, so a recycled row does not
            // briefly show the previous item's image.
            rowView = (LinearLayout) convertView;
            holder = (ViewHolder) rowView.getTag();
            //here need to remove all image load at first
            holder.iv.setImageBitmap(null);
        }

        // The first parent seen is kept as container, so selection repaints can walk its visible
        // children.
        if (container == null) {
            container = (AbsListView) parent;
        }
        // thumbnail
        displayThumbnail(objItem, holder, "small");

        // favorite mark
        if (ApplicationBase.favoriteList.containsKey(objItem.ObjPath)) {
            // Every mark below sets its visibility in both branches, because a recycled row keeps
            // whatever state the last item left on it.
            holder.iv_like.setVisibility(View.VISIBLE);
        } else {
            holder.iv_like.setVisibility(View.GONE);
        }

        // lock mark
        if (objItem.ObjType == 1 && objItem.DataSource == DataSourceType.CloudStorage) {
            // Only files (ObjType 1) in cloud storage get a lock mark. A lock held under the
            // current user's name or email, compared ignoring case, shows "locked"; a lock held by
            // anyone else shows "lockedby".
            LockFileInfo lfi = ApplicationBase.getLockedFileByPath(objItem.ObjPath);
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
        if (objItem.ObjType != 0 && objItem.DataSource != DataSourceType.LocalStorage) {
            // Applies to non-folders outside local storage. A cached master copy shows
            // "offline_cached"; a cached item without the master shows "offline_previewed".
            if (objItem.isCached()) {
                if (objItem.isMasterCached()) {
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

        holder.tv.setText(objItem.ObjName);

        // Cloud times are UTC and are converted to local time before formatting as month/day/year
        // with 12-hour time and an AM/PM marker. A cloud path counts as root-level when it starts
        // with two backslashes and has no further backslash after them: two backslashes plus
        // "Photos" qualifies, while adding "\Trips" does not. Root-level items show CreateTime
        // instead of ModifyTime.
        if (objItem.DataSource == DataSourceType.CloudStorage) {
            // root-level items show their create time
            if (objItem.ObjPath.startsWith("\\\\") && objItem.ObjPath.substring(2).contains("\\") == false) {
                holder.md.setText(android.text.format.DateFormat.format("MM/dd/yyyy hh:mm:ss a", StringUtil.UTCToLocalDate(objItem.CreateTime)));
            } else {
                holder.md.setText(android.text.format.DateFormat.format("MM/dd/yyyy hh:mm:ss a", StringUtil.UTCToLocalDate(objItem.ModifyTime)));
            }
        } else {
            holder.md.setText(android.text.format.DateFormat.format("MM/dd/yyyy hh:mm:ss a", objItem.ModifyTime));
        }

        // Folders get a summary: cloud folders start with their formatted size, then any non-zero
        // counts are appended. For example, 2 subfolders and 0 files adds " 2 Folders ". A local
        // folder with no subitems gets an empty string.
        if (objItem.ObjType == 0) {
            String description = "";
            if (objItem.DataSource == DataSourceType.CloudStorage) {
                //Also display size information for folder.
                description = StringUtil.FormatStorage(objItem.ObjSize);
            }

            if (objItem.SubFoldersCount > 0) {
                description += (" " + objItem.SubFoldersCount + " Folders ");
            }

            if (objItem.SubFilesCount > 0) {
                description += (" " + objItem.SubFilesCount + " Files ");
            }

            holder.si.setText(description);

            //if is root folder
            if (objItem.ObjPath.startsWith("\\\\") && objItem.ObjPath.indexOf("\\", 2) < 0) {
                // For root folders, the date text moves into the subitem line and the date line is
                // blanked; this uses the same two-backslash rule, checked with indexOf starting at
                // index 2.
                holder.si.setText(holder.md.getText());
                holder.md.setText("");
            }
        } else {
            holder.si.setText(StringUtil.FormatStorage(objItem.ObjSize));//show the file length
        }

        // Because the set is static and keyed by ObjID, a selection survives scrolling and
        // rebinding; the checkbox and background are restored from it on every bind.
        boolean bSelected = BasePagerAdapter.listSelected.contains(objItem.ObjID);
        holder.ckbItem.setChecked(bSelected);

        if (bSelected == false)
            rowView.setBackground(null);
        else
            rowView.setBackgroundResource(selectedDrawableID);

        // The "chk" tag lets row-level findViewWithTag lookups find the checkbox.
        holder.ckbItem.setTag("chk");
        // Listeners are attached again on every bind, so they capture this row's current item and
        // position rather than those of the item the recycled view last showed.
        holder.ckbItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CheckBox cb = (CheckBox) arg0;
                // isChecked already reflects the toggle that triggered this click.
                boolean checked = cb.isChecked();

                if (!checked) {
                    // unchecked: remove from the selection
                    BasePagerAdapter.listSelected.remove(objItem.ObjID);
                    // Code 3 goes out while at least one id remains, and code 0 once the set is
                    // empty.
                    if (BasePagerAdapter.listSelected.size() > 0) {
                        selectmodeHandler.sendEmptyMessage(3);
                    }
                    if (BasePagerAdapter.listSelected.size() == 0) {
                        selectmodeHandler.sendEmptyMessage(0);
                    }

                    rowView.setBackground(null);
                } else {
                    // checked: add to the selection
                    BasePagerAdapter.listSelected.add(objItem.ObjID);
                    if (BasePagerAdapter.listSelected.size() > 0) {
                        selectmodeHandler.sendEmptyMessage(3);
                    }
                    // Code 1 follows code 3 when the set size equals the item count, for example
                    // on checking the 5th of 5 rows.
                    if(BasePagerAdapter.listSelected.size() == m_Items.size()){
                        selectmodeHandler.sendEmptyMessage(1);
                    }

                    rowView.setBackgroundResource(selectedDrawableID);
                }
            }
        });

        holder.ckbItemOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the checkbox area or the more icon sends code 11 with the row position
                // in arg1; what follows is up to the handler.
                Message msg = new Message();
                msg.arg1 = position;
                msg.what = 11;
                selectmodeHandler.sendMessage(msg);
            }
        });

        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                msg.arg1 = position;
                msg.what = 11;
                selectmodeHandler.sendMessage(msg);
            }
        });

        return rowView;
    }

}

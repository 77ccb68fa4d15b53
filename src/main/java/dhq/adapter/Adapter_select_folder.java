/*
 * Renders folder rows for a list of ObjItem entries, reusing each row view through a ViewHolder
 * kept in its tag. A row shows the item's name, its path and a fixed not-synced label. Tapping the
 * more icon posts a message to the inherited handler, and the static isShownEdit flag shows or
 * hides every row's checkbox container.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dhq.common.data.ObjItem;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;

import java.util.List;

public class Adapter_select_folder extends Adapter_FilListBase2
{
    /**
     * Static, so one value covers every instance; a row picks up a change only when getView runs
     * for it again.
     */
    public static boolean isShownEdit = false;
    private static final long serialVersionUID = 1L;

    public Adapter_select_folder(Context context, int resource, List<ObjItem> treeDatas, Handler myHandler)
    {
        super(context, resource, treeDatas, myHandler);
        flatter = LayoutInflater.from(getContext());
        isDetail = true;
        selectedDrawableID = LocalResource.getInstance().GetDrawableID("fflist_listbg");
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        ObjItem item = m_Items.get(position);
        if (view == null)
        {
            // The cast needs the layout root to be a ConstraintLayout; the holder's views are
            // looked up only here, on a fresh inflate.
            view = (ConstraintLayout) flatter.inflate(LocalResource.getInstance().GetLayoutID("view_favoriteitem"), null);
            holder = new ViewHolder();
            holder.tv = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("view_detail_fileName"));
            holder.md = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("view_detail_modifytime"));
            holder.path = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("view_detail_path"));
            holder.si = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("view_detail_SubItems"));
            holder.ckbItem = (CheckBox) view.findViewById(LocalResource.getInstance().GetIDID("ckbObjID"));
            holder.moreIcon = (IconTextView) view.findViewById(LocalResource.getInstance().GetIDID("moreIconID"));
            holder.ckbItemOuter = (RelativeLayout) view.findViewById(LocalResource.getInstance().GetIDID("ckbContainer"));
            holder.transIcon = (IconTextView) view.findViewById(LocalResource.getInstance().GetIDID("notsyncedicon"));

            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }

        if (container == null)
        {
            // The list view is taken from the first parent seen and kept for later calls.
            container = (AbsListView) parent;
        }

        String show = item.ObjName;

        holder.tv.setText(show);
        // The md view gets the item's path and the path view gets a constant label that is the
        // same on every row.
        holder.md.setText(item.ObjPath);
        holder.path.setText(" (Not synced)");

        if (holder.moreIcon != null)
        {
            holder.moreIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Sends the position in arg1, code 12 in what and the tapped view in obj; each
                    // bind sets a new listener, so a recycled row reports its current position.
                    Message msg = new Message();
                    msg.arg1 = position;
                    msg.what = 12;
                    msg.obj = view;
                    selectmodeHandler.sendMessage(msg);
                }
            });
        }

        if (isShownEdit)
        {
            holder.ckbItemOuter.setVisibility(View.VISIBLE);
        } else
        {
            holder.ckbItemOuter.setVisibility(View.GONE);
        }
        return view;
    }
}

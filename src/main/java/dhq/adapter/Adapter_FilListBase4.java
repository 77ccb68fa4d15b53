/*
 * Adapts a list of EventLogItem rows for an Android list and tracks which items the user has
 * selected. SelectAll, DisSelectAll and notifyDataSetChanged change the selection set, report it
 * to selectmodeHandler (code 1 when everything is selected, code 0 when the selection is cleared),
 * and then repaint the rows that are visible. SetSelectStatus does that repaint through the
 * container field, so it only affects rows once container has been set.
 */
package dhq.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.common.data.FavoriteItem;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;
import dhq.data.EventLogItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Adapter_FilListBase4 extends ArrayAdapter<EventLogItem> implements Serializable {

    private static final long serialVersionUID = 1L;

    List<EventLogItem> m_Items;
    private HashMap<Integer, View> lmap = null;
    LayoutInflater flater = null;
    protected AbsListView container = null;
    /**
     * Background given to selected rows by SetSelectStatus; it stays 0, which means no drawable,
     * unless something else assigns it.
     */
    int selectedDrawableID = 0;
    /**
     * Selected rows; as a HashSet, adding the same item twice keeps one entry, and its size is
     * what GetSelectedCount returns.
     */
    HashSet<EventLogItem> listSelected;
    Handler selectmodeHandler;
    /**
     * Picks the unselected background in SetSelectStatus: no background when true, the bordered
     * drawable when false.
     */
    boolean isDetail = true;


    public Adapter_FilListBase4(Context context, int resource, List<EventLogItem> objects, Handler selectmodeHandler) {
        super(context, resource, objects);
        this.m_Items = objects;
        listSelected = new HashSet<EventLogItem>();
        if (this.lmap != null) {
            this.lmap.clear();
        }
        this.selectmodeHandler = selectmodeHandler;
    }

    public List<EventLogItem> getM_Items() {
        return m_Items;
    }

    @Override
    public int getCount() {
        return m_Items != null ? m_Items.size() : 0;
    }

    @Override
    public EventLogItem getItem(int position) {
        return m_Items != null ? m_Items.get(position) : null;
    }

    /**
     * Ids are simply positions, so an item's id changes when rows are inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLMapNull() {
        if (this.lmap != null) {
            this.lmap.clear();
        }
    }

    public FavoriteItem[] GetSelectedItems() {
        // Callers get null rather than an empty array when nothing is selected.
        if (listSelected.size() == 0) {
            return null;
        }

        return listSelected.toArray(new FavoriteItem[0]);
    }

    public int GetSelectedCount() {
        return listSelected.size();
    }

    public void SelectAll() {
        // A null or empty list returns early, so no message 1 is sent and the rows keep their
        // current look.
        if (m_Items == null || m_Items.size() == 0) {
            return;
        }

        listSelected.clear();
        for (int i = 0; i < m_Items.size(); i++) {
            listSelected.add(m_Items.get(i));
        }

        // The handler is told with code 1 before the visible rows are repainted; selectmodeHandler
        // must be non-null here.
        selectmodeHandler.sendEmptyMessage(1);

        // let the existing views display the selection
        SetSelectStatus(1);
    }

    public void DisSelectAll() {
        listSelected.clear();
        selectmodeHandler.sendEmptyMessage(0);

        SetSelectStatus(0);
    }

    /**
     * Does exactly what DisSelectAll does: clears the set, sends 0 and repaints.
     */
    public void DisSelectAllBytitle(){
        listSelected.clear();
        selectmodeHandler.sendEmptyMessage(0);
        SetSelectStatus(0);
    }

    /**
     * Repaints only the children currently attached to container, not off-screen rows. Each child
     * must hold a CheckBox tagged "chk", or setChecked fails. Any flag other than 0 counts as
     * selected.
     */
    private void SetSelectStatus(int flag) {
        // Nothing in this class assigns container, so the repaint is skipped until something else
        // sets it.
        if (container == null) {
            return;
        }

        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = container.getChildAt(i);
            CheckBox ck = (CheckBox) v.findViewWithTag("chk");

            if (flag == 0) {
                if (isDetail) {
                    v.setBackgroundResource(0);
                } else {
                    v.setBackgroundResource(LocalResource.getInstance().GetDrawableID("bolder_zhijiao"));
                }
                ck.setChecked(false);
            } else {
                v.setBackgroundResource(selectedDrawableID);
                ck.setChecked(true);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // A data change always drops the selection; message 0 is sent only when something was
        // actually selected, so an already empty selection raises no message.
        if (listSelected.size() > 0) {
            listSelected.clear();
            selectmodeHandler.sendEmptyMessage(0);
        }

        super.notifyDataSetChanged();
    }

    public static class ViewHolder {

        ImageView iv;//thumbnail
        TextView tv;
        public TextView path;
        public TextView md;
        TextView si;
        CheckBox ckbItem;//select item
        RelativeLayout ckbItemOuter;
        IconTextView transIcon;
        IconTextView moreIcon;
    }
}

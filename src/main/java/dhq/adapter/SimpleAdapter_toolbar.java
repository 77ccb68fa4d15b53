/*
 * Binds a menu grid through SimpleAdapter, switching the icon of the item at position 13 by
 * whether waiting, uncompleted transfer tasks exist, and tagging each view "tag" plus its position
 * so callers can look it up.
 */
package dhq.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import dhq.common.data.TransferTaskDBOperate;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.util.List;
import java.util.Map;

public class SimpleAdapter_toolbar extends SimpleAdapter {

    Context ctx;
    List<Map<String, Integer>>mData;

    public SimpleAdapter_toolbar(Context context,
                         List<? extends Map<String, ?>> data, int resource,
                         String[] from, int[] to) {
        super(context, data, resource, from, to);
        ctx = context;
        mData = (List<Map<String, Integer>>)data;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

       // Before binding, the 14th data map gets one of two drawable IDs, so the list must hold at
       // least 14 mutable maps. A database failure is printed and the item keeps its earlier icon.
       if (position == 13){
            try {
                TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(ctx, ApplicationBase.getInstance().GetCustomID());

                Cursor cursor = transferTaskDBOperate.loadUncompletedRecordWithStateWaiting();

                try {
                    if(cursor!=null && cursor.getCount()>0) {
                        mData.get(13).put("image",LocalResource.getInstance().GetDrawableID("menu_manage_normal2"));
                    } else {
                        mData.get(13).put("image",LocalResource.getInstance().GetDrawableID("menu_manage_normal"));
                    }
                } finally {
                    // Closed in finally so the cursor is released even if the count or resource
                    // lookup throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View view = super.getView(position, convertView, parent);
        view.setTag("tag"+position);

        return view;
    }


}

/*
 * Shows each map in a list as one key/value row, with an optional fixed width for the key text.
 */
package dhq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

import java.util.List;
import java.util.Map;

public class Adapter_GroupViewItem extends ArrayAdapter<Map<String, Object>> {

    private int m_viewResID;
    private List<Map<String, Object>> mlist;
    private int mkeywidth;

    public Adapter_GroupViewItem(Context context, int resource, List<Map<String, Object>> objects, int keywidth) {

        super(context, resource, objects);
        this.mlist = objects;
        this.m_viewResID = resource;
        this.mkeywidth = keywidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> item = mlist.get(position);
        // A new row is inflated on every call and convertView is ignored, so nothing from a
        // recycled row carries over.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(m_viewResID, null);
        TextView txtKey = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("group_text"));//key
        // Joining with "" turns a missing key into the text "null" instead of failing.
        txtKey.setText("" + item.get("key"));
        // A width of zero or less keeps the layout's own key width; setWidth takes pixels.
        if (mkeywidth > 0) {
            txtKey.setWidth(mkeywidth);
        }

        TextView txtValue = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("group_value"));//value
        txtValue.setText("" + item.get("value"));
        return view;
    }
}

/*
 * Behaves like a SimpleAdapter, except that every row view is tagged "tag" plus its position, e.g.
 * "tag3" for the fourth row.
 */
package dhq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class TaggedSimpleAdapter extends SimpleAdapter {
    public TaggedSimpleAdapter(Context context,
                               List<? extends Map<String, ?>> data, int resource,
                               String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        // The tag is rewritten on every bind, so a recycled view always carries its current
        // position.
        view.setTag("tag" + position);
        
        return view;
    }
}

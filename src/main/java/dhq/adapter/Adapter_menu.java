/*
 * Adds one rule to a plain string ArrayAdapter: entries whose text starts with "Locked by" are
 * drawn in gray, and all others in black.
 */
package dhq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dhq.common.util.LocalResource;

public class Adapter_menu extends ArrayAdapter<String> {

	private final Context context;
	private final String[] items;

	public Adapter_menu(Context context, int textViewResourceId, String[] values) {
		super(context, textViewResourceId, values);
		this.context = context;
		this.items = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates and fills the row; items[position] reads the same array given
		// to super, and the colour is set in both branches because a recycled row keeps its last
		// colour.
		View item = super.getView(position, convertView, parent);

		TextView textView = (TextView) item.findViewById(LocalResource
				.getInstance().GetIDID("menu_item"));
		
		if(items[position].startsWith("Locked by")){			
			textView.setTextColor(Color.GRAY);
		} else {			
			textView.setTextColor(Color.BLACK);
		}
		
		return item;
	}
}

/*
 * Binds event-log rows. Each call inflates or reuses a row and shows the EventLogItem's title and
 * info, colouring the info orange when type is non-zero and black otherwise. The static
 * isShownEdit flag is read on every bind and shows or hides the checkbox container for all rows of
 * every instance. The more icon posts message 12 with the position and the tapped view to
 * selectmodeHandler.
 */
package dhq.adapter;

import android.content.Context;
import android.graphics.Color;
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

import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;
import dhq.data.EventLogItem;

import java.util.List;

public class Adapter_eventsList extends Adapter_FilListBase4 {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one value covers every instance of this adapter; rows pick up a change only when
	 * they are bound again.
	 */
	public static boolean isShownEdit=false;

	public Adapter_eventsList(Context context, int resource,
                              List<EventLogItem> objects, Handler handler) {
		super(context, resource, objects, handler);
		// The inflater, highlight drawable and detail flag are set on inherited fields after the
		// base constructor stores the list and handler.
		flater = LayoutInflater.from(getContext());
		selectedDrawableID = LocalResource.getInstance()
				.GetDrawableID("fflist_listbg");
		isDetail = true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConstraintLayout v;
		final EventLogItem evLogItem = m_Items.get(position);
		final ViewHolder holder;
		// A fresh row is inflated and its views looked up once; the holder kept as the tag serves
		// recycled rows.
		if (convertView == null) {
			v = (ConstraintLayout) flater.inflate(LocalResource.getInstance()
					.GetLayoutID("view_event_log"), null);
			holder = new ViewHolder();
			holder.tv = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_fileName"));
			holder.md = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_modifytime"));
			holder.path = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_path"));
			holder.si = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_SubItems"));
			holder.ckbItem = (CheckBox)v.findViewById(LocalResource.getInstance().GetIDID("ckbObjID"));
			holder.moreIcon=(IconTextView)v.findViewById(LocalResource.getInstance().GetIDID("moreIconID"));
			holder.ckbItemOuter = (RelativeLayout) v.findViewById(LocalResource.getInstance()
					.GetIDID("ckbContainer"));
			holder.transIcon = (IconTextView) v.findViewById(LocalResource.getInstance()
					.GetIDID("notsyncedicon"));
			
			v.setTag(holder);
		} else {			
			v = (ConstraintLayout) convertView;
			holder = (ViewHolder) v.getTag();
		}
		if(container==null){
			container = (AbsListView) parent;
		}
	
		holder.tv.setText(evLogItem.title);
		holder.md.setText(evLogItem.info);
		// The colour is set in both branches because a recycled row keeps the colour of the item
		// it showed before.
		if (evLogItem.type!=0){
			holder.md.setTextColor(Color.argb(255,235,113,4));
		}else{
			holder.md.setTextColor(Color.argb(255,0,0,0));
		}
		// Every row gets the same fixed " (Not synced)" text.
		holder.path.setText(" (Not synced)");

		// The null check lets a layout without moreIconID bind without a crash.
		if(holder.moreIcon!=null){
			holder.moreIcon.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					Message msg = new Message();
					msg.arg1 = position;
					msg.what = 12;
					msg.obj = view;
					selectmodeHandler.sendMessage(msg);
				}
			});	
		}
		// Visibility is set on each bind, so rows follow isShownEdit as they are rebound.
		if(isShownEdit){
			holder.ckbItemOuter.setVisibility(View.VISIBLE);
		}else{
			holder.ckbItemOuter.setVisibility(View.GONE);
		}
		return v;
	}

}

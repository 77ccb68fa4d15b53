/*
 * Binds favorite rows. Each call inflates or reuses a row, showing the FavoriteItem's customName
 * as the title and its path in the second text view. The static isShownEdit flag shows or hides
 * the checkbox container on each bind. The more icon posts message 12 with the position and the
 * tapped view to selectmodeHandler.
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

import dhq.common.data.FavoriteItem;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;

import java.util.List;

public class Adapter_favoriteList extends Adapter_FilListBase3 {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so the flag is shared by every instance and takes effect on rows as they are bound
	 * again.
	 */
	public static boolean isShownEdit=false;

	public Adapter_favoriteList(Context context, int resource,
                                List<FavoriteItem> objects, Handler handler) {
		super(context, resource, objects, handler);
		// The inflater, highlight drawable and detail flag are set on inherited fields once the
		// base constructor has stored the list and handler.
		flater = LayoutInflater.from(getContext());
		selectedDrawableID = LocalResource.getInstance()
				.GetDrawableID("fflist_listbg");
		isDetail = true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConstraintLayout v;
		final FavoriteItem favorItem = m_Items.get(position);
		final ViewHolder holder;
		// Inflation and the id lookups run only for a fresh row; the holder stored as the tag
		// serves recycled rows.
		if (convertView == null) {
			v = (ConstraintLayout) flater.inflate(LocalResource.getInstance()
					.GetLayoutID("view_favoriteitem"), null);
			holder = new ViewHolder();
			holder.tv = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_fileName"));
			holder.md = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_modifytime"));
			holder.path = (TextView)v.findViewById(LocalResource.getInstance().GetIDID("view_detail_path"));
			holder.si = (TextView)v.findViewById(LocalResource.getInstance().GetIDID("view_detail_SubItems"));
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
		
		holder.tv.setText(favorItem.customName);
		holder.md.setText(favorItem.path);
		holder.path.setText(" (Not synced)");
		// The path view ends up hidden for any value of ifSynced, so the text set above is not
		// shown.
		if (favorItem.ifSynced==1){
			holder.path.setVisibility(View.GONE);
		}else{
			holder.path.setVisibility(View.GONE);
		}

		// A layout without moreIconID leaves this null, and binding then skips the listener.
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
		// Visibility is reset on each bind so a recycled row follows the current flag.
		if(isShownEdit){
			holder.ckbItemOuter.setVisibility(View.VISIBLE);
		}else{
			holder.ckbItemOuter.setVisibility(View.GONE);
		}
		return v;
	}
	 
}

/*
 * Binds search-result rows for a file list. Each call inflates or reuses a row, reads the ObjItem
 * at the position, and fills in the name, the size or child counts, a date and a parent path.
 * Whether the item comes from cloud storage decides the date and path rules. Selection lives in
 * the static BasePagerAdapter.listSelected set keyed by ObjID, so check state survives row
 * recycling and is shared by everything that reads that set. The checkbox listener updates that
 * set and reports the new count to selectmodeHandler, while the checkbox container and the more
 * icon both post message 12 with the row position.
 */
package dhq.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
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
import dhq.common.data.ObjItem;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.util.List;

public class Adapter_View_search_result extends Adapter_FilListBase2 {

	private static final long serialVersionUID = 1L;

	public Adapter_View_search_result(Context context, int textViewResourceId,
			List<ObjItem> objects, Handler navhandler) {
		super(context, textViewResourceId, objects, navhandler);
		// After the base constructor stores the list and handler, the inflater, the highlight
		// drawable looked up by name through LocalResource, and the detail flag are set on the
		// inherited fields.
		flatter = LayoutInflater.from(getContext());
		selectedDrawableID = LocalResource.getInstance()
				.GetDrawableID("fflist_listbg");
		isDetail = true;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LinearLayout v;
		final ObjItem objItem = m_Items.get(position);
		final ViewHolder holder;
		// Only a fresh row pays for inflation and the id lookups; the holder stored as the tag
		// lets a recycled row skip both.
		if (convertView == null) {
			v = (LinearLayout) flatter.inflate(LocalResource.getInstance()
					.GetLayoutID("view_detail_search"), null);
			holder = new ViewHolder();
			holder.iv = (ImageView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_imgIcon"));
			holder.iv.setBackgroundResource(0);
			holder.tv = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_fileName"));
			holder.md = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_modifytime"));
			holder.path = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_path"));
			holder.si = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("view_detail_SubItems"));
			holder.ckbItem = ((CheckBox) v.findViewById(LocalResource.getInstance()
					.GetIDID("ckbObjID")));
			holder.moreIcon =(IconTextView)v.findViewById(LocalResource.getInstance().GetIDID("moreIconID"));
			holder.ckbItemOuter = (RelativeLayout) v.findViewById(LocalResource.getInstance()
					.GetIDID("ckbContainer"));
			v.setTag(holder);
		} else {			
			v = (LinearLayout) convertView;
			holder = (ViewHolder) v.getTag();
			// A recycled row still shows the previous item's bitmap, so it is cleared before
			// displayThumbnail fills in this item's image.
			holder.iv.setImageBitmap(null);
		}
		
		// The parent list is captured on the first bind only and kept in the inherited container
		// field.
		if(container==null)
			container = (AbsListView) parent;
		displayThumbnail(objItem,holder,"small");
	
		holder.tv.setText(objItem.ObjName);
		
		// For ObjType 0 the summary is built in parts: cloud items start with the formatted size,
		// then non-zero folder and file counts are appended; a local item with 3 subfolders and no
		// files gives " 3 Folders ".
		if (objItem.ObjType == 0) {
			String subItem = "";
			if (objItem.DataSource == DataSourceType.CloudStorage) {
				subItem = subItem + StringUtil.FormatStorage( objItem.ObjSize);
			}	
			if (objItem.SubFoldersCount > 0) {
				subItem = subItem + " " + objItem.SubFoldersCount + " Folders ";
			}

			if (objItem.SubFilesCount > 0) {
				subItem = subItem + " " + objItem.SubFilesCount + " Files ";
			}
			holder.si.setText(subItem);
			
			// A path starting with two backslashes and having no further backslash after index 2
			// clears si and md.
			if (objItem.ObjPath.startsWith("\\\\")) {
				if(objItem.ObjPath.indexOf("\\",2)<0){
					// Emptying si here means the date written below gets no leading comma; md
					// itself is written again by the date branches that follow.
					holder.si.setText("");
					holder.md.setText("");
				}
			}
		} else {
			// Any other ObjType shows only its formatted size.
			holder.si.setText(StringUtil.FormatStorage(objItem.ObjSize));
		}
		// For cloud items the date is converted from UTC to local time, and md gets a ", " prefix
		// only when si already holds text, so the date follows the summary as one list.
		if (objItem.DataSource == DataSourceType.CloudStorage) {
 
			if (objItem.ObjPath.startsWith("\\\\")) {
				
				// Paths with something below the top-level double-backslash entry, and paths
				// without that prefix, show ModifyTime; a top-level entry such as two backslashes
				// plus a single name shows CreateTime instead.
				if (objItem.ObjPath.substring(2).contains("\\")) {
					if(holder.si.getText().equals(""))
						holder.md.setText(DateFormat.format(
					       		   "MM/dd/yyyy hh:mm:ss a",StringUtil.UTCToLocalDate(objItem.ModifyTime)));
					else
						holder.md.setText(", "+DateFormat.format(
				        		   "MM/dd/yyyy hh:mm:ss a",StringUtil.UTCToLocalDate(objItem.ModifyTime)));
				} else {
					if(holder.si.getText().equals(""))
						holder.md.setText(DateFormat.format(
				        		   "MM/dd/yyyy hh:mm:ss a",StringUtil.UTCToLocalDate(objItem.CreateTime)));
					else
						holder.md.setText(", "+DateFormat.format(
				        		   "MM/dd/yyyy hh:mm:ss a",StringUtil.UTCToLocalDate(objItem.CreateTime)));
				}								 
			} else {
				if(holder.si.getText().equals(""))
					holder.md.setText(DateFormat.format(
			        		   "MM/dd/yyyy hh:mm:ss a",StringUtil.UTCToLocalDate(objItem.ModifyTime)));
				else
					holder.md.setText(", "+DateFormat.format(
			        		   "MM/dd/yyyy hh:mm:ss a",StringUtil.UTCToLocalDate(objItem.ModifyTime)));
			}
			
			// The shown path is the parent folder, and the search starts at length-2 so a trailing
			// backslash is skipped: for \Docs\a.txt it finds index 5 and shows \Docs; for folder
			// \Docs\ named Docs it finds index 0, the result is empty and a lone backslash is
			// shown.
			if (objItem.ObjPath.endsWith(objItem.ObjName)
					|| objItem.ObjPath.endsWith(objItem.ObjName + "\\")) {
				String pathString = objItem.ObjPath
						.substring(0, objItem.ObjPath.lastIndexOf("\\", objItem.ObjPath.length() - 2));
				if (pathString.equalsIgnoreCase("")) {
					holder.path.setText("\\");
				} else {
					holder.path.setText(pathString);
				}
			} else {
				// When the path does not end in the name, it is shown whole.
				holder.path.setText(objItem.ObjPath);
			}
			

		}else
		{
			// Non-cloud items pass ModifyTime to DateFormat unchanged and use forward-slash paths,
			// so /sdcard/Download/a.txt shows /sdcard/Download.
			if(holder.si.getText().equals(""))
				holder.md.setText(DateFormat.format(
		        		   "MM/dd/yyyy hh:mm:ss a",objItem.ModifyTime));
			else
				holder.md.setText(", "+DateFormat.format(
		        		   "MM/dd/yyyy hh:mm:ss a",objItem.ModifyTime));
			holder.path.setText(objItem.ObjPath
					.substring(0, objItem.ObjPath.lastIndexOf("/")));
		}
		
		// Check state and highlight are set on every bind because a recycled row still carries the
		// last item's state.
		boolean isChecked = BasePagerAdapter.listSelected.contains(objItem.ObjID);
		holder.ckbItem.setChecked(isChecked);
		if (!isChecked) {
			v.setBackgroundDrawable(null);
		} else {
			v.setBackgroundResource(selectedDrawableID);
		}
		holder.ckbItem.setTag("chk");
		final View view = v;
		holder.ckbItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ckbView) {

                // The CheckBox has already toggled when onClick runs, so isChecked is the new
                // state.
                if (!((CheckBox) ckbView).isChecked()) {//remove from list

                    BasePagerAdapter.listSelected.remove(objItem.ObjID);

                    // After a removal the handler gets 3 while any selection remains and 0 once
                    // the set is empty.
                    if (BasePagerAdapter.listSelected.size() > 0) {
                        selectmodeHandler.sendEmptyMessage(3);
                    }

                    if (BasePagerAdapter.listSelected.size() == 0) {
                        selectmodeHandler.sendEmptyMessage(0);
                    }

                    view.setBackgroundDrawable(null);
                } else {//add into list
                    BasePagerAdapter.listSelected.add(objItem.ObjID);
                    // After an add, 3 is sent, and 1 is sent as well when the set size equals the
                    // number of rows in this adapter.
                    if (BasePagerAdapter.listSelected.size() > 0) {
                        selectmodeHandler.sendEmptyMessage(3);
                    }

                    if (BasePagerAdapter.listSelected.size() == m_Items.size()) {
                        selectmodeHandler.sendEmptyMessage(1);
                    }

                    view.setBackgroundResource(selectedDrawableID);
                }
			}
		});

		// A tap around the checkbox or on the more icon sends the same message 12 with the row
		// position in arg1; the handler decides what follows.
		holder.ckbItemOuter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (objItem == null)
					return;
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 12;
				selectmodeHandler.sendMessage(msg);
			}
		});
		
		holder.moreIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				if (objItem == null)
					return;
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 12;
				selectmodeHandler.sendMessage(msg);
			}
		});
		return v;
	}
  
	
}

/*
 * Binds rows for a list of finished transfers. Each call inflates or reuses a row, reads the
 * ObjItem at the position, and fills in the name, the size or child counts, the creation date, the
 * parent path and a finished-transfer label. Cloud items get the uploadFinished string and a
 * backslash parent path; other items get downloadFinished and a forward-slash parent path. Check
 * state comes from the static BasePagerAdapter.listSelected set keyed by ObjID, and the checkbox
 * listener reports to selectmodeHandler. The checkbox container and the more icon post message 12
 * with the row position and the tapped view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.util.List;

public class Adapter_View_trans_finished_result extends Adapter_FilListBase2 {

	private static final long serialVersionUID = 1L;

	public Adapter_View_trans_finished_result(Context context,
			int textViewResourceId, List<ObjItem> objects, Handler navhandler) {
		super(context, textViewResourceId, objects, navhandler);
		// After the base constructor stores the list and handler, the inflater, the highlight
		// drawable looked up through LocalResource, and the detail flag are set on the inherited
		// fields.
		flatter = LayoutInflater.from(getContext());
		selectedDrawableID = LocalResource.getInstance()
				.GetDrawableID("fflist_listbg");
		isDetail = true;
	}
 
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
		ConstraintLayout v;
		final ObjItem objItem = m_Items.get(position);
		final ViewHolder holder;
		// Inflation and the id lookups, including the transfer label view, happen only for a fresh
		// row; recycled rows reuse the holder kept in the tag.
		if (convertView == null) {
			v = (ConstraintLayout) flatter.inflate(LocalResource.getInstance()
					.GetLayoutID("view_detail_finished"), null);
			holder = new ViewHolder();
			holder.iv = (ImageView) v.findViewById(LocalResource.getInstance().GetIDID("view_finished_imgIcon"));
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
			holder.transIcon=(IconTextView)v.findViewById(LocalResource.getInstance().GetIDID("transFinishedicon"));
			v.setTag(holder);
		} else {			
			v = (ConstraintLayout) convertView;
			holder = (ViewHolder) v.getTag();
			// The previous item's bitmap is cleared from a recycled row before displayThumbnail
			// sets this item's image.
			holder.iv.setImageBitmap(null);
		}
		
		// The parent list is kept in the inherited container field from the first bind on.
		if(container==null)
			container = (AbsListView) parent;
		displayThumbnail(objItem,holder,"small");
	
		holder.tv.setText(objItem.ObjName);
		
		// For ObjType 0 the summary joins the cloud size with any non-zero counts; a cloud folder
		// with 2 files gives the formatted size followed by " 2 Files ".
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
			
			// A path starting with two backslashes and having no backslash after index 2 clears
			// si and md.
			if (objItem.ObjPath.startsWith("\\\\")) {
				if(objItem.ObjPath.indexOf("\\",2)<0){
					// With si emptied, the date written below gets no ", " prefix.
					holder.si.setText("");
					holder.md.setText("");
				}
			}
		} else {
			// Other types show only the formatted size.
			holder.si.setText(StringUtil.FormatStorage(objItem.ObjSize));
		}
		// Every date in this adapter is CreateTime passed to DateFormat unchanged, whatever the
		// path prefix; md gets a leading ", " only when si holds text.
		if (objItem.DataSource == DataSourceType.CloudStorage) {
 
			if (objItem.ObjPath.startsWith("\\\\")) {
				
				if (objItem.ObjPath.substring(2).contains("\\")) {
					if(holder.si.getText().equals(""))
						holder.md.setText(DateFormat.format(
					       		   "MM/dd/yyyy hh:mm:ss a",objItem.CreateTime));
					else
						holder.md.setText(", "+DateFormat.format(
				        		   "MM/dd/yyyy hh:mm:ss a",objItem.CreateTime));
				} else {
					if(holder.si.getText().equals(""))
						holder.md.setText(DateFormat.format(
				        		   "MM/dd/yyyy hh:mm:ss a",objItem.CreateTime));
					else
						holder.md.setText(", "+DateFormat.format(
				        		   "MM/dd/yyyy hh:mm:ss a",objItem.CreateTime));
				}								 
			} else {
				if(holder.si.getText().equals(""))
					holder.md.setText(DateFormat.format(
			        		   "MM/dd/yyyy hh:mm:ss a",objItem.CreateTime));
				else
					holder.md.setText(", "+DateFormat.format(
			        		   "MM/dd/yyyy hh:mm:ss a",objItem.CreateTime));
			}
			
			// The parent path comes from searching back from length-2, which skips a trailing
			// backslash: \Docs\a.txt gives \Docs, and folder \Docs\ named Docs gives an empty
			// string, shown as a lone backslash.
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
				// A path that does not end in the name is shown whole.
				holder.path.setText(objItem.ObjPath);
			}
			
			// The label text is set on every bind, so a recycled row never keeps the other
			// direction's label.
			holder.transIcon.setText(LocalResource.getInstance()
					.GetString("uploadFinished"));

		}else
		{
			if(holder.si.getText().equals(""))
				holder.md.setText(DateFormat.format(
		        		   "MM/dd/yyyy hh:mm:ss a",objItem.CreateTime));
			else
				holder.md.setText(", "+DateFormat.format(
		        		   "MM/dd/yyyy hh:mm:ss a",objItem.CreateTime));
			// Local paths use forward slashes: /sdcard/Download/a.txt shows /sdcard/Download.
			holder.path.setText(objItem.ObjPath
					.substring(0, objItem.ObjPath.lastIndexOf("/")));			
			
			holder.transIcon.setText(LocalResource.getInstance()
					.GetString("downloadFinished"));

		}
		
		// Check state and highlight are reset on each bind because a recycled row keeps the last
		// item's state.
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

                // onClick runs after the toggle, so isChecked gives the new state.
                if (!((CheckBox) ckbView).isChecked()) {//remove from list

                    BasePagerAdapter.listSelected.remove(objItem.ObjID);

                    // After unchecking, 3 is sent while the set is non-empty and 0 once it is
                    // empty.
                    if (BasePagerAdapter.listSelected.size() > 0) {
                        selectmodeHandler.sendEmptyMessage(3);
                    }

                    if (BasePagerAdapter.listSelected.size() == 0) {
                        selectmodeHandler.sendEmptyMessage(0);
                    }

                    view.setBackgroundDrawable(null);
                } else {
                    // When the box is checked, 3 is sent if the set is non-empty and 1 if its size
                    // equals this adapter's row count.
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

		holder.ckbItemOuter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
 
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 12;
				// Besides the position in arg1, obj carries the tapped view to the handler.
				msg.obj=view;
				selectmodeHandler.sendMessage(msg);
			}
		});

		holder.moreIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// The more icon sends the same message 12 as the checkbox container, with its own
				// view in obj.
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 12;
				msg.obj=view;
				selectmodeHandler.sendMessage(msg);
			}
		});
		
		return v;
	}
	
}

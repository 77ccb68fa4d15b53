/*
 * Lists the sync task records of a folder map as rows, skipping any whose editState is already a
 * delete state ("indb_delete" or "add_delete"). Each row shows the record's local folder path, a
 * state icon coloured by editState, and a button whose click toggles that state. A click that
 * turns a record into a delete state removes its row; otherwise the record is put into
 * SyncTaskAdapter.dirList under its cloud folder path. The list holds the same record objects as
 * the map passed in, so state changes show through that map too.
 */
package dhq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dhq.common.data.SyncTaskRecord;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupLocalPathesAdapter extends BaseAdapter {

	/**
	 * Rows in the map's iteration order; a HashMap fixes no order, so rows can appear in any
	 * order.
	 */
	private final List<SyncTaskRecord> mData = new ArrayList<SyncTaskRecord>();
	
	private final LayoutInflater mInflater;

	public BackupLocalPathesAdapter(Context context, HashMap<String, SyncTaskRecord> dirList) {
		mInflater = LayoutInflater.from(context);

		for(Map.Entry<String, SyncTaskRecord> entry : dirList.entrySet()){
			SyncTaskRecord record = entry.getValue();
			// editState must be non-null here because equalsIgnoreCase is called on it; case is
			// ignored, so "INDB_DELETE" is skipped too.
			if (!record.editState.equalsIgnoreCase("indb_delete") && !record.editState.equalsIgnoreCase("add_delete")){
				this.mData.add(record);
			}
		}

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					LocalResource.getInstance().GetLayoutID("backuptaskmap"),
					null);
			holder.title = (TextView) convertView.findViewById(LocalResource
					.getInstance().GetIDID("backupItemName"));
			holder.stateBtn = (IconTextView) convertView
					.findViewById(LocalResource.getInstance().GetIDID(
							"backupItemState"));
			holder.deleteBtn = (IconTextView) convertView
					.findViewById(LocalResource.getInstance().GetIDID(
							"backupItemDelete"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mData.get(position).localFolderPath);

		// A new listener is set on every bind, so a recycled row acts on the position it shows now
		// rather than the one it was built for.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mData.get(position) == null)return;
				if (mData.get(position).editState.equalsIgnoreCase("indb")){
					mData.get(position).editState = "indb_delete";
				}else if (mData.get(position).editState.equalsIgnoreCase("add")){
					mData.get(position).editState = "add_delete";
				}else if (mData.get(position).editState
						.equalsIgnoreCase("indb_delete")) {
					mData.get(position).editState = "indb";
				} else if (mData.get(position).editState
						.equalsIgnoreCase("add_delete")) {
					mData.get(position).editState = "add";
				}

				// Rows start in a non-delete state, so for "indb" or "add" the toggle above gives
				// a delete state and the row is removed, e.g. "add" becomes "add_delete" and
				// disappears.
				if (mData.get(position).editState.equalsIgnoreCase("indb_delete") ||
						mData.get(position).editState.equalsIgnoreCase("add_delete")){
					mData.remove(position);
				} else {
					SyncTaskAdapter.dirList.put(mData.get(position).cloudFolderPath, mData.get(position));
				}

				// Rebinds the visible rows so the positions captured by the listeners match the
				// shortened list.
				notifyDataSetChanged();
			}

		});
		// Green marks an added folder, transparent a stored one, red a pending delete; the button
		// reads backup_close or icon_back to match. A null or unlisted state leaves a recycled
		// view's earlier colour and text.
		if (mData.get(position).editState != null)
			if (mData.get(position).editState
					.equalsIgnoreCase("add")) {
				holder.stateBtn.setTextColor(Color.rgb(8, 117, 13));
				holder.deleteBtn.setText(LocalResource.getInstance().GetString(
						"backup_close"));
			} else if( mData.get(position).editState
					.equalsIgnoreCase("indb")){
				holder.stateBtn.setTextColor(Color.TRANSPARENT);
				holder.deleteBtn.setText(LocalResource.getInstance().GetString(
						"backup_close"));
			} else if (mData.get(position).editState
					.equalsIgnoreCase("indb_delete")) {
				holder.stateBtn.setTextColor(Color.RED);
				holder.deleteBtn.setText(LocalResource.getInstance().GetString(
						"icon_back"));
			} else if (mData.get(position).editState
					.equalsIgnoreCase("add_delete")) {
				holder.stateBtn.setTextColor(Color.RED);
				holder.deleteBtn.setText(LocalResource.getInstance().GetString(
						"icon_back"));
			}


		return convertView;
	}

	public static final class ViewHolder {
		public TextView title;

		IconTextView stateBtn;

		IconTextView deleteBtn;
	}
}

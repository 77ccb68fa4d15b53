/*
 * Shows a folder picker inside a non-cancelable dialog and returns the chosen local folder to the
 * calling activity. getFileDir rebuilds the whole list for one location each time: at the "root"
 * sentinel it lists storage roots from APILocalFileUtil, and elsewhere it lists the real directory
 * through mFilter. MyAdapter draws the rows. The click listener sends every navigation back into
 * getFileDir, keeping curPath, basePath, listData and paths as shared state. "Select This Folder"
 * returns curPath and basePath as extras, and it is disabled at the root list and at each storage
 * root.
 */
package dhq.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dhq.common.api.APILocalFileUtil;
import dhq.common.data.ObjItem;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FolderSelect_Backup extends Activity{

	AlertDialog newTaskDialog;
	ListView foldersLSView;
	
	/**
	 * Storage roots from the last root listing; checkIfRootRealPath and the select-button check
	 * both depend on it.
	 */
	List<ObjItem> listData;
	
	/**
	 * Target path for each row, parallel to the label list given to MyAdapter, so a row position
	 * indexes both lists.
	 */
	private List<String> paths = null;
	
	private TextView mPath;
	
	/**
	 * Sentinel meaning "the list of storage roots", not a real file path.
	 */
	private final String rootPath = "root";
	
	/**
	 * Set to a storage root's absolute path when that root is opened, and returned as
	 * localBasePath.
	 */
	private String basePath = rootPath;
	
    /**
     * Updated only by row clicks, so it starts at the sentinel and the select button stays
     * disabled there.
     */
    private String curPath = rootPath;
    
    private Timer toastTimer = new Timer();
    
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The dialog carries its own title, so the activity window's title bar is removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View lView = getLayoutInflater().inflate(LocalResource.getInstance().GetLayoutID("folder_select"), null, true);
		LinearLayout ll = (LinearLayout) lView.findViewById(LocalResource.getInstance()
				.GetIDID("mLinearLayout"));
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LocalResource.getInstance().GetString("FolderSelectForBackupTitleLocal"));
		
		builder.setView(lView);

		mPath = (TextView) lView.findViewById(LocalResource.getInstance().GetIDID("mPath"));
		
		String sel = "Select This Folder";
		// The result intent only carries the two path extras back through setResult.
		builder.setPositiveButton(sel, (dialog, which) -> { 
			Intent i = new Intent(FolderSelect_Backup.this, FolderSelect_Backup.class);
			Bundle b2 = new Bundle();
			b2.putString("localFolderPath", curPath);
			b2.putString("localBasePath", basePath);
			i.putExtras(b2);
			
			setResult(Activity.RESULT_OK, i);
			dialog.dismiss();
			finish();
		});

		int cancel = LocalResource.getInstance().GetStringID("button_cancel");
		builder.setNeutralButton(cancel, (dialog, which) -> {
			dialog.dismiss();
			finish();
		});

		foldersLSView = (ListView) lView.findViewById(LocalResource.getInstance().GetIDID("list"));
		foldersLSView.setCacheColorHint(0);
		newTaskDialog = builder.create();
		newTaskDialog.show();
		// Back cannot dismiss the dialog, so the activity always ends through one of the two
		// buttons.
		newTaskDialog.setCancelable(false);
		
		// getFileDir calls newTaskDialog.getButton, so it runs only after the dialog is created
		// and shown.
		getFileDir(rootPath);
	}
	
	
	/**
	 * Skips hidden entries and names starting with a dot.
	 */
	FileFilter mFilter = new FileFilter() {
		@Override
		public boolean accept(File arg0) {
			return	(!arg0.isHidden()) && (!arg0.getName().startsWith("."));
		}
	};
	
	/**
	 * Both branches fill the label list and paths in the same order, then install a new adapter
	 * and click listener. Rows are marker labels "b1" (back to root), "b2" (parent) or "b3" (back
	 * to storage page), then directories, then files.
	 */
	private void getFileDir(final String filePath) 
	{
		final List<String> items = new ArrayList<String>();
		String path;
		if(filePath == null || !filePath.equalsIgnoreCase(rootPath)) {
			if(filePath != null){
				// Selection is blocked at the SD card root and at either of the first two storage
				// roots, so a whole storage volume cannot be picked.
				if(filePath.equalsIgnoreCase(PathUtil.GetSDCardRoot())) {
					newTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else if( listData != null && listData.size() > 0 && (filePath.equalsIgnoreCase(listData.get(0).ObjPath)
						|| (listData.size() > 1 && filePath.equalsIgnoreCase(listData.get(1).ObjPath)) ) ){
					newTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}
				else{
					newTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}else{
				newTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
			SpannableString _mPath;
			String you_selected = LocalResource.getInstance().GetString("you_selected");
			_mPath = new SpannableString(you_selected + filePath);
			mPath.setText(_mPath);

			paths = new ArrayList<String>();
			File f = new File(filePath);

			File[] files = f.listFiles(mFilter);
			if (!filePath.equals(rootPath)) {
				items.add("b1");
				paths.add(rootPath);
				path = f.getParent();
				
				// Example: with a root "/storage/emulated/0", opening that path leaves one row,
				// "b3" pointing to the sentinel, plus its children. Opening
				// "/storage/emulated/0/DCIM" gives "b1" to the sentinel and "b2" to
				// "/storage/emulated/0".
				if(checkIfRootRealPath(f.getAbsolutePath())){
					basePath = f.getAbsolutePath();
					items.clear();
					paths.clear();
					items.add("b3");
					paths.add(rootPath);
				}else{
					items.add("b2");
					paths.add(path);
				}	
			}
			// listFiles returns null when the path can't be listed, so the view then shows only
			// the back rows.
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						items.add(file.getName());
						paths.add(file.getPath());
					}
				}
				for (File file : files) {
					if(file.isFile()) {
						items.add(file.getName());
						paths.add(file.getPath());
					}
				}
			}
		}
		else{
			newTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			SpannableString _mPath;
			
			String you_selected = LocalResource.getInstance().GetString("you_selected");
			_mPath = new SpannableString("" + you_selected);
			mPath.setText(_mPath);

			paths = new ArrayList<String>();
			// The storage list is fetched again on every visit to the root, replacing listData.
			this.listData = (List<ObjItem>) new APILocalFileUtil().GetFileFolderList_sync(0, 0, filePath, false).ObjValue;
			if(listData != null && listData.size() > 0) {
				for(ObjItem o : listData) {
					// Type 0 entries are storage volumes, labelled by comparing with the primary
					// external storage path. Type 1 entries follow, shown under their own names.
					if(o.ObjType == 0) {
						if(((ObjItem)o).ObjPath.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
							items.add("Internal Storage");
						else
							items.add("External SDCard");
						paths.add(((ObjItem)o).ObjPath);
					}
				}
				for(ObjItem o : listData) {
					if(o.ObjType == 1) {
						items.add(((ObjItem)o).ObjName);
						paths.add(((ObjItem)o).ObjPath);
					}
				}
			} else{
				// No storage roots listed: show the SD card root instead
				getFileDir(PathUtil.GetSDCardRoot());
				// Returns before the adapter is set because the recursive call has already built
				// the list.
				return;
			}
		}
		foldersLSView.setAdapter(new MyAdapter(this, items, paths));
		foldersLSView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Reads the paths field when the click happens, which always holds the
						// list of the latest getFileDir call. File rows are ignored, and only
						// directories or the sentinel navigate.
						File file = new File(paths.get(position));
						if (file.isDirectory() || paths.get(position).equalsIgnoreCase(rootPath)) {
							curPath = paths.get(position);
							getFileDir(paths.get(position));
						}
					}
				});
		newTaskDialog.show();
	}
	
	/**
	 * Joins all root paths into one string and tests containment, so any substring of a root path
	 * also matches, for example a parent such as "/storage/emulated".
	 */
	private boolean checkIfRootRealPath(String path){
		if(listData == null || listData.size() == 0)
			return false;
		StringBuilder sb = new StringBuilder();
		for(ObjItem ob : listData){
			sb.append(ob.ObjPath);
		}
		if(sb.toString().contains(path))
			return true;
		else
			return false;
	}

	/**
	 * Renders labels with marker handling and picks a folder or unknown icon by checking the
	 * matching path on disk.
	 */
	public static class MyAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		private final List<String> items, paths;

		private final Bitmap mIcon3, mIcon4, mIconSdCard, mIconRoot, mIconParent;

		MyAdapter(Context context, List<String> it, List<String> pa) {
			mInflater = LayoutInflater.from(context);
			items = it;
			paths = pa;
			// All five bitmaps are decoded again every time a new adapter is built, which happens
			// on each navigation.
			mIcon3 = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance()
					.GetDrawableID("icon_small_folder"));
			mIcon4 = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance()
					.GetDrawableID("icon_small_unknown"));
			mIconRoot = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance()
					.GetDrawableID("localroot"));
			mIconParent = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance()
					.GetDrawableID("parentfolder"));
			mIconSdCard = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance()
					.GetDrawableID("sd_card"));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles row views, with the ViewHolder caching the two child lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(LocalResource.getInstance().GetLayoutID("file_row"), null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("text"));
				holder.icon = (ImageView) convertView.findViewById(LocalResource.getInstance().GetIDID("icon"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			File file = new File(paths.get(position));

			SpannableString _path;
			// Storage and marker rows are matched by exact label text, so a real folder named
			// "b1", "b2" or "b3" would be drawn as a back row.
			if (items.get(position).equals("Internal Storage") || items.get(position).equals("External SDCard")) {
				_path = new SpannableString(items.get(position));
				_path.setSpan(new StyleSpan(Typeface.BOLD), 0, _path.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.text.setText(_path);
				holder.icon.setImageBitmap(mIconSdCard);
			} else if(items.get(position).equals("b1")) {
				String text = LocalResource.getInstance().GetString("CloudFolderSelectBackRoot");
				_path = new SpannableString(text);
				_path.setSpan(new StyleSpan(Typeface.BOLD), 0, _path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.text.setText(_path);
				holder.icon.setImageBitmap(mIconRoot);
			} else if(items.get(position).equals("b2")) {
				String text = LocalResource.getInstance().GetString("CloudFolderSelectBackParent");
				_path = new SpannableString(text);
				_path.setSpan(new StyleSpan(Typeface.BOLD), 0, _path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.text.setText(_path);
				holder.icon.setImageBitmap(mIconParent);
			}else if(items.get(position).equals("b3")){
				String text = "Back to storage page..";
				_path = new SpannableString(text);
				_path.setSpan(new StyleSpan(Typeface.BOLD), 0, _path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.text.setText(_path);
				holder.icon.setImageBitmap(mIconRoot);
			}else{
				holder.text.setText(items.get(position));
				if (file.isDirectory()) {
						holder.icon.setImageBitmap(mIcon3);
				} else {
					holder.icon.setImageBitmap(mIcon4);
				}
			}
			return convertView;
		}

		private static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
	
	protected void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * Shows a long toast now and again after 2000 ms to extend its display. A new call cancels the
	 * pending re-show, and the Timer is replaced because a cancelled Timer cannot schedule again.
	 */
	public void showToast(String msg) {
		try {
			toastTimer.cancel();
			toastTimer = new Timer();
			final Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			TimerTask tt = new TimerTask() {
				public void run() {
					toast.show();
				}
			};
			toastTimer.schedule(tt, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// A non-OK result finishes the activity, and so does request code 0 whatever its result.
    	if(resultCode != Activity.RESULT_OK)
    		finish();
		if(requestCode == 0) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a pending toast re-show from firing after the activity is gone.
		toastTimer.cancel();
		super.onDestroy();
	}
	
	
}

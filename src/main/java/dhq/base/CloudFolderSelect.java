/*
 * Lets the user pick a cloud folder from a dialog that cannot be cancelled and holds a list, and
 * returns the chosen path to the caller under "FolderPath". getFileDir fills three parallel lists
 * (names, paths, types) on a worker thread and sends message 1 to selectFolderHandler. The handler
 * then binds MyAdapter and shows the picker again, and tapping a type-0 row sets curPath and lists
 * that path. The neutral button opens a name dialog whose ModifyFileFolderName creates the folder
 * on a thread and sends message 2, after which the list opens inside the new folder. initHandler
 * must run before the first getFileDir, because the worker thread posts to the handler.
 */
package dhq.base;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.data.Commonparams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CloudFolderSelect extends ListActivity {

	/**
	 * items, paths and types are parallel lists read by the same row position; getFileDir replaces
	 * all three on each listing, and both the adapter and the click listener index into them.
	 */
	private List<String> items = null;
	private List<String> paths = null;
	private List<Integer> types = null;

	AlertDialog newTaskdialog;
	ProgressDialog progressDialog;

	private TextView mPath;

	/**
	 * Paths use backslash separators and a lone backslash is the root; curPath starts there, and
	 * it is the value the confirm button returns.
	 */
	private String rootPath = "\\";
	private String curPath = "\\";
	ListView lv;
	Context mContext;
	/**
	 * Holds the pending repeat of the last toast so that showToast and onDestroy can cancel it.
	 */
	private Timer toastTimer = new Timer();
	private EditText mFolderNameEdit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater factory = getLayoutInflater();
		// The layout is inflated into the dialog, not set as the activity's content, so the list
		// lv lives inside newTaskdialog.
		final View textEntryView = factory.inflate(
				LocalResource.getInstance().GetLayoutID("folder_select"), null, true);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(LocalResource.getInstance().GetString("textViewFolderSelectTitleCloud"));

		builder.setView(textEntryView);
		mPath = (TextView) textEntryView.findViewById(LocalResource.getInstance().GetIDID("mPath"));

		builder.setPositiveButton(LocalResource.getInstance().GetStringID("createsyncfinish"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming at the root is refused: a toast is shown and the activity finishes
				// without calling setResult, so the caller gets the default cancelled result.
				if (curPath.equals("\\")) {
					Toast t = Toast.makeText(CloudFolderSelect.this,
						"",
						Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.setText(LocalResource.getInstance().GetString("CloudFolderSelectRootFolder"));
					t.show();
					CloudFolderSelect.this.finish();
					newTaskdialog.dismiss();
				} else {
					Intent result = new Intent(CloudFolderSelect.this, CloudFolderSelect.class);
					Bundle bundle = new Bundle();
					bundle.putString("FolderPath", curPath);
					result.putExtras(bundle);
					setResult(RESULT_OK, result);
					CloudFolderSelect.this.finish();
					newTaskdialog.dismiss();
				}
			}
		});

		builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				newTaskdialog.dismiss();
				CloudFolderSelect.this.finish();
			}
		});

		// Dismisses the picker and opens the create-folder dialog under curPath; the picker
		// reappears through that dialog's cancel button or through the handler.
		builder.setNeutralButton(LocalResource.getInstance().GetStringID("folderSelect_sync"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				newFolder(curPath);

			}
		});
		// Must come before getFileDir below, whose worker thread posts to selectFolderHandler.
		initHandler();
		newTaskdialog = builder.create();
		newTaskdialog.show();
		newTaskdialog.setCancelable(false);// it can not be canceled, only closed by pressing a button
		lv = (ListView) textEntryView.findViewById(LocalResource.getInstance().GetIDID("list"));
		lv.setCacheColorHint(0);

		// The first listing is of the root, which matches curPath's starting value.
		getFileDir(rootPath);
		Commonparams.fromCreateNewTask = true;
	}

	/**
	 * Lists the cloud folder at the given path; "b1" and "b2" mark the root and parent entries.
	 */
	private void getFileDir(final String filePath) {
		String valueString = LocalResource.getInstance().GetString("you_selected");
		mPath.setText(valueString + filePath);
		items = new ArrayList<>();
		paths = new ArrayList<>();
		types = new ArrayList<>();
		// Below the root, the first two rows are "b1" (back to root) and "b2" (up one level). Both
		// are type 0 so a tap navigates, and MyAdapter recognises them by these names.
		if (!filePath.equals(rootPath)) {

			items.add("b1");
			paths.add(rootPath);
			types.add(0);

			items.add("b2");
			paths.add(this.getParentPath(filePath));
			types.add(0);
		}

		// The progress dialog cannot be cancelled and stays up until the handler dismisses it on
		// message 1.
		showProgressBar();
		new Thread() {

			public void run() {
				FuncResult mFileListResult = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, filePath, true);
				// A null ObjValue leaves only the b1/b2 rows, or no rows at the root, but message
				// 1 is still sent so the progress dialog closes.
				if (mFileListResult.ObjValue != null) {
					List<ObjItem> sortList = (List<ObjItem>) mFileListResult.ObjValue;
					for (ObjItem objItem : sortList) {
						items.add(objItem.ObjName);
						paths.add(objItem.ObjPath);
						types.add(objItem.ObjType);
					}
				}
				Message msg = selectFolderHandler.obtainMessage();
				msg.what = 1;
				selectFolderHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Expects a path containing a backslash. Example: "\A\BC\" first becomes "\A\B", because the
	 * cut also drops one character before the trailing backslash, and then "\A"; "\A" gives "",
	 * which becomes the root "\".
	 */
	public String getParentPath(String curPath) {
		if (curPath.equals("\\")) {
			return curPath;
		}
		if (curPath.endsWith("\\")) {
			curPath = curPath.substring(0, curPath.lastIndexOf('\\') - 1);
		}
		String retval = curPath.substring(0, curPath.lastIndexOf('\\'));
		if (retval.equals("")) {
			retval = "\\";
		}
		return retval;
	}


	/**
	 * create folder
	 */
	private void newFolder(String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_create_folder_tip")));

		builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));

		final EditText editText = new EditText(this);
		// Kept in a field so HideKeyboard can reach the field of the dialog that is currently
		// open.
		mFolderNameEdit = editText;
		editText.setSingleLine(true);
		editText.setText(getString(LocalResource.getInstance().GetStringID("fflist_create_folder_defaultname")));
		editText.setFocusable(true);

		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// The soft keyboard is requested about one second later from a Timer thread, after the
		// dialog below has been shown; the timer cancels itself after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 998);

        /* select the default folder name to edit */
		editText.selectAll();

		builder.setView(editText);
		// The builder and EditText are passed along so that an invalid name can rebuild this same
		// dialog around the same field.
		builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_submit"), new ModifyFileFolderName(this, path, builder, editText));

		builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CloudFolderSelect.this.HideKeyboard();
				dialog.dismiss();
				// Cancelling returns to the picker, which the neutral button had dismissed.
				newTaskdialog.show();
			}

		});

		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Click handler for the name dialog's submit button. It validates the name, joins it to the
	 * parent path, and starts the creation on a worker thread whose result reaches the handler as
	 * message 2.
	 */
	private class ModifyFileFolderName implements DialogInterface.OnClickListener {
		private EditText meditText = null;
		private Context mContext = null;
		AlertDialog.Builder mbuilder;
		private String mParentPath;

		ModifyFileFolderName(Context context, String path, AlertDialog.Builder builder, EditText editText) {
			meditText = editText;
			mContext = context;
			mbuilder = builder;
			mParentPath = path;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			CloudFolderSelect.this.HideKeyboard();

			String folderName = meditText.getText().toString().trim();

			// An empty name shows the toast and the picker again. An invalid name also shows a new
			// dialog built from the same builder and EditText.
			if (folderName.equals("")) {
				CloudFolderSelect.this.showToast(LocalResource.getInstance().GetStringID("fflist_valid_foldername_invalid"));
				newTaskdialog.show();
				return;
			}

			if (!StringUtil.IsValidName(folderName)) {
				// The EditText is detached from the old dialog's view tree before create() places
				// it in a new dialog, since a view can have only one parent.
				if (meditText.getParent() != null)
					((ViewGroup) meditText.getParent()).removeView(meditText);
				mbuilder.create().show();
				CloudFolderSelect.this.showToast(LocalResource.getInstance().GetStringID("fflist_valid_foldername_invalid"));
				return;
			}
			// Joins without doubling the separator: parent "\" with "Docs" gives "\Docs", and
			// parent "\A" gives "\A\Docs".
			String spli = "\\";
			if (mParentPath.endsWith("\\"))
				spli = "";
			folderPath = mParentPath + spli + folderName;

			// The local cache lookup only warns about an existing folder; creation goes ahead
			// either way.
			ObjItemDBCache dbCache = new ObjItemDBCache(mContext);
			ObjItem foundItem = dbCache.GetSingleItemByPath(folderPath);
			dbCache.Close();

			if (foundItem != null)
				CloudFolderSelect.this.showToast(LocalResource.getInstance().GetStringID("neweditfile_samefolder_info"));

			new Thread(new Runnable() {
				public void run() {

					FuncResult<Long> result = null;
					result = ApplicationBase.getInstance().apiUtil.NewEditFolder(folderPath, "");

					Message msg = selectFolderHandler.obtainMessage();
					msg.obj = result;
					Bundle bd = new Bundle();
					bd.putString("folderPath", folderPath);
					msg.setData(bd);
					msg.what = 2;

					selectFolderHandler.sendMessage(msg);
				}

			}).start();
			// Closes the name dialog; the picker stays hidden until message 2 is handled.
			dialog.dismiss();
		}

		/**
		 * Set in onClick before the thread starts, and read by that thread.
		 */
		String folderPath;
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending toast repeat so it does not fire after the activity is destroyed.
		toastTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Hides the keyboard of the folder name field; nothing happens when it is not showing.
	 */
	public void HideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && mFolderNameEdit != null)
			imm.hideSoftInputFromWindow(mFolderNameEdit.getWindowToken(), 0);
	}

	/**
	 * id is a string resource ID, resolved here and shown by the String overload.
	 */
	protected void showToast(int id) {
		String str = getString(id);
		showToast(str);
	}

	/**
	 * Shows a long toast and shows it once more after two seconds, which keeps the message on
	 * screen longer. A cancelled Timer cannot be reused, so a new one is created, and cancelling
	 * the old one drops the repeat from an earlier call.
	 */
	public void showToast(String str) {
		try {
			toastTimer.cancel();
			toastTimer = new Timer();
			final Toast t = Toast.makeText(this, str, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			toastTimer.schedule(new TimerTask() {
				public void run() {
					t.show();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgressBar() {

		// A new dialog is made on each call and the field keeps only the latest one, which is the
		// one message 1 dismisses.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(LocalResource.getInstance().GetStringID("fflist_list_gettingremotefiles")));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private Handler selectFolderHandler;

	private void initHandler() {

		// Created on the main thread without a Looper argument, so it binds to the main looper and
		// the callback runs on the UI thread even though the messages come from worker threads.
		selectFolderHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// folder list loaded
					// A new adapter is built over the freshly filled lists on every listing.
					lv.setAdapter(new MyAdapter(mContext, items, paths, types));
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Only type-0 rows navigate. curPath is updated before listing, so the
							// selection follows navigation, including the b1 and b2 rows.
							if (types.get(position) == 0) {
								curPath = paths.get(position);
								getFileDir(paths.get(position));
							}
						}

					});

					newTaskdialog.show();

					progressDialog.dismiss();
					break;
				// A null result or a failure shows the picker again. On success the list opens inside the new folder,
				// which becomes the selection.
				case 2:// folder created
					Bundle bd = msg.getData();
					if (msg.obj != null) {
						FuncResult result = (FuncResult) msg.obj;

						if (result.Result == false) {
							showToast(result.Description);
							newTaskdialog.show();
						} else {
							curPath = bd.getString("folderPath");
							if (curPath != null)
								getFileDir(curPath);
						}
					} else {
						newTaskdialog.show();
					}
					break;
				}
				// Returning false lets the Handler's own handleMessage run after the callback as
				// well.
				return false;
			}

		});
	}

	/**
	 * Renders rows by position. The marker names "b1" and "b2" get fixed labels and icons, and
	 * every other row shows its name with the folder icon for type 0 or the unknown-file icon for
	 * any other type.
	 */
	public class MyAdapter extends BaseAdapter {

		private List<String> items;
		private List<Integer> types;

		private LayoutInflater mInflater;
		private Bitmap mIcon3;
		private Bitmap mIcon4;
		private Bitmap mIconRoot;
		private Bitmap mIconParent;

		MyAdapter(Context context, List<String> items, List<String> path, List<Integer> types) {
			this.mInflater = LayoutInflater.from(context);
			this.items = items;
			this.types = types;

			BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("icon_large_folder"));
			BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("icon_large_folder"));
			mIcon3 = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("icon_large_folder"));
			mIcon4 = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("icon_small_unknown"));
			mIconRoot = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("serverrootfolder"));//pic:Back to root directory
			mIconParent = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("parentfolder"));//pic:open parentFolder
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {

				convertView = mInflater.inflate(LocalResource.getInstance().GetLayoutID("file_row"), null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("text"));
				holder.icon = (ImageView) convertView.findViewById(LocalResource.getInstance().GetIDID("icon"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// These names are the markers getFileDir adds ahead of the listing when it is below
			// the root.
			if (items.get(position).equals("b1")) {
				holder.text.setText(LocalResource.getInstance().GetString("CloudFolderSelectBackRoot"));
				holder.icon.setImageBitmap(mIconRoot);
			} else if (items.get(position).equals("b2")) {
				holder.text.setText(LocalResource.getInstance().GetString("CloudFolderSelectBackParent"));
				holder.icon.setImageBitmap(mIconParent);
			} else {
				holder.text.setText(items.get(position));
				if (types.get(position) == 0) {
					holder.icon.setImageBitmap(mIcon3);
				} else {
					holder.icon.setImageBitmap(mIcon4);
				}

			}
			return convertView;
		}

		private class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
}

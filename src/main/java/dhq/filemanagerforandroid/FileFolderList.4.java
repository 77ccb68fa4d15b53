package dhq.filemanagerforandroid;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import dhq.InterFace.DoActionStateCallBack;
import dhq.adapter.Adapter_menu;
import dhq.base.AppCoreBase;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ILogOff;
import dhq.common.data.LockFileInfo;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.data.FolderView;
import java.util.ArrayList;
import java.util.List;

public class FileFolderList extends FileFolderListADESBase implements ILogOff, View.OnTouchListener, ShowStateCallBack, DoActionStateCallBack, TransferTaskListInterface {

	/**
	 * Shows the context menu for a long-pressed file or folder entry and handles the chosen action.
	 */
	private void OnLongClick(final ObjItem item,final int position,final boolean allshow)
	{
		// The local storage root gets no menu: the press is ignored when the entry is local and
		// its path occurs anywhere inside the configured root path.
		String storagePath= SystemSettings.GetValueByKey("dhq_local_root");
		if(item.DataSource== DataSourceType.LocalStorage &&storagePath.contains(item.ObjPath))
		{
			return;
		}

		// This is a 35 ms haptic pulse to confirm the long press. getSystemService may return
		// null, so the vibration is skipped in that case.
		Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if(vibrator!=null)
		{
			vibrator.vibrate(35);
		}

		// The order of entries added here is the order shown. The click handler reads listChoices
		// by the same index `which`, so the displayed array and this list must stay in step.
		final List<String> listChoices=new ArrayList<String>();
		int permission=getCurrentObjPermissionOfSupper(item);

		// Most write actions are offered only at permission 7. Copy needs more than 3, and caching
		// needs at least 3.
		if(permission==7&&allshow&&item.ObjType==1){
			listChoices.add("Open with");
		}

		if(permission==7&&allshow){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_edit")));
			if(item.ObjName.endsWith(".txt")){
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_edit_content")));
			}
		}

		if(permission>3){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_copy")));
		}


		// Lock state is offered only for ObjType 1 cloud entries. Both username and email are
		// compared case-insensitively against the lock record.
		if(permission==7&&item.ObjType==1&&item.DataSource== DataSourceType.CloudStorage)
		{
			LockFileInfo lockFileInfo=ApplicationBase.getLockedFileByPath(item.ObjPath);
			if(lockFileInfo!=null)
			{
				// The user who holds the lock sees "Unlock". The owner sees "Force unlock(Locked
				// by X)" when someone else holds it. Anyone else sees only an informational
				// "Locked by X".
				if(lockFileInfo.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username)||lockFileInfo.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress)) {
					listChoices.add("Unlock");
				}
				else{
					if(lockFileInfo.OwnerName.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username)||lockFileInfo.OwnerName.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress)) {
						listChoices.add("Force unlock(Locked by "+lockFileInfo.LockedByWho+")");
					}
					else {
						listChoices.add("Locked by " + lockFileInfo.LockedByWho);
					}
				}
			}
			else {
				listChoices.add("Lock");
			}
		}


		if(permission==7){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_cut")));
			if(canPaste()&&item.ObjType==0){
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_paste")));
			}
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_delete")));
		}

		// A path starting with two backslashes is left out here. The check uses the browsed view's
		// dataSourceType, not the item's own DataSource.
		if(!item.ObjPath.startsWith("\\\\")&&dataSourceType== DataSourceType.CloudStorage&&permission==7&&item.ObjType==0){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_on_dhq")));
		}


		if(!item.ObjPath.startsWith("\\\\")&&dataSourceType== DataSourceType.CloudStorage&&permission==7){
			// publishList is keyed by ObjID as a string. An existing entry switches the label to
			// managing the publish instead of creating a URL.
			if(AppCoreBase.publishList.containsKey(String.valueOf(item.ObjID))) {
				if(item.ObjType==0) {
					listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_pop")));
				}
				else
				{
					listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_pop2")));
				}
			}
			else{
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")));
			}
		}


		if(item.ObjType==0&&!item.ObjPath.startsWith("\\\\")&&dataSourceType== DataSourceType.CloudStorage&&permission==7){
			if(AppCoreBase.dropboxList.containsKey(String.valueOf(item.ObjID))) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_dropbox_pop2")));
			}
			else{
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_dropbox_pop")));
			}
		}


		if(dataSourceType== DataSourceType.LocalStorage){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_upload")));
		}

		if(item.ObjType==0&&item.getDataSource()== DataSourceType.CloudStorage){
			// favoriteList is keyed by path, so the label is either add or edit.
			if(!ApplicationBase.favoriteList.containsKey(item.ObjPath)) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_new_title")));
			}
			else
			{
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_edit_title")));
			}

		}

		if(item.ObjType==0){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_add")));
			if(permission==7&&allshow) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_create")));
			}
		}

		if(item.ObjType==1&&permission==7&&allshow&&!item.ObjPath.startsWith("\\\\")) {
			if(item.getDataSource()== DataSourceType.CloudStorage) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_files")));
			}
			else {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_pop")));
			}
		}

		// Caching is only offered on API 26 and above. Both branches add the same label.
		if(permission>=3&&item.DataSource== DataSourceType.CloudStorage&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			if (item.ObjType == 0) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));

			} else {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));
			}
		}

		listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_fullpath_pop")));
		listChoices.add("Properties");


		// The array keeps the list's order, so `which` from the adapter indexes listChoices
		// directly.
		String[] choiceitems=new String[listChoices.size()];
		int i=0;
		for(String objchoice:listChoices){
			choiceitems[i] = objchoice;
			i++;
		}
		Adapter_menu itemsAdapter = new Adapter_menu(this.mContext, LocalResource.getInstance()
				.GetLayoutID("customdialoglistitem"), choiceitems);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setTitle(item.ObjName);
		builder.setAdapter(itemsAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Actions are dispatched by comparing label text. If two resource strings
						// render the same text, the earlier branch wins. The lock labels are fixed
						// English strings.
						String itemval=listChoices.get(which);

						if(itemval.equalsIgnoreCase("Open with")){
							viewFile2OpenWith(item);
						}
						// A batch publish happens only with more than one selected item. A single
						// selection falls through to the publish_url branch below.
						if(itemval.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")))&&arrayAdapter.GetSelectedItems()!=null&&arrayAdapter.GetSelectedItems().length>1){
							// Above 32 items, nothing is published and only a toast is shown. The
							// selection is still cleared at the end.
							if(arrayAdapter.GetSelectedItems()!=null&&arrayAdapter.GetSelectedItems().length>32){
								showToast("You can publish a maximum of 32 files. To publish more, please publish a folder. You can then copy/move files into the folder.");
							}
							else {
								final ObjItem[] items;
								if (arrayAdapter.GetSelectedItems() == null) {
									items = new ObjItem[]{item};
								} else {
									items = arrayAdapter.GetSelectedItems();
								}
								getFilesPublishLink(items);
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_on_dhq")))){
							// Network is required unless the browsed folder is local. The check
							// uses currentObjItem, not the long-pressed item.
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								SetAsShare(item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								// An early return here and in the other branches skips
								// DisSelectAll, so the selection survives a failed action.
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_files")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								ShareOtherTypeFile(item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_pop")))){
							ShareOtherTypeFile(item);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_pop")))){
							SetAsPublish(item);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_pop2")))){
							SetAsPublish(item);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								SetAsPublish(item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_dropbox_pop")))||itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_dropbox_pop2")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								SetAsDropbox(item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_fullpath_pop")))){
							ClipboardManager clipboardManager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipData=ClipData.newPlainText("ObjPath",item.ObjPath);

							if(clipboardManager!=null) {
								clipboardManager.setPrimaryClip(clipData);
								showToastInCenter("Copied: "+item.ObjPath);
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_edit")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								NewEditFolder(currentObjItem, item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_edit_content")))){
							Goto(item);
						}

						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_delete")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								DeleteObjItems(new ObjItem[]{item},allshow);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals("Lock")||itemval.equals("Unlock")||itemval.startsWith("Force unlock")){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								lockUnlockFile(item,itemval);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.startsWith("Locked by")){
							// Locked by someone else: nothing to do
							return;
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_upload")))){
							// Uploading from local storage needs a connection
							if(currentObjItem.DataSource !=DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								TryUploadLocalFiles(new ObjItem[]{item});
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals("EnCrypt")){
							encryptProcess(item.ObjPath);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_copy")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								Copy(new ObjItem[]{item}, Clipboard.OperationAction.Copy);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_cut")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								Copy(new ObjItem[]{item}, Clipboard.OperationAction.Cut);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_paste")))){
							// The paste target is the folder being browsed, not the long-pressed
							// entry.
							Paste(currentObjItem);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_newfolder")))){
							NewEditFolder(currentObjItem, null);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_newfile")))){
							// Request code 101 asks for storage permission. fromRequestPermission
							// records that the request is still pending.
							AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this);
							if (!AppBase.canUseLocalStorage) {
								AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this, 101);
								fromRequestPermission=!AppBase.canUseLocalStorage;
								return;
							}
							else {
								Intent newEditFileView = ActivityBase.GetDestActiIntent("NewEditFile");
								newEditFileView.putExtra("parentItem", currentObjItem);
								newEditFileView.putExtra("neworedit", "new");
								startActivityForResult(newEditFileView, 4);
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_add")))||itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_create")))){
							if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_add")))){
								String objType="local";
								if(item.DataSource==DataSourceType.LocalStorage){
									objType="local";
								}
								else{
									// For a remote item, a path starting with two backslashes
									// counts as "share" and anything else as "storage".
									objType=item.ObjPath.startsWith("\\\\")?"share":"storage";
								}
								String pathType="cloud";

								// One leading backslash means "cloud", two mean "share", and none
								// means "local". For example, "\\Docs" becomes "Docs(cloud)".
								if(item.ObjPath.startsWith("\\\\")){
									pathType="share";
								}
								else if(item.ObjPath.startsWith("\\")){
									pathType="cloud";
								}
								else {
									pathType="local";
								}

								addShortcut(item.ObjName + "("+pathType+")", item.ObjPath, objType);
							}
							else {
								if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
									String pathType="cloud";

									if(item.ObjPath.startsWith("\\\\")){
										pathType="share";
									}
									else if(item.ObjPath.startsWith("\\")){
										pathType="cloud";
									}
									else {
										pathType="local";
									}
									// For example, ObjName "a.pdf" at "\\Docs\\a.pdf" gives the
									// name "a.pdf(cloud).DHQshortcut", whose content holds the
									// server path, user ID and app tag.
									String fileName = item.ObjName + "("+pathType+").DHQshortcut";
									String fileContent="<ServerPath>"+item.ObjPath+"</ServerPath><UserID>"+ApplicationBase.getInstance().GetCustomID()+"</UserID>" +
											"<App>android</App>";
									// Cloud saves use the entry's name. Local saves recompute the
									// same pathType and name the file from the full ObjPath, e.g.
									// "/sdcard/a.pdf(local).DHQshortcut".
									if(currentObjItem.DataSource== DataSourceType.CloudStorage){
										trySaveFileWith_utf16(fileName,fileContent,true);
									}
									else{
										pathType="cloud";

										if(item.ObjPath.startsWith("\\\\")){
											pathType="share";
										}
										else if(item.ObjPath.startsWith("\\")){
											pathType="cloud";
										}
										else {
											pathType="local";
										}
										fileName = item.ObjPath + "("+pathType+").DHQshortcut";
										trySaveFileWith_utf16(fileName,fileContent,false);
									}
								}
								else {
									showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
									return;
								}
							}

						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_select")))){
							// Toggle the entry's checkbox inside the visible row layout
							if(currentViewMode == FolderView.Detail){
								final AbsListView listView = GetCurrentContainer();
								int first = listView.getFirstVisiblePosition();
								// A list view only holds child views for visible rows, so the
								// position is offset by the first visible one. Null means the row
								// has scrolled off.
								LinearLayout convertView =(LinearLayout)listView.getChildAt(position - first);
								if(convertView==null){
									return;
								}
								// This cast chain follows the row layout's nesting exactly. Any
								// change to that layout makes these casts fail at runtime.
								CheckBox checkBox = (CheckBox)((RelativeLayout)((LinearLayout)((RelativeLayout)convertView.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(0);
								checkBox.performClick();
								return;
							}
							else{
								final AbsListView gridview = GetCurrentContainer();
								int first = gridview.getFirstVisiblePosition();
								int index = position - first;
								RelativeLayout convertView =(RelativeLayout)GetCurrentContainer().getChildAt(index);
								if(convertView==null){
									return;
								}
								// Grid cells nest differently from detail rows, hence the shorter
								// chain.
								CheckBox checkBox = (CheckBox)((RelativeLayout)convertView.getChildAt(1)).getChildAt(1);
								checkBox.performClick();
								return;
							}

						}
						else if(itemval.equals("Properties")){
							view_file_property(item);

						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_new_title")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								NewEditFavoriteItem(item,0);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}

						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_edit_title")))){
							NewEditFavoriteItem(item,1);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))||itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))){
							// Caching always needs network, whatever the source type.
							if(!NetworkManager.GetInternetState()){
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
							CacheDirectory(item);
						}

                        // This clears the selection after any action that did not return early.
                        if (arrayAdapter != null)
                            arrayAdapter.DisSelectAll();
						}
				});
		// Cancel only dismisses the dialog and leaves the selection untouched.
		builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
		AlertDialog mDialog=builder.create();
		mDialog.show();
	}

}

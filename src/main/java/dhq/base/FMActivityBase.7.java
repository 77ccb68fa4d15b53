package dhq.base;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import dhq.common.api.IFileAPI;
import dhq.common.data.Clipboard;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjLocalItem;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.VerdanaTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.ui.gallerywidget.TouchImageView_server_local;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LimitQueue;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.fileencryption.CRC32Util;
import dhq.common.util.fileencryption.DecryptionItem;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.EncryManager;
import dhq.common.util.fileencryption.FileKeys;
import dhq.common.util.fileencryption.HeaderInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public abstract class FMActivityBase extends ActivityBase implements RatingDialogFragment.DialogFragmentRateCallbackWithActions
{
	/**
	 * Static, so the clipboard survives switching between activities derived from this class.
	 */
	protected static Clipboard clipBoard;

	/**
	 * canPaste reads this without a null check, so it must be set before canPaste is called.
	 */
	protected ObjItem currentObjItem = null; //目录的ObjItem
	public Handler mHandler_FMABase = null;
	protected IFileAPI fileAPI = null;

	protected BasePagerAdapter pagerAdapter = null;

	protected void sharePhotoServerInUILCache(final String photoURI)
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Everything after "&filepath=" (10 characters) is taken as the file name, so
					// that parameter must come last. For "...?id=5&filepath=a.jpg" the name is
					// "a.jpg" and the disk-cache key is "...?id=5".
					String fileName = photoURI.substring(photoURI.indexOf("&filepath=")+10, photoURI.length());
					String photoURL = photoURI.replace("&filepath="+fileName, "");
					final File p = ImageLoader.getInstance().getDiskCache().get(photoURL);
					String tmpPath = PathUtil.GetTemporaryFolder("thumbnailCache") + "sendToShare/";
					File f = new File(tmpPath);
					if (!f.exists())
					{
						f.mkdirs();
					}
					File pFile;
					// Copies the cached image under its real name so the share target sees that
					// name. If the copy fails, the cache file itself is shared.
					if(copyFile(p.getAbsolutePath(), tmpPath + fileName))
					{
						pFile = new File(tmpPath + fileName);
					}else
					{
						pFile = p;
					}
					//如果文件不存在,并且路径中曾经包含本地文件路径checkLocalPath
					if (!pFile.exists() && photoURI.contains("&checkLocalPath="))
					{
						String sdCard = PathUtil.GetSDCardRoot();
						// Reads the text between "&checkLocalPath=" and "&size=", so "&size=" must
						// come after it in the URI.
						String pathInfo = photoURI.substring(photoURI.indexOf("&checkLocalPath="), photoURI.indexOf("&size="));
						String localPath = sdCard+ pathInfo.replace("&checkLocalPath=", "");
						pFile = new File(localPath);
					}

					if (!pFile.exists())
					{
						return;
					}

					ShareOtherTypeFile(SetObjItem(pFile));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void ShareObjItem(final ObjItem fileInParent_server)
	{
		// The host check runs in parallel and is not awaited before the browser opens.
		new Thread(CheckRemoteServer.getHostRunnable()).start();
        String urlStr = ApplicationBase.getInstance().GetUrlBase()
				+ getString(LocalResource.getInstance().GetStringID("API_Share"))
        		+ fileInParent_server.ObjID;
		String AutoLogonUrlStr = "";
		try{
			AutoLogonUrlStr = ApplicationBase.getInstance().GetUrlBase()
					+ getString(LocalResource.getInstance().GetStringID("API_AutoLogon"))
					+ "?sesID="
					+ ApplicationBase.getInstance().sessionID
					+ "&gotoURL="
					+ URLEncoder.encode(urlStr, "utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AutoLogonUrlStr));  
		startActivity(intent);
	}
	protected void SetDropbox(final ObjItem fileInParent_server)
	{
		new Thread(CheckRemoteServer.getHostRunnable()).start();
		String urlStr = ApplicationBase.getInstance().GetUrlBase()
				+ getString(LocalResource.getInstance().GetStringID("API_Dropbox"))
				+ fileInParent_server.ObjID;
		String AutoLogonUrlStr = "";
		try{
			AutoLogonUrlStr = ApplicationBase.getInstance().GetUrlBase()
					+ getString(LocalResource.getInstance().GetStringID("API_AutoLogon"))
					+ "?sesID="
					+ ApplicationBase.getInstance().sessionID
					+ "&gotoURL="
					+ URLEncoder.encode(urlStr, "utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AutoLogonUrlStr));
		startActivity(intent);
	}
	protected void SetAsShare(final ObjItem fileInParent_server)
	{
		Intent toSetAsWebShareIntent = GetDestActiIntent("SetASPublishByWeb");
	    // The target activity receives its input through these static fields, not intent extras.
	    // They must be set before startActivity.
	    SetASPublishByWebInterface.objID = fileInParent_server.ObjID;
	    SetASPublishByWebInterface.path = fileInParent_server.ObjPath;
	    SetASPublishByWebInterface.actionType = "s";
	    if (AppCoreBase.shareList != null)
	    {
	    	try
	    	{
		    	// When the shared ID is missing, the catch falls back to 0, the same as having no
		    	// share list.
		    	Long sharedIDObj = ApplicationBase.shareList.get(String.valueOf(fileInParent_server.ObjID));
		    	SetASPublishByWebInterface.shareID = sharedIDObj;	
	    	}catch (NullPointerException e) {
	    		SetASPublishByWebInterface.shareID = 0;
			}
	    }
	    else
	    {
	    	SetASPublishByWebInterface.shareID = 0;
	    }
	    startActivity(toSetAsWebShareIntent);
	}
	protected void SetAsDropbox(final ObjItem fileInParent_server)
	{
		Intent toSetAsDropboxShareIntent = GetDestActiIntent("SetASPublishByWeb");
		SetASPublishByWebInterface.objID = fileInParent_server.ObjID;
	    SetASPublishByWebInterface.path = fileInParent_server.ObjPath;
	    SetASPublishByWebInterface.actionType = "d";
	    startActivity(toSetAsDropboxShareIntent);
	}

	protected void SetAsPublish(final ObjItem fileInParent_server)
	{		  
		  Intent toSetAsWebShareIntent = GetDestActiIntent("SetASPublishByWeb");
	      SetASPublishByWebInterface.objID = fileInParent_server.ObjID;
	      SetASPublishByWebInterface.path = fileInParent_server.ObjPath;
	      SetASPublishByWebInterface.actionType = "p";  
	      startActivity(toSetAsWebShareIntent);
	}

	protected void publishFilesByIDS(final String[] fileIDS)
	{
		// An empty array returns before any progress bar is shown.
		if (fileIDS.length == 0)
		{
			return;
		}
		fileAPI = apiUtil;
		ShowProgressBar("Publishing...");

		new Thread(new Runnable() {
			public void run() {
				final FuncResult result = fileAPI.getSomeFilesPublishedURL(fileIDS);
				if (result.Result) {
					runOnUiThread(new Runnable() {
						public void run() {
							String URLcode = (String) result.ObjValue;
							// A null or empty URL code is ignored without any message.
							if (URLcode != null && !URLcode.equalsIgnoreCase("")) {
								ShareURL(URLcode);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							showToastInCenter(result.Description);
						}
					});
				}

			}
		}).start();
	}

	protected ObjItem SetObjItem(File f)
	{
		ObjItem fileObjItem = new ObjLocalItem();
		fileObjItem.ObjName = f.getName();
		// The ID is only the File hash, so it is not a server ID and is not guaranteed to be
		// unique.
		fileObjItem.ObjID = (int) f.hashCode();
		fileObjItem.CreateTime = new Date(f.lastModified());
		fileObjItem.ModifyTime = new Date(f.lastModified());
		fileObjItem.ObjPath = f.getPath();
		fileObjItem.ObjSize = f.length();
		// Permission 7 means writable and 3 means read-only. ObjType 0 is a folder and 1 is a
		// file, which canPaste relies on.
		int permission = f.canWrite() ? 7 : 3;
		fileObjItem.Permission = permission;
		if (f.isDirectory())
		{
			fileObjItem.ObjType = 0;
		} 
		else
		{
			fileObjItem.ObjType = 1;
		}
		return fileObjItem;
	}

	protected void addDownloadProgressBar()
    {
        popMessageProgressDialog = new ProgressDialog(FMActivityBase.this);
        popMessageProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is counted in percent, from 0 to 100.
        popMessageProgressDialog.setMax(100);
        popMessageProgressDialog.setProgress(0);
        popMessageProgressDialog.onStart();
        popMessageProgressDialog.setCancelable(true);
    }

	protected boolean canPaste()
	{
		if (clipBoard == null || clipBoard.GetItems().size() <= 0)
		{
			return false;
		}
		boolean noPasteAble = false;
		int size = clipBoard.GetItems().size();
		for(int i = 0; i < size; i++)
		{
			String copiedPath = ((ObjItem) clipBoard.GetItems().get(i)).ObjPath;
			String copiedParentFolder = PathUtil.GetParentsFolder(copiedPath);
			if(copiedParentFolder.equalsIgnoreCase(""))
			{
				// An empty parent means the root, which is written as a single backslash.
				copiedParentFolder = "\\";
			}
			// A single blocking item disables the whole paste. Blocked cases are: the current
			// folder lies under a copied path, the current folder is the item's own parent, or a
			// folder is cut across data sources.
			if (currentObjItem.ObjPath.contains(copiedPath) || currentObjItem.ObjPath.equalsIgnoreCase(copiedParentFolder) ||
					(((ObjItem) clipBoard.GetItems().get(i)).DataSource != currentObjItem.DataSource &&
					clipBoard.Action == Clipboard.OperationAction.Cut &&
							((ObjItem) clipBoard.GetItems().get(i)).ObjType == 0))
			{
				noPasteAble = true;
				break;
			}
		}
		return !noPasteAble;
	}

	public TouchImageView_server_local mTImageView;
	public String editStr_enter;
	//true表示正在输入
	public boolean shouldEnterKeyProcess;

	public LimitQueue<DecryptionItem> DecryptionItemS;
	public AlertDialog EnterKeyDialog;

	//为false时解密线程退出循环
	public boolean appNotPausedState = false;

	private void showEnterDecryptKeyDialog(String fileName, long checksumpwd) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View v = layoutInflater.inflate(LocalResource.getInstance().GetLayoutID("dialog_fragment_setpwd_layout"), null, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(v);

		EnterKeyDialog = builder.create();
		Button btn1 = (Button) v.findViewById(LocalResource.getInstance().GetIDID("btnCancel"));
		Button btn2 = (Button) v.findViewById(LocalResource.getInstance().GetIDID("btnConfirm"));
		VerdanaTextView title = (VerdanaTextView) v.findViewById(LocalResource.getInstance().GetIDID("title"));
		title.setText(Html.fromHtml(String.format(LocalResource.getInstance().GetString("encryptKeyRequired_des2"), fileName)));

		final TextView tipsView = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("tipsTV"));
		final EditText editTextPassword = (EditText) v.findViewById(LocalResource.getInstance().GetIDID("editTextPassword"));

		editTextPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tipsView.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EnterKeyDialog.dismiss();
				// Clearing the flag releases the waiting decryption thread, which then reads the
				// cancel sentinel.
				shouldEnterKeyProcess = false;
				if (mTImageView != null) {
					mTImageView.progress.setProgress(0);
				}
				editStr_enter = "--cancel--";
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String getEdittext = editTextPassword.getText().toString();
				if ("".equalsIgnoreCase(getEdittext)) {
					runOnUiThread(new Runnable() {
						public void run() {
							tipsView.setVisibility(View.VISIBLE);
							tipsView.setText(LocalResource.getInstance().GetString("encryptKeyEmpty"));
						}
					});
				} else if (FileKeys.keyIsOld(getEdittext)) {
					runOnUiThread(new Runnable() {
						public void run() {
							tipsView.setVisibility(View.VISIBLE);
							tipsView.setText(LocalResource.getInstance().GetString("encryptKeyEmptyIsOld"));
						}
					});
				} else {
					if (CRC32Util.GetCheckSum(getEdittext) != checksumpwd) {
						tipsView.setVisibility(View.VISIBLE);
						tipsView.setText(LocalResource.getInstance().GetString("encryptKeyEmptyIsOld"));
					} else {
						// The value is set before the flag is cleared, so the waiting thread never
						// resumes and reads a stale key. Only a key whose CRC matches the header
						// gets here.
						editStr_enter = getEdittext;
						shouldEnterKeyProcess = false;
						EnterKeyDialog.dismiss();
					}
				}
			}
		});
		// Not cancelable, so only the two buttons can close it. Each of them clears
		// shouldEnterKeyProcess.
		EnterKeyDialog.setCancelable(false);
		EnterKeyDialog.show();
	}

	public void decryptionProcess(){
		Thread decryptThreadLocal = new Thread(new Runnable() {
			@Override
			public void run() {
				do {
					try {
						Thread.sleep(100);
						// continue in a do-while jumps to the appNotPausedState check, so an empty
						// queue still ends the thread once that flag is false. The 100 ms sleep
						// keeps the polling from spinning.
						DecryptionItem tmpItem = DecryptionItemS.poll();
						if (tmpItem == null) continue;
						final String filePath = tmpItem.filePath;
						final String fileName = tmpItem.fileName;
						final String uriPath = tmpItem.uriPath;

						File temp = new File(filePath);
						boolean shouldDecryptFile = FileKeys.containKey(temp);

						if (shouldDecryptFile) {
							byte[] seekIoByte = FileKeys.getHeadBytes(temp);
							if (seekIoByte == null) {
								runOnUiThread(new Runnable() {
									public void run() {
										showToastInCenter("Some errors happened.");
									}
								});
								continue;
							}

							final HeaderInfo hinfo = new HeaderInfo();
							boolean parseFlag = hinfo.ParseHeader(seekIoByte);
							if (parseFlag) {
								//喊出输入框，如果输入密码就使用输入密码
								shouldEnterKeyProcess = false;
								editStr_enter = "";

								boolean decryptKeyOK = false;
								boolean cancelled = false;

								// The key loop is a hand-off with the dialog through
								// editStr_enter. An empty value means try the saved keys and
								// otherwise ask the user. "--cancel--" means stop. Any other value
								// is a typed key to check against the header CRC.
								while (!decryptKeyOK && !cancelled) {
									// Waits in 10 ms steps until either dialog button clears the
									// flag.
									if (shouldEnterKeyProcess) {
										//等待输入框关闭
										try {
											Thread.sleep(10);
											continue;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (editStr_enter.equalsIgnoreCase("")) {
										//在本地密码集中找个能用的密码
										String[] associatedKeys = FileKeys.getDecryptKeys();
										for (String key : associatedKeys) {
											long checksumpwd = CRC32Util.GetCheckSum(key);
											if (hinfo.dwCRCPSW == checksumpwd) {
												editStr_enter = "";
												decryptKeyOK = true;
												break;
											}
										}
										if (!decryptKeyOK) {
											// The flag is set here, before the dialog is posted,
											// so the next pass waits instead of seeing an empty
											// string again and posting a second dialog.
											shouldEnterKeyProcess = true;
											//弹窗询问输入密码
											runOnUiThread(new Runnable() {
												public void run() {
													showEnterDecryptKeyDialog(fileName, hinfo.dwCRCPSW);
												}
											});
										}
									} else if (!editStr_enter.equalsIgnoreCase("--cancel--")) {
										long checksumpwd = CRC32Util.GetCheckSum(editStr_enter);
										if (hinfo.dwCRCPSW == checksumpwd) {
											FileKeys.saveOneKey(editStr_enter);
											editStr_enter = "";
											decryptKeyOK = true;
										} else {
											//密码错误再问弹窗
											runOnUiThread(new Runnable() {
												public void run() {
													showToastInCenter(LocalResource.getInstance().GetString("encryptKeyEmptyIsOld"));
												}
											});
											// Resetting to empty makes the next pass retry the
											// saved keys and then ask again.
											editStr_enter = "";
										}
									} else {
										editStr_enter = "";
										cancelled = true;
									}
								}
								//密码对了就解密
								if (decryptKeyOK) {
									final String decryptedFilePath = temp.getAbsolutePath();
									if (tmpItem.itemType == DecryptionItemType.ServerImage) {
										// Kept in the field so the dialog's cancel button can
										// reset this view's progress.
										mTImageView = tmpItem.tiv;
										final DisplayImageOptions opt = tmpItem.opt;

										runOnUiThread(new Runnable() {
											public void run() {
												mTImageView.progress.setVisibility(View.VISIBLE);
												mTImageView.progress.setProgress(0);
												mTImageView.speedCheckTV.setVisibility(View.VISIBLE);
												mTImageView.speedCheckTV.setText(LocalResource.getInstance().GetString("decryptingStr"));

											}
										});

										File encryFile = new File(decryptedFilePath + ".encrypted");
										if (encryFile.exists()) {
											encryFile.delete();
										}

										// The result returned by DecryptFile replaces the original
										// file, so later readers open the same path. A leftover
										// ".encrypted" file is removed first.
										File encrypydata = EncryManager.DecryptFile(encryFile, temp, mHandler_FMABase, null);
										if (encrypydata != null) {
											encrypydata.renameTo(temp);
										}

										runOnUiThread(new Runnable() {
											public void run() {
												mTImageView.progress.setVisibility(View.GONE);
												mTImageView.speedCheckTV.setVisibility(View.GONE);
												mTImageView.setUrl(uriPath, fileName, opt);
											}
										});
									} else if (tmpItem.itemType == DecryptionItemType.LocalImage) {
										if (pagerAdapter != null) {
											runOnUiThread(new Runnable() {
												public void run() {
													pagerAdapter.notifyDataSetChanged();
												}
											});
										}
									} else if (tmpItem.itemType == DecryptionItemType.LocalVideo || tmpItem.itemType == DecryptionItemType.ForShare
                                            || tmpItem.itemType == DecryptionItemType.LocalTxT|| tmpItem.itemType == DecryptionItemType.LocalPDF
                                            || tmpItem.itemType == DecryptionItemType.LocalAudio || tmpItem.itemType == DecryptionItemType.LocalAPK
											|| tmpItem.itemType == DecryptionItemType.LocalOffice|| tmpItem.itemType == DecryptionItemType.TypeOthers) {
                                        // Runs on this worker thread. The decryption inside it
                                        // blocks the loop until it finishes.
                                        openShareFileAfterDecryption(filePath, fileName, tmpItem.itemType);
									}
								}
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										showToastInCenter("Some errors happened.");
									}
								});
							}
						}
					} catch (Exception e) {
						//防止解密线程死掉
						e.printStackTrace();
					}
				} while (appNotPausedState);
			}
		}, "deCryptProcess_image");
		// Daemon, so this thread never keeps the process alive. The catch-all below keeps a single
		// bad item from ending the loop.
		decryptThreadLocal.setDaemon(true);
		decryptThreadLocal.start();
	}

	public boolean checkIfInEncryptionFolder(String sourcePath)
	{
		// A case-insensitive prefix test on the backslash-separated server path.
		if (sourcePath.toLowerCase().startsWith((("\\My Documents\\My Encrypted Data").toLowerCase())))
		{
			return true;
		}
		return false;
	}

    public void sendFileToDecryptionWithType(File privateFile, DecryptionItemType fileType) {
        Message m = mHandler_FMABase.obtainMessage();
        DecryptionItem item = new DecryptionItem();
        item.filePath = privateFile.getAbsolutePath();
        item.fileName = privateFile.getName();
        item.uriPath = privateFile.getAbsolutePath();
        item.itemType = fileType;
        m.obj = item;
        // The item goes to mHandler_FMABase under what 501. The tiv and opt fields are left unset.
        m.what = 501;
        mHandler_FMABase.sendMessage(m);
    }

	void openShareFileAfterDecryption(final String filePath, final String titleStr, final DecryptionItemType fileType)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				String showStr;
				if(fileType == DecryptionItemType.ForShare)
				{
					showStr = String.format(LocalResource.getInstance().GetString("decryptingStrwithTitle_share"), titleStr);
				}else {
					showStr = String.format(LocalResource.getInstance().GetString("decryptingStrwithTitle"), titleStr);
				}
				ShowProgressBarOri( showStr);
			}
		});
		final String fromPath = decrypting(filePath);
		runOnUiThread(new Runnable() {
			public void run() {
				DestroyProgressBarOri();
			}
		});
		// decrypting returns "-1" on failure. Any other value is the path to open or share.
		if(!fromPath.equalsIgnoreCase("-1"))
		{
			openORShareLocalOrCachedFile(SetObjItem(new File(fromPath)), fileType);
		}
		else
		{
			showToastInCenter("Some errors occurred!");
		}
	}
}

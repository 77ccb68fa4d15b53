package dhq.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import dhq.common.api.APICheckDecryptionKey;
import dhq.common.api.IFileAPI;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.ScreenUtils;
import dhq.common.util.StringUtil;
import dhq.common.util.base.FileManagerProvider;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.FileKeys;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Desc      文件管理基础类
 */
public abstract class FMActivityBase extends ActivityBase
		implements RatingDialogFragment.DialogFragmentRateCallbackWithActions {
	protected static Clipboard clipBoard; //剪贴板
	protected String currentPath = "\\";

	/**
	 * Asks before pasting when any clipboard item's name matches, ignoring case, an entry already
	 * in the destination folder, and otherwise runs runHandler at once. If the destination listing
	 * fails, body stays empty and the paste goes ahead without asking.
	 */
	private void TryPaste(final ObjItem currentDesObjItem, final Runnable runHandler) {
		List<ObjItem> items = clipBoard.GetItems();
		 // Takes the file API from the application instance each time, so the listing below uses
		 // the current one.
		 fileAPI = apiUtil = ApplicationBase.getInstance().apiUtil;
		final FuncResult fdir = fileAPI.GetFileFolderList2(0, 0, currentDesObjItem.ObjPath, true);
		String body = "";
		if (fdir.Result) {
			for (int i = 0; i < items.size(); i++) {
				for (int j = 0; j < ((List<ObjItem>) fdir.ObjValue).size(); j++) {
					if (items.get(i).ObjName.equalsIgnoreCase(((List<ObjItem>) fdir.ObjValue).get(j).ObjName)) {
						body += items.get(i).ObjName + "\r\n";
					}
				}
			}
		}
		if (!body.equalsIgnoreCase("")) {
			AlertDialog.Builder AMessage = new AlertDialog.Builder(this);
			AMessage.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
			// The title wording depends on whether the paste targets cloud storage or local
			// storage.
			if (currentDesObjItem.DataSource == DataSourceType.CloudStorage) {
				AMessage.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_tip")));
			} else {
				AMessage.setTitle(
						getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_tip_down")));
			}
			AMessage.setMessage(
					getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_msg")) + "\r\n"
							+ body);
			AMessage.setNeutralButton(LocalResource.getInstance().GetStringID("button_yes"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							runHandler.run();
						}
					});
			AMessage.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
			// This method runs on a worker thread with no Looper yet. Looper.prepare throws if the
			// calling thread already has one, such as the main thread, or if it is called twice on
			// the same thread.
			Looper.prepare();
			// The dialog must be built and shown on the UI thread. The "yes" button then runs
			// runHandler from the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AMessage.create().show();

				}
			});
		} else {
			runHandler.run();
		}
	}

	/**
	 * Runs the paste off the UI thread, clears the progress bar, and then reports back through
	 * mHandler_FMABase.
	 */
	private void TryPasteAction(final ObjItem currentDesObjItem) {
		AsyncRun("", new Runnable() {
			public void run() {
				final FuncResult fRet = fileAPI.Paste(clipBoard, currentDesObjItem, mHandler_FMABase);
				DestroyProgressBar();
				runOnUiThread(new Runnable() {
					public void run() {
						String title;
						String body;
						if (fRet.Result) {
							if (currentDesObjItem.DataSource == DataSourceType.LocalStorage) {
								title = FMActivityBase.this
										.getString(LocalResource.getInstance().GetStringID("fflist_download_succ"));
							} else {
								title = FMActivityBase.this
										.getString(LocalResource.getInstance().GetStringID("fflist_upload_succ"));
							}
							// On success, fRet.ObjValue must be null or a Boolean. Anything else
							// fails the cast. Only true lets the result message through.
							if (fRet.ObjValue == null || !((Boolean) fRet.ObjValue)) {
								return;
							}
						} else {
							body = fRet.Description;
						}
						// Message 102 carries fRet.Description for both a reported success and a
						// failure.
						Message messageMsg = new Message();
						messageMsg.what = 102;
						messageMsg.obj = fRet.Description;
						mHandler_FMABase.sendMessage(messageMsg); // 发送结果
					}
				});
			}
		});
	}

	/**
	 * Shows name, size, times, path, caption and description for one item. ObjType 1 is labelled
	 * as a file, and every other value as a folder.
	 */
	protected void viewFileProperty(final ObjItem item) {
		final AlertDialog.Builder ADialog = new AlertDialog.Builder(this);
		final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = factory.inflate(LocalResource.getInstance().GetLayoutID("fileproperty"), null);
		TextView title = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("title"));
		title.setText(LocalResource.getInstance().GetStringID("viewfile_property_title"));
		// 显示名称
		TextView picnametitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picnametitle"));
		TextView picname = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picname"));
		if (item.ObjType == 1) {
			picnametitle.setText(LocalResource.getInstance().GetString("viewfile_text_filename"));
		} else {
			picnametitle.setText(LocalResource.getInstance().GetString("viewfile_text_foldername"));
		}
		picname.setText(item.ObjName);
		// 显示文件/文件夹大小
		TextView picsizetitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picsizetitle"));
		TextView picsize = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picsize"));
		if (item.ObjType == 1) {
			picsizetitle.setText(LocalResource.getInstance().GetString("viewfile_text_filesize"));
		} else {
			picsizetitle.setText(LocalResource.getInstance().GetString("viewfile_text_foldersize"));
		}
		picsize.setText(StringUtil.FormatStorage(item.ObjSize));
		// 显示文件/文件夹创建时间
		TextView piccreatetitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("piccreatetitle"));
		TextView piccreate = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("piccreate"));
		piccreatetitle.setText(LocalResource.getInstance().GetString("viewfile_text_createtime"));
		// Cloud times are stored in UTC and converted to local time. Local times are shown as they
		// are.
		if (item.DataSource == DataSourceType.CloudStorage) {
			piccreate.setText(StringUtil.DateToStr(StringUtil.UTCToLocalDate(item.CreateTime)));
		} else {
			piccreate.setText(StringUtil.DateToStr(item.CreateTime));
		}
		// 显示文件/文件夹修改时间
		TextView picmodifytitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picmodifytitle"));
		TextView picmodify = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picmodify"));
		picmodifytitle.setText(LocalResource.getInstance().GetString("viewfile_text_modifytime"));
		if (item.DataSource == DataSourceType.CloudStorage) {
			picmodify.setText(StringUtil.DateToStr(StringUtil.UTCToLocalDate(item.ModifyTime)));
		} else {
			picmodify.setText(StringUtil.DateToStr(item.CreateTime));
		}

		// ///显示文件/文件夹路径
		TextView picpathtitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picpathtitle"));
		TextView picpath = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picpath"));
		if (item.ObjType == 1) {
			picpathtitle.setText(LocalResource.getInstance().GetString("filepath"));
		} else {
			picpathtitle.setText(LocalResource.getInstance().GetString("folderPath"));
		}
		picpath.setText(item.ObjPath);
		// 显示文件图说
		TextView piccaptitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("piccaptitle"));
		TextView piccap = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("piccap"));
		piccaptitle.setText(LocalResource.getInstance().GetString("fileCaption"));
		String caption = item.caption;
		// A null or empty caption is shown as "N/A". The same applies to the description below.
		if (caption == null || caption.equalsIgnoreCase("")) {
			piccap.setText("N/A");
		} else {
			piccap.setText(caption);
		}
		// 显示文件描述
		TextView picdestitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picdestitle"));
		TextView picdes = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picdes"));
		picdestitle.setText(LocalResource.getInstance().GetString("fileDescription"));
		String picdescription = item.Description;
		if (picdescription == null || picdescription.equalsIgnoreCase("")) {
			picdes.setText("N/A");
		} else {
			picdes.setText(picdescription);
		}

		ADialog.setView(layout);
		ADialog.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		ADialog.setNeutralButton("Copy full path", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("ObjPath", item.ObjPath);
				if (clipboard != null) {
					clipboard.setPrimaryClip(clip);
					showToast("Copied to clipboard.");
				}
			}
		});
		// The dialog is shown only when it has a window, at 70% opacity.
		AlertDialog dialog = ADialog.create();
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.alpha = 0.7f; // 窗口透明度，0.0-1.0
			window.setAttributes(layoutParams);
			dialog.show();
		}
	}

	/**
	 * The first item alone decides the route: cloud items go through the download dialog (request
	 * 141), and local ones are shared directly. A null or empty array shows the network error
	 * toast.
	 */
	protected void ShareOtherTypeFiles_server(ObjItem[] items) {
		if (items == null || items.length == 0
				|| (items[0].DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState())) {
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
		} else {
			if (items[0].DataSource == DataSourceType.CloudStorage) {
				Intent intent = new Intent(this, DialogDownloadwithTasksCancellableActivity.class);
				intent.putExtra("type", "forshare");
				intent.putExtra("objItems", items);
				startActivityForResult(intent, 141);
			} else {
				ShareOtherTypeFiles_localAlbum(items);
			}
		}
	}

	/**
	 * Opening order: an uncached cloud item while offline gives an error. A cached one while
	 * offline opens without the header check. Otherwise the item's header is fetched on a worker
	 * thread first.
	 */
	protected void openByCheckHeaderThenHandleOnServer(final ObjItem item, final DecryptionItemType itemType) {
		boolean isCached = item.isCached();
		if (!isCached && item.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			return;
		}
		if (isCached && item.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {
			if (itemType == DecryptionItemType.ServerVideo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DestroyProgressBar();
						openServerVideoDirectly(item);
					}
				});
			} else if (itemType == DecryptionItemType.ServerOffice) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DestroyProgressBar();
						openBySuffix(item);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DestroyProgressBar();
						openBySuffix(item);
					}
				});
			}
			return;
		}
		// After the check, only ServerVideo and ServerOffice are acted on.
		Runnable checkTask = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowProgressBar("Preparing...");
					}
				});
				long size = item.ObjSize;
				String params = "";
				try {
					// UTF-8 is always supported on the Java platform, so the catch does not fire
					// in practice.
					params = "filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&Encrypt=true";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				FuncResult frheaders = new APICheckDecryptionKey(item.ShareID, item.ObjID, params).getHeadBytes();
				// A header status containing "404" is passed to mHandler_FMABase as message 5.
				// Other failures show the description, or a generic message if there is none.
				if (frheaders == null || frheaders.ObjValue == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DestroyProgressBar();
							if (frheaders == null)
								showToastInCenter("Some errors happened.");
							else if (frheaders.Description != null) {
								if (frheaders.status != null && frheaders.status.contains("404")
										&& mHandler_FMABase != null) {
									Message messageMsg = new Message();
									messageMsg.what = 5;
									mHandler_FMABase.sendMessage(messageMsg); // 发送结果
								} else
									showToastInCenter(frheaders.Description);
							} else
								showToastInCenter("Some errors happened.");
						}
					});
				} else {
					if (itemType == DecryptionItemType.ServerVideo) {
						// Headers that carry a key need a download first: request 19 for video, 20
						// for office. Headers without one open directly.
						if (FileKeys.containkey((byte[]) frheaders.ObjValue)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DestroyProgressBar();
									Intent intent = new Intent(FMActivityBase.this,
											DialogDownloadCancellableActivity.class);
									intent.putExtra("type", "foropen");
									intent.putExtra("objItem", item);
									startActivityForResult(intent, 19);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DestroyProgressBar();
									openServerVideoDirectly(item);
								}
							});
						}
					} else if (itemType == DecryptionItemType.ServerOffice) {
						if (FileKeys.containkey((byte[]) frheaders.ObjValue)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DestroyProgressBar();
									Intent intent = new Intent(FMActivityBase.this,
											DialogDownloadCancellableActivity.class);
									intent.putExtra("type", "foropen_directly");
									intent.putExtra("objItem", item);
									startActivityForResult(intent, 20);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DestroyProgressBar();
									openBySuffix(item);
								}
							});
						}
					}
				}
			}
		};
		Thread th = new Thread(checkTask);
		th.setName("CheckThenOpen");
		th.setDaemon(true);
		th.start();
	}

	/**
	 * 拍照
	 * 
	 * @param requestCode 请求码
	 */
	public void takePhotos(int requestCode) {
		{ // 有SD卡
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				mCameraFile = PathUtil.GetCameraImageFile(this.currentPath);
				File fileUri = new File(mCameraFile);
				if (!fileUri.canRead()) {
					showToast("Can't read temporary file!");
					return;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri urituri = FileManagerProvider.getUriForFile(mCameraFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, urituri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
					startActivityForResult(intent, requestCode);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
					startActivityForResult(intent, requestCode);
				}
			} else {
				showToast("NO SD card");
			}
		}
	}

	public Handler mHandler_FMABase = null;
	protected IFileAPI fileAPI = null;
	public String mCameraFile;

	/**
	 * Runs on its own thread. Any exception is swallowed, and the finally block always removes the
	 * progress bar.
	 */
	protected void setWallPaperWithType(final Activity activity, final String photoUri,
			final ScreenUtils.SetWallpaperType actionType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowProgressBar(actionType == ScreenUtils.SetWallpaperType.homeScreen
									? "Setting home screen wallpaper..."
									: "Setting lock screen wallpaper...");
						}
					});

					// "&filepath=" is 10 characters long. For "x&size=2&filepath=a.jpg", fileName
					// is "a.jpg" and photoPath is "x&size=2".
					String fileName = photoUri.substring(photoUri.indexOf("&filepath=") + 10, photoUri.length());
					String photoPath = photoUri.replace("&filepath=" + fileName, "");

					// 判断图片是否在本地有缓存
					File localFile = ImageLoader.getInstance().getDiskCache().get(photoPath);
					if (!localFile.exists() && photoUri.contains("&checkLocalPath=")) {
						// For "...&checkLocalPath=/DCIM/a.jpg&size=1", the path is the SD card
						// root plus "/DCIM/a.jpg". Without a later "&size=", substring throws and
						// the catch below ends the attempt.
						String localPath = PathUtil.GetSDCardRoot() // 本地地址
								+ photoUri.substring(photoUri.indexOf("&checkLocalPath="), photoUri.indexOf("&size="))
										.replace("&checkLocalPath=", "");
						localFile = new File(localPath);
					}
					if (!localFile.exists() && photoPath.contains("&objID=")) {

						// Full image.
						photoPath = photoPath.substring(0, photoPath.indexOf("&objID="));
						localFile = new File(photoPath);
					}
					if (!localFile.exists()) {
						localFile = new File(photoPath);
					}
					if (localFile.exists()) {
						String actionResult = "";
						// 调用系统方法来设置壁纸
						if (actionType == ScreenUtils.SetWallpaperType.homeScreen) {
							actionResult = ScreenUtils.setWallpaperFromFile(activity, localFile.getAbsolutePath());
						}
						if (actionType == ScreenUtils.SetWallpaperType.lockScreen) {
							actionResult = ScreenUtils.setLockScreenWallpaper(activity, localFile.getAbsolutePath());
						}
						// A toast appears only when the wallpaper call returns a non-empty
						// message.
						if (!dhq.common.util.TextUtils.isEmpty(actionResult)) {
							final String finalResult = actionResult;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, finalResult, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DestroyProgressBar();
						}
					});
				}
			}
		}).start();
	}
}

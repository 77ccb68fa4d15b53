/*
 * Shows a PDF handed over by an ACTION_VIEW intent in a web-view PDF renderer, and offers
 * bottom-menu actions (upload or download, open with, share, delete, details) on the ObjItem that
 * came with the intent. onCreate binds the views and calls doPDFView, which resolves the intent's
 * URI to a local path and display name, loads it, and wires the menu. refreshContent starts a
 * download dialog for request code 11 or 12, and onActivityResult puts the returned ObjItem back
 * into the intent and reruns doPDFView. While the screen is resumed, a Timer checks every 3
 * seconds for a pending save-back upload and shows or hides a tip. onResume reloads the file when
 * the cache database holds a newer modify time than the one recorded at load.
 */
package dhq.filemanagerforandroid;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.base.DialogDownloadCancellableActivity;
import dhq.base.FMActivityBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.ui.IconTextView;
import dhq.common.ui.IconTextView2;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.base.FileManagerProviderUtil;
import dhq.common.util.base.PathInfo;
import dhq.common.util.fileencryption.CRC32Util;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.printer.DHQPrintManager;
import dhq.pdfjs.OriUICallByJS;
import dhq.pdfjs.PdfWebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements callbacks for the JavaScript bridge (bar toggling, printing) and for network state
 * changes.
 */
public class PdfViewerInner extends FMActivityBase implements OriUICallByJS.OriUIchanged,
		ShowStateCallBack {
	/**
	 * The top bar, bottom bar and offline tip are shown and hidden together by
	 * displayFooterHeader.
	 */
	private RelativeLayout topBar = null;
	private IconTextView2 offlineTip = null;
	private LinearLayout bottomBar = null;
	private TextView docNameText = null;
	private TextView tips = null;
	protected ImageView pdfViewer_icon;
	protected LinearLayout upFromOutLL;
	protected LinearLayout otherLL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(dhq.pdfjs.R.layout.activity_main);

		docNameText = (TextView) findViewById(dhq.pdfjs.R.id.docNameText);
		topBar = (RelativeLayout) findViewById(dhq.pdfjs.R.id.topBar);
		offlineTip = (IconTextView2) findViewById(dhq.pdfjs.R.id.offlineTip);
		bottomBar = (LinearLayout) findViewById(dhq.pdfjs.R.id.bottombar);

		pdfViewer_icon = (ImageView) findViewById(dhq.pdfjs.R.id.pdfviewer_icon);
		upFromOutLL = (LinearLayout) findViewById(dhq.pdfjs.R.id.upfromoutll);
		otherLL = (LinearLayout) findViewById(dhq.pdfjs.R.id.otherll);

		tips = (TextView) findViewById(dhq.pdfjs.R.id.tips);

		// Starts with the icon and the external-upload row hidden and only the other action row
		// visible.
		pdfViewer_icon.setVisibility(View.GONE);
		upFromOutLL.setVisibility(View.GONE);
		otherLL.setVisibility(View.VISIBLE);
		doPDFView();
	}

	/**
	 * Acts only on ACTION_VIEW; any other action leaves the screen empty. It needs both an
	 * "objItem" extra and a data URI and finishes without either. onActivityResult calls it again
	 * after replacing the extra, so it must tolerate running twice.
	 */
	private void doPDFView() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String isntentType = intent.getType();
		if (Intent.ACTION_VIEW.equals(action)) {
			uri = intent.getData();
			objItem = (ObjItem) intent.getSerializableExtra("objItem");
			if (objItem == null) {
				finish();
				return;
			}
			
			// Records the cached item's modify time so onResume can spot a newer copy; if the item
			// is not cached, lastModify stays 0 and that check is disabled.
			ObjItem positionItem = new ObjItemDBCache(mContext)
						.GetSingleItemByPath(objItem.ObjPath);
			if(positionItem != null){
				lastModify = positionItem.ModifyTime.getTime();
			}
			
			if (objItem.DataSource == DataSourceType.CloudStorage) {
				findViewById(dhq.pdfjs.R.id.pdf_refresh).setVisibility(View.VISIBLE);
			}
			if (uri == null) {
				finish();
				return;
			}
			Log.e("uri", uri.toString());
			try {
				// If decoding throws, fPath keeps its earlier value, which is "" on the first
				// call.
				fPath = Utils.decodeURI(uri);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			File file;
			// Content URIs are resolved to a real path. realName is computed only while empty, so
			// a rerun from onActivityResult keeps the first name. The fallback is a millisecond
			// timestamp plus ".tmp", refined by getRealFileName when the URI has a mimeType query
			// or the intent has a type.
			if (fPath.startsWith("content")) {
				try {
					fPath = Utils.getPathThen(this, uri, isntentType);
					if (realName == null || "".equalsIgnoreCase(realName)) {
						realName = System.currentTimeMillis() + ".tmp";
						if (uri.getQueryParameter("mimeType") != null || isntentType != null) {
							realName = Utils.getRealFileName(this, uri,
									realName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (fPath == null || "".equalsIgnoreCase(fPath)) {
					finish();
					return;
				}
				file = new File(fPath);
			} else {
				fPath = fPath.replaceFirst("file:///", "/");
				if ("".equalsIgnoreCase(fPath)) {
					finish();
					return;
				}
				file = new File(fPath);
				realName = file.getName();
			}
			if (!file.exists()) {
				showToast("File is not exist.");
				finish();
				return;
			}

			String realNameDisplay = realName;
			// Hides the preview suffix, so "plan.docx.pv.pdf" is shown as "plan.docx".
			if (realNameDisplay.endsWith(".pv.pdf")) {
				realNameDisplay = realNameDisplay.replace(".pv.pdf", "");
			}
			docNameText.setText(realNameDisplay);
			PdfWebView pdfWebView = (PdfWebView) findViewById(dhq.pdfjs.R.id.pdfwebview);
			// The bridge must be added before LoadPDF, because a WebView exposes newly added
			// interfaces only to pages loaded after the call.
			pdfWebView.addJavascriptInterface(new OriUICallByJS(this, this),
					"AndroidOBJ");
			pdfWebView.LoadPDF(fPath);
			if (objItem != null) {
				resetUI();
				addListener(fPath);
			}
		}

	}

	/**
	 * Each action has a container, an icon and a label, and all three get the same handler so a
	 * tap anywhere on the item works. fPath is captured for the open action.
	 */
	private void addListener(final String fPath) {
		findViewById(R.id.filedownupll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToUpDown();
					}
				});
		findViewById(R.id.filedownup).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFileToUpDown();
			}
		});
		findViewById(R.id.filedownuptxt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToUpDown();
					}
				});

		findViewById(R.id.viewfile2_fileopenll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToOpen(fPath);
					}
				});
		findViewById(R.id.viewfile2_fileopen).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToOpen(fPath);
					}
				});
		findViewById(R.id.viewfile2_fileopenlltxt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToOpen(fPath);
					}
				});

		findViewById(R.id.viewfile2_sharetoll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToShareTo();
					}
				});
		findViewById(R.id.viewfile2_shareto).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToShareTo();
					}
				});
		findViewById(R.id.viewfile2_sharetotxt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToShareTo();
					}
				});
		findViewById(R.id.viewfile2_deletell).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteATPosition();
					}
				});
		findViewById(R.id.viewfile2_delete).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteATPosition();
					}
				});
		findViewById(R.id.viewfile2_deletetxt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteATPosition();
					}
				});
		findViewById(R.id.viewfile2_detailsll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToProperty();
					}
				});
		findViewById(R.id.viewfile2_details).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToProperty();
					}
				});
		findViewById(R.id.viewfile2_details_tv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewFileToProperty();
					}
				});
	}

	private void resetUI() {
		TextView tv_txt = (TextView) findViewById(LocalResource.getInstance()
				.GetIDID("filedownuptxt"));

		IconTextView larg_icon = (IconTextView) findViewById(LocalResource
				.getInstance().GetIDID("filedownup"));
		tv_txt.setTextColor(Color.WHITE);
		// Cloud items offer download and other items offer upload, using the same view.
		if (objItem.DataSource == DataSourceType.CloudStorage) {
			larg_icon.setText(R.string.viewfile_download);
			tv_txt.setText("download");
		} else {
			larg_icon.setText(R.string.viewfile_upload);
			tv_txt.setText("upload");
		}

		TextView fo_txt = (TextView) findViewById(LocalResource.getInstance()
				.GetIDID("viewfile2_fileopenlltxt"));

		IconTextView fo_icon = (IconTextView) findViewById(LocalResource
				.getInstance().GetIDID("viewfile2_fileopen"));
		String path = objItem.ObjPath;
		// The icon changes only when an Office app (or the hub app) that handles the file type is
		// installed; the label is "open" in every case.
		if (StringUtil.IsDoc(path)
				&& PackageUtil.ifContainsThirdApps(this,
						"com.microsoft.office.word",
						"com.microsoft.office.officehub")) {
			fo_txt.setText("open");
			fo_icon.setText(LocalResource.getInstance().GetString("etableicon2"));
		} else if (StringUtil.IsXls(path)
				&& PackageUtil.ifContainsThirdApps(this,
						"com.microsoft.office.excel",
						"com.microsoft.office.officehub")) {
			fo_txt.setText("open");
			fo_icon.setText(LocalResource.getInstance().GetString("etableicon2"));
		} else if (StringUtil.IsPpt(path)
				&& PackageUtil.ifContainsThirdApps(this,
						"com.microsoft.office.powerpoint",
						"com.microsoft.office.officehub")) {
			fo_txt.setText("open");
			fo_icon.setText(LocalResource.getInstance().GetString("etableicon2"));
		} else {
			fo_txt.setText("open");
		}

		// Replaces the inherited handler. Message 202 closes the viewer, and every message is
		// reported as unhandled.
		mHandler_FMABase = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 202: request to close this viewer
				if (msg.what == 202) {
					if (msg.getData() == null) {
						return false;
					}
					finish();
				}
				return false;
			}
		});
	}

	@Override
	public void displayFooterHeader() {
		// Posted to the UI thread because view visibility must change there, whichever thread the
		// bridge calls from.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (topBar != null && bottomBar != null) {
					// The bars are shown only when both are hidden; any other mix, such as top
					// visible and bottom hidden, hides all three. The offline tip appears only
					// while the host is unreachable.
					if (!topBar.isShown() && !bottomBar.isShown()) {
						topBar.setVisibility(View.VISIBLE);
						offlineTip
								.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE
										: View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
					} else {
						topBar.setVisibility(View.GONE);
						offlineTip.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	@Override
	public void printItself() {
		// Printing is skipped while no path has been resolved.
		if (fPath != null && !fPath.equalsIgnoreCase("")) {
			DHQPrintManager.doPrintCustom(this, fPath);
		}
	}

	@Override
	public void toShowThumbnail() {
	}

	@Override
	public void toBindBackupService(int position) {
	}

	/**
	 * Set by doPDFView. lastModify 0 means no cached time is known, and an empty realName makes
	 * doPDFView generate one.
	 */
	Uri uri = null;
	ObjItem objItem = null;
	long lastModify = 0;
	String realName = "";
	String fPath = "";

	public void backoff(View view) {
		finish();
	}

	public void upFromOut(View view) {
		uploadFromOut();
	}

	/**
	 * Code calls this with a null view. Cloud items need a network connection, and every reload
	 * needs storage permission. The branches run in order: a file usable as a PDF opens the dialog
	 * with request 11 and type ""; a cloud file whose extension and size allow a preview opens it
	 * with request 12 and type "pv.pdf"; other cloud Office files are opened on the server side.
	 */
	public void refreshContent(View view) {
		tips.setVisibility(View.GONE);
		if (objItem != null && objItem.DataSource == DataSourceType.CloudStorage) {
			if (!NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString(
						"API_Descr_NetworkError"));
				return;
			}
		}
		AppBase.canUseLocalStorage = PermissionUtil
				.checkStoragePermission(PdfViewerInner.this);
		if (AppBase.canUseLocalStorage && objItem != null) {
			ObjItem positionItem = new ObjItemDBCache(mContext)
						.GetSingleItemByPath(objItem.ObjPath);
			// Copies the cached ObjID onto the item, unless it is 0, so the dialog works with the
			// stored record.
			if(positionItem != null && positionItem.ObjID != 0){
				objItem.ObjID = positionItem.ObjID;
			}
			
			if (StringUtil.IsCanUseASPdf(objItem.ObjName)) {
				Intent intent = new Intent(this,
						DialogDownloadCancellableActivity.class);
				intent.putExtra("type", "");
				intent.putExtra("objItem", objItem);
				startActivityForResult(intent, 11);
			} else if (objItem.DataSource == DataSourceType.CloudStorage
					&& objItem.ObjName != null && objItem.ObjName.contains(".")
					&& FMSettings.ifSuppportGetPreviewAndThumb_office(objItem.ObjName.substring(objItem.ObjName.lastIndexOf(".")), objItem.ObjSize)
				) {
				Intent intent = new Intent(this,
						DialogDownloadCancellableActivity.class);
				intent.putExtra("type", "pv.pdf");
				intent.putExtra("objItem", objItem);
				startActivityForResult(intent, 12);
			} else if (StringUtil.isOffice(objItem.ObjName)) {
				if (objItem.DataSource == DataSourceType.CloudStorage) {
					openByCheckHeaderThenHandleOnServer(objItem,
							DecryptionItemType.ServerOffice);
				}
			}
		}
	}

	private void uploadFromOut() {
		// Without a URI there is nothing to hand on. Otherwise the URI goes to the upload activity
		// by class name as application/pdf, with "temp.pdf" as the name when realName is empty.
		if (uri == null)
			return;
		Intent intentSelected = new Intent(Intent.ACTION_VIEW);
		intentSelected.setDataAndType(uri, "application/pdf");
		intentSelected.setClassName(
				ApplicationBase.getInstance().getApplicationContext(),
				"dhq.filemanagerforandroid.UploadFileFromOut");
		if (realName != null && !"".equalsIgnoreCase(realName)) {
			intentSelected.putExtra("realname", realName);
		} else {
			intentSelected.putExtra("realname", "temp.pdf");
		}
		startActivity(intentSelected);
	}

	// bottom menu actions
	private void viewFileToShareTo() {
		if (objItem == null)
			return;
		ShareOtherTypeFile(objItem);
	}

	private void viewFileToProperty() {
		if (objItem == null)
			return;
		viewFileProperty(objItem);
	}

	private void viewFileToOpen(String pathOrUrl) {
		viewFile2OpenWith(objItem);
	}

	private void viewFileToUpDown() {
		if (objItem == null)
			return;
		viewFile2UpDown(objItem, uri.toString());
	}

	private void deleteATPosition() {
		if (objItem == null)
			return;
		if (objItem.DataSource == DataSourceType.CloudStorage) {
			if (!NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString(
						"API_Descr_NetworkError"));
				return;
			}
		}
		// Wrapped in a one-element array for the batch delete in the base class.
		DeleteObjItemsBase(new ObjItem[] { objItem });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 21 and 14 go to the base class with their data. All other results go to the
		// base class with null data and are handled here: a returned "objItem" (for example from
		// requests 11 and 12) replaces the intent extra, and the PDF is reloaded.
		if (requestCode == 21 || requestCode == 14) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, null);
			if (data == null) {
				return;
			}
			ObjItem item = (ObjItem) data.getSerializableExtra("objItem");
			if (item == null) {
				return;
			}

			getIntent().putExtra("objItem", item);

			doPDFView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the cached modify time has moved forward (for example 1500 against a recorded 1000),
		// the view reloads and returns early, skipping the timer and callback setup for this
		// resume.
		try {
			ObjItem obj = new ObjItemDBCache(mContext)
					.GetSingleItemByPath(objItem.ObjPath);
			if (obj != null && lastModify != 0) {
				if (obj.ModifyTime.getTime() - lastModify > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							lastModify = obj.ModifyTime.getTime();
							refreshContent(null);
							tips.setVisibility(View.GONE);
						}
					});

					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// onPause cancels and nulls both objects, and a cancelled Timer or TimerTask cannot be
		// scheduled again. So each resume builds new ones, first run after 100 ms and then every
		// 3000 ms.
		if (timer == null)
			timer = new Timer();
		if (tTasker == null)
			tTasker = new TimerTask() {
				@Override
				public void run() {
					checkToShowTipView();
				}

			};
		if (timer != null) {
			timer.scheduleAtFixedRate(tTasker, 100, 3000);
		}
		// Registered only while resumed and cleared in onPause.
		ApplicationBase.maskCall = this;
		checkNetWorkSelf();
		View offlineView = findViewById(R.id.offlineTip);
		// Local files never show the offline tip.
		if (objItem.DataSource != DataSourceType.LocalStorage) {
			offlineView
					.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE
							: View.VISIBLE);
		}
	}

	Timer timer = null;
	TimerTask tTasker = null;

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (tTasker != null) {
			tTasker.cancel();
			tTasker = null;
		}

		ApplicationBase.maskCall = null;
	}

	@Override
	public void stateChange(int newState) {
		// State 0 probes for a reachable server on a background thread, which keeps network work
		// off the UI thread. Any other state refreshes the offline tip on the UI thread.
		if (newState == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					CheckRemoteServer.GetAvailableServer(true);
				}
			}).start();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View offlineView = findViewById(R.id.offlineTip);
					if (offlineView != null) {
						Log.e("HostReachable = ", String
								.valueOf(ApplicationBase.getInstance().HostReachable));
						if (objItem.DataSource != DataSourceType.LocalStorage) {
							offlineView
									.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE
											: View.VISIBLE);
						}
					}
				}
			});

		}
	}

	/**
	 * Runs on the Timer thread, so it changes views only through runOnUiThread.
	 */
	private void checkToShowTipView() {
		if (objItem == null)
			return;
		FileSaveBackDBCache cache = new FileSaveBackDBCache(
				ApplicationBase.getInstance());
		TransferTaskDBOperate dao = new TransferTaskDBOperate(mContext,
				ApplicationBase.getInstance().GetCustomID());

		PathInfo pathInfo = FileManagerProviderUtil.getPathInfo(this,
				PathUtil.GetCachedFilePath(objItem.ObjPath, ""));
		String oriPath = pathInfo.oriPath;
		// The folder depends on whether the original path contains "/detpyrceden", followed by the
		// CRC32 checksum of that path, a marker and the item name. For checksum C and name "b.pdf"
		// this gives folder + C + "dh_q" + "b.pdf".
		String backupFile = (oriPath.contains("/detpyrceden") ? PathUtil
				.GetTempFileFolder("fm_saveback") : PathUtil
				.GetTempFileFolder("fm_sbup_ver"))
				+ CRC32Util.GetCheckSum(oriPath)
				+ "dh_q"
				+ objItem.ObjName;
		// Swaps the marker for the upload variant. String.replace changes every "dh_q", including
		// any inside the name.
		backupFile = backupFile.replace("dh_q", "dhq_up");
		// The tip stays up while the cache holds the original and the transfer database holds the
		// backup path with "?true".
		if (cache.ifContainsByOriPath(PathUtil.GetCachedFilePath(
				objItem.ObjPath, "")) && dao.ifContainsFilePath(backupFile + "?true")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tips.setVisibility(View.VISIBLE);
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A visible tip that now fails the check means the pending upload has ended,
					// so the content is reloaded before the tip is hidden.
					if (tips.isShown()) {
						refreshContent(null);
					}
					tips.setVisibility(View.GONE);
				}
			});
		}
	}

}

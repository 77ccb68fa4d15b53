package dhq.filemanagerforandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.cydanix.album.util.Constants;
import dhq.InterFace.DoActionStateCallBack;
import dhq.common.data.ILogOff;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import dhq.data.Commonparams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;

public class FileFolderList extends FileFolderListADESBase implements ILogOff,
        View.OnTouchListener, ShowStateCallBack, DoActionStateCallBack, TransferTaskListInterface {

    /**
     * Shows the sync list with its about and settings icons and hides the intro page.
     */
    private void toManageSyncTAsk()
    {
        synchronization_intro = (WebView) findViewById(LocalResource.getInstance().GetIDID( "synchronization_intro" ));
        synchronization_intro.setVisibility(View.INVISIBLE);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_sync);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
        synchronization = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID( "synchronization_FFlist" ));
        synchronization.setVisibility(View.VISIBLE);
        ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);

    }

    /**
     * Shows the intro page and a back icon, and hides the sync list and its icons.
     */
    private void toSyncAbout(){
        synchronization_intro = (WebView) findViewById(LocalResource.getInstance().GetIDID( "synchronization_intro" ));
        synchronization_intro.setVisibility(View.VISIBLE);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_normalback);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.GONE);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.GONE);
        synchronization = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID( "synchronization_FFlist" ));
        synchronization.setVisibility(View.GONE);
        ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle2);

    }

private void picAndVideos_cardView(){
        Constants.oneColumCount = 6;
        SystemSettings system = new SystemSettings(getApplicationContext());
        // Storing "/album" under the saved-path key makes the album view the remembered location.
        // The settings object is closed right after the write.
        system.UpdateKey(GetSavedPathKey(), "/album");
        system.Close();

        currentPath = "/album";

    setLocalAlbumVisible();
}

    private void download_cardView() {

        SetLocalView();
        String value = SystemSettings.GetValueByKey("dhq_local_root");
        String downLoadPath;
        if (value != null) {
            // The stored roots are joined by "##@##", and the first entry is the internal root.
            // "Download" is appended with no slash, so a root of "/mnt/a/" gives
            // "/mnt/a/Download". The fallback adds "/Download" itself.
            String[] pathList = value.split("##@##");
            // split drops trailing empty strings, so a value made only of separators yields length
            // 0 and takes the fallback.
            if (pathList.length >= 1) {
                downLoadPath = pathList[0] + "Download";
            } else {
                downLoadPath = "/sdcard" + "/Download";
            }
        } else {
            downLoadPath = "/sdcard" + "/Download";
        }

        File mfile = new File(downLoadPath);
        // The folder is created before navigating so Goto opens an existing directory.
        FileUtil.mkdirs(downLoadPath);

        ObjItem item = SetObjItem(mfile);
        currentfrom = "localhome";
        Goto(item);
    }

    private void sdcard4_1_cardView(){
        // Remember the current tab as the one to return to, unless the previous target was already
        // tab 5, which resets it to 0.
        if (preTabOfBtnLeft != 5) {
            preTabOfBtnLeft = tab;
        } else {
            preTabOfBtnLeft = 0;
        }

        navigation = 5;
        // If the screen cannot fit six tab widths (tabs 0 to 5), the strip scrolls right. The
        // distance is 121 dp times 6, which is 726 dp, converted to pixels.
        if (mScreenWidth <= (perHSBWidth * (navigation + 1))) {
            hsb.smoothScrollBy(dip2px(mContext, 121 * (navigation + 1)), 0);
        }
        SwitchTab(navigation);
    }
    private void sdcard0_cardView() {
        SetLocalView();

        String actualPath;
        String value = SystemSettings.GetValueByKey("dhq_local_root");
        if (value != null) {
            String[] pathList = value.split("##@##");
            if (pathList.length >= 1) {
                actualPath = pathList[0];
            } else {
                actualPath = "/sdcard";
            }
        } else {
            actualPath = "/sdcard";
        }

        File pathFile = new File(actualPath);
        ObjItem item = SetObjItem(pathFile);
        currentfrom = "localsdcard";
        Goto(item);
    }

    private void Sdcard0_pre_cardView() {
        SetLocalView();
        String actualPath;
        String value = SystemSettings.GetValueByKey("dhq_local_root");
        if (value != null) {
            String[] pathList = value.split("##@##");
            if (pathList.length >= 1) {
                actualPath = pathList[0] + "CloudStorage/filemanager";
            } else {
                actualPath = "/sdcard" + "/CloudStorage/filemanager";
            }
        } else {
            actualPath = "/sdcard" + "/CloudStorage/filemanager";
        }
        File pathFile = new File(actualPath);
        ObjItem item = SetObjItem(pathFile);
        currentfrom = "localhome";
        Goto(item);
    }

    private void sdcard1_cardView(){
        // 获取外置SD卡路径
        String value = SystemSettings.GetValueByKey("dhq_local_root");
        String actualPath;
        // The second "##@##" entry is the external card root. With fewer than two entries,
        // "/sdcard1" is used.
        String[] pathList = value.split("##@##");
        if (pathList.length >= 2) {
            actualPath = pathList[1];
        } else {
            actualPath = "/sdcard1";
        }

        ObjItem item = SetObjItem(new File(actualPath));
        currentfrom = "localsdcard";
        Goto(item);
        // Unlike the other shortcuts, this one switches to the local view after navigating.
        SetLocalView();
    }


    private void showOpenDocumentTree(File sdPath) {
        // On API 24 and above, access is requested through the volume's access intent. Older
        // versions show a dialog and then open the document-tree picker. Both paths use request
        // code 3, so one result branch handles either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            StorageVolume volume = getSystemService(StorageManager.class).getStorageVolume(sdPath);
            Intent intent = volume != null ? volume.createAccessIntent(null) : null;
            startActivityForResult(intent, 3);

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
            builder.setTitle(LocalResource.getInstance().GetStringID("needsaccess"));
            builder.setView(LocalResource.getInstance().GetLayoutID("grant"));
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                  startActivityForResult(intent, 3);
                }
            });
            builder.show();
        }
    }

    /**
     * This is static, so the last origin ("localsdcard" or "localhome") is shared by every
     * instance.
     */
    public static String currentfrom = "localsdcard";

    @Override
    public void stateChange(int state) {
        // State 0 probes for a reachable server on a new thread, keeping the network call off the
        // UI thread. Any other state only refreshes indicators on the UI thread.
        if (state == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CheckRemoteServer.GetAvailableServer(true);
                }
            }).start();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    View noserview = findViewById(R.id.offlineTip);
                    if (noserview != null) {
                        Log.e("HostReachable = ",String.valueOf(ApplicationBase.getInstance().HostReachable));
                        noserview.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);
                    }
                    // The offline tip above is updated even when the toolbar icons have not been
                    // bound yet.
                    if (toolBarSync_wifi == null || toolBarSync_mobile == null || toolBarSync_none == null)
                        return;
                    // InternetState is a two-character code. "10" and "11" show the wifi icon,
                    // "01" shows the mobile icon, and anything else shows the no-network icon.
                    if (ApplicationBase.getInstance().InternetState.equalsIgnoreCase("10")) {
                        toolBarSync_wifi.setVisibility(View.VISIBLE);
                        toolBarSync_mobile.setVisibility(View.GONE);
                        toolBarSync_none.setVisibility(View.GONE);
                    } else if (ApplicationBase.getInstance().InternetState.equalsIgnoreCase("01")) {
                        toolBarSync_wifi.setVisibility(View.GONE);
                        toolBarSync_mobile.setVisibility(View.VISIBLE);
                        toolBarSync_none.setVisibility(View.GONE);
                        String backuponlywifi = SystemSettings.GetValueByKey("backuponlywifi");
                        // An unset preference is stored as "on", so mobile data waits for wifi by
                        // default.
                        if (backuponlywifi.equalsIgnoreCase("")) {
                            SystemSettings.SetValueByKey("backuponlywifi", "on");
                            backuponlywifi = "on";
                        }
                        if (backuponlywifi.equalsIgnoreCase("on")) {
                            toolBarSync_mobile.setText(R.string.icon_wait_wifi);
                        } else {
                            toolBarSync_mobile.setText(R.string.icon_mobileData);
                        }
                    } else if (ApplicationBase.getInstance().InternetState.equalsIgnoreCase("11")) {
                        toolBarSync_wifi.setVisibility(View.VISIBLE);
                        toolBarSync_mobile.setVisibility(View.GONE);
                        toolBarSync_none.setVisibility(View.GONE);
                    } else {
                        toolBarSync_wifi.setVisibility(View.GONE);
                        toolBarSync_mobile.setVisibility(View.GONE);
                        toolBarSync_none.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void makeSureDeselect() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle(LocalResource.getInstance().GetStringID("deselection_title"));
        dialog.setMessage(LocalResource.getInstance().GetStringID("deselection_message"));

        dialog.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming clears every selection in the main list adapter.
                arrayAdapter.DisSelectAll();
            }
        });
        dialog.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog newdlg = dialog.create();
        newdlg.show();
    }

    private void trySaveFileWith_utf16(String name_path, String content, boolean isTempFile) {
        String errormsg = "";
        String filePath = name_path.replace("\\", "/");
        if (isTempFile) {
            String tempFolder = PathUtil.GetTemporaryFolder();
            filePath = tempFolder + filePath;
        }
        File file = new File(filePath);

        // An existing file is deleted first so the new content never mixes with old bytes.
        if (file.exists()) {
            file.delete();
        }
        OutputStream out = null;
        try {
            StorageUtil.mkfile(file, getApplicationContext());
            out = StorageUtil.getOutputStream(file, getApplicationContext());

            // Java's "utf-16" charset writes big-endian with a byte-order mark, so the file starts
            // with two marker bytes before the text.
            OutputStreamWriter writer = new OutputStreamWriter(out, "utf-16");
            char[] chars = content.toCharArray();

            writer.write(chars, 0, chars.length);
            // The writer buffers chars, so flush it before the finally block closes only the
            // underlying stream. Otherwise the buffered text would be lost.
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errormsg = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            errormsg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (errormsg.equalsIgnoreCase("")) {
            String decodedUri;
            try {
                // The readability check and the upload use the URL-decoded path. If decoding
                // throws, the raw path is used instead.
                decodedUri = URLDecoder.decode(filePath);
            } catch (Exception ex) {
                decodedUri = filePath;
            }

            final File inputfile = new File(decodedUri);
            if (!inputfile.canRead()) {
                if (Commonparams.DEBUG) {
                    Log.i("FileFolderList", "Cound't read file " + filePath);
                }
                showToast("Can't read selected file!");
                return;
            }

            // The upload runs through AsyncRun. The list rebind is then posted to mHandler_FMABase
            // rather than called from the upload's runnable.
            AsyncRun(getString(LocalResource.getInstance().GetStringID("fflist_create_file_tip")), new Runnable() {
                public void run() {
                    fileAPI.UploadFile(currentPath, inputfile, 0L, true, "", null);
                    mHandler_FMABase.post(new Runnable() {
                        public void run() {
                            bindData(currentPath, true);
                        }
                    });
                }

            });
        } else {
            showToast(errormsg);
        }
    }

    //在选择多个文件时激活选择模式
    private void addSelectModelUI() {
        final RelativeLayout selectModeTitle = (RelativeLayout) findViewById(R.id.selectModel_FFlist);
        final Button btnRight_FFList = (Button) findViewById(R.id.btnRight_FFlist);
        final Button selectModeTitleBtn = (Button) findViewById(R.id.selectModelBtn_FFlist);

        // Message codes: 0 leaves select mode, 1 and 3 enter it, 4 only relabels the button, 11 is
        // a long press in the main list and 12 a long press in search results.
        selectHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {


                if (msg.what == 0) {
                    // isShown is also false when a parent is hidden, so visibility is set only
                    // when the bar is not on screen.
                    if (selectModeTitle.isShown()) {
                        selectModeTitle.setVisibility(View.GONE);
                        btnRight_FFList.setVisibility(View.VISIBLE);
                    }
                    selectModeTitleBtn.setText(R.string.sellectallTxt);
                }

                if (msg.what == 1) {
                    if (!selectModeTitle.isShown()) {
                        selectModeTitle.setVisibility(View.VISIBLE);
                        btnRight_FFList.setVisibility(View.GONE);
                        selectModeTitle.bringToFront();
                    }
                    selectModeTitleBtn.setText(R.string.desellectallTxt);
                }

                if (msg.what == 3) {
                    if (!selectModeTitle.isShown()) {
                        selectModeTitle.setVisibility(View.VISIBLE);
                        btnRight_FFList.setVisibility(View.GONE);
                        selectModeTitle.bringToFront();
                    }
                    selectModeTitleBtn.setText(R.string.sellectallTxt);
                }

                if (msg.what == 4) {
                    selectModeTitleBtn.setText(R.string.desellectallTxt);
                }

                if (msg.what == 11) {
                    int position = msg.arg1;
                    ObjItem obj = null;
                    if (arrayAdapter != null && arrayAdapter.getCount() > 0) {
                        obj = arrayAdapter.getItem(position);
                        // With more than one item selected, the pressed item takes the
                        // multi-select long-press path.
                        if (BasePagerAdapter.listSelected != null && BasePagerAdapter.listSelected.size() > 1 && obj != null) {
                            OnLongClick(obj);
                        } else {
                            // With exactly one item selected, that selected item replaces the
                            // pressed one.
                            if (BasePagerAdapter.listSelected != null && BasePagerAdapter.listSelected.size() == 1 && arrayAdapter.GetSelectedItems() != null) {
                                obj = arrayAdapter.GetSelectedItems()[0];
                            }
                            if (obj != null) {
                                OnLongClick(obj, position, true);
                            }
                        }
                    }
                }
                if (msg.what == 12) {
                    int position = msg.arg1;
                    ObjItem obj = arrayAdapter_search.getItem(position);
                    if (obj != null) {
                        OnLongClick(obj, position, false);
                    }
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

    }
}

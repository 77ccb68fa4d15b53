/*
 * Shows one file's icon, name and properties, with actions to open, download or upload, share,
 * delete and view details of it. onCreate reads the ObjItem from the launching Intent, fills the
 * screen and wires each button through addClickAction to a small private method; each of these
 * returns early when objItem is null and then calls an FMActivityBase helper. A Handler stored in
 * mHandler_FMABase handles decryption progress, decryption completion and a close message.
 * onResume registers the activity as ApplicationBase.maskCall and onPause clears it, so the
 * registration lasts from resume to pause. While registered, stateChange either rechecks the
 * server on a background thread or updates the offline tip.
 */
package dhq.filemanagerforandroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.base.FMActivityBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.UIUtil;
import dhq.common.util.fileencryption.DecryptionItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The activity doubles as the ShowStateCallBack passed to ApplicationBase.maskCall; objItem, read
 * from the Intent, is the single item every action works on.
 */
public class ViewFileWithOther extends FMActivityBase implements ShowStateCallBack {
    String deatype = "";
    ObjItem objItem = null;
    private final boolean deCryptionProcessIsRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LocalResource.getInstance().GetLayoutID("viewfile_other"));
        Intent startnt = this.getIntent();
        deatype = startnt.getStringExtra("type");
        // The item comes in as a Serializable extra under "objItem"; when it is absent, onCreate
        // finishes the activity further down before any view is touched.
        objItem = (ObjItem) startnt.getSerializableExtra("objItem");
        mContext = this;
        // The handler is installed before the null check on objItem, so it exists even when the
        // activity finishes right away; each branch returns false after handling.
        mHandler_FMABase = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 502:// 显示解密进度条
                        if (mTImageView != null) {
                            if (!mTImageView.progress.isShown()) {
                                mTImageView.progress.setVisibility(View.VISIBLE);
                                mTImageView.speedCheckTV.setVisibility(View.VISIBLE);
                                mTImageView.speedCheckTV.setText(LocalResource.getInstance().GetString("decryptingStr"));
                            }
                            // The percent is done in double arithmetic and then truncated, e.g.
                            // arg1 25 of arg2 200 gives 0.125 * 100 = 12.5, shown as 12. With arg2
                            // 0 the division gives Infinity, or NaN when arg1 is also 0, which the
                            // int cast turns into Integer.MAX_VALUE or 0.
                            mTImageView.progress.setProgress((int) (msg.arg1 * 1.0 / msg.arg2 * 100));
                        }
                        showProgressPercent((int) (msg.arg1 * 1.0 / msg.arg2 * 100));
                        break;
                    case 501:// 解密进程结束
                    {
                        // msg.obj is expected to be a DecryptionItem; a null object skips the
                        // branch, while any other type fails at this cast.
                        final DecryptionItem decryInfo = (DecryptionItem) msg.obj;
                        if (decryInfo != null) {
                            // The finished item is queued in the base-class DecryptionItemS queue
                            // and appNotPausedState is cleared before decryptionProcess is called.
                            DecryptionItemS.offer(decryInfo);
                            appNotPausedState = false;
                            decryptionProcess();
                        }
                        break;
                    }
                    case 202:
                        if (msg.getData() == null)
                            return false;

                        // Message 202 closes this screen.
                        finish();
                        break;
                }
                return false;
            }
        });

        if (objItem == null) {
            finish();
            return;
        }

        TextView openfile_fileopenlltxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopenlltxt"));
        IconTextView openfile_fileopen = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopen"));
        LinearLayout filedownupll = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("filedownupll"));
        TextView filedownuptxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("filedownuptxt"));
        IconTextView filedownup = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("filedownup"));

        String fp = objItem.ObjPath;
        // Every branch sets the label to "open"; only the doc, xls and ppt cases also swap the
        // icon to the etableicon2 string, and only when PackageUtil.ifContainsThirdApps reports
        // the listed packages for that type. Other files keep the layout's default icon.
        if (StringUtil.IsDoc(fp) && PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.word", "com.microsoft.office.officehub")) {
            openfile_fileopenlltxt.setText("open");
            openfile_fileopen.setText(LocalResource.getInstance().GetString("etableicon2"));
        } else if (StringUtil.IsXls(fp) && PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.excel", "com.microsoft.office.officehub")) {
            openfile_fileopenlltxt.setText("open");
            openfile_fileopen.setText(LocalResource.getInstance().GetString("etableicon2"));
        } else if (StringUtil.IsPpt(fp) && PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.powerpoint", "com.microsoft.office.officehub")) {
            openfile_fileopenlltxt.setText("open");
            openfile_fileopen.setText(LocalResource.getInstance().GetString("etableicon2"));
        } else if (StringUtil.isOffice(fp)) {
            openfile_fileopenlltxt.setText("open");
        } else {
            openfile_fileopenlltxt.setText("open");
        }

        ImageView fileicon = (ImageView) findViewById(LocalResource.getInstance().GetIDID("fileicon"));
        // UIUtil.GetObjIcon picks the drawable for this item, here with 0 as its second argument.
        fileicon.setImageResource(UIUtil.GetObjIcon(objItem, 0));

        TextView docNameText = (TextView) findViewById(LocalResource.getInstance().GetIDID("docNameText"));
        docNameText.setText(objItem.ObjName);

        final LinearLayout filedowkupll = filedownupll;
        final TextView filedowkuptxt = filedownuptxt;
        final IconTextView filedowkup = filedownup;

        Button openwithotherbtn = (Button) findViewById(LocalResource.getInstance().GetIDID("openwithother"));
        openwithotherbtn.setClickable(true);
        // The large open button goes through the same viewfileToOpen as the open icon and label
        // wired in addClickAction.
        openwithotherbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToOpen();
            }
        });

        if (objItem != null) {
            filedowkup.setClickable(true);
            filedowkuptxt.setClickable(true);
            filedowkupll.setClickable(true);
            filedowkupll.setBackgroundResource(LocalResource.getInstance().GetDrawableID("layoutselect"));
            // -1 is the ARGB int 0xFFFFFFFF, so the label is drawn opaque white.
            filedowkuptxt.setTextColor(-1);
            // Cloud items offer a download and every other data source offers an upload; the same
            // controls then run viewfileToupdown either way.
            if (objItem.DataSource == DataSourceType.CloudStorage) {
                // GetStringID returns a resource ID, so this setText(int) overload loads the
                // string resource rather than printing the number.
                filedowkup.setText(LocalResource.getInstance().GetStringID("viewfile_download"));
                filedowkuptxt.setText("download");
            } else {
                filedowkup.setText(LocalResource.getInstance().GetStringID("viewfile_upload"));
                filedowkuptxt.setText("upload");
            }
        }

        if (objItem != null) {
            showProperty(objItem);
        }

        addClickAction();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Properties are refreshed on every resume, so edits made while another screen was on top
        // show up here.
        if (objItem != null) {
            showProperty(objItem);
        }
        appNotPausedState = false;

        // Registering as maskCall lets stateChange reach this activity; onPause clears it again.
        ApplicationBase.maskCall = this;

        checkNetWorkSelf();

        View offTip = findViewById(R.id.offlineTip);
        // The offline tip applies only to items not stored locally; it is shown when HostReachable
        // is false and hidden when true.
        if (objItem.DataSource != DataSourceType.LocalStorage)
            offTip.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        appNotPausedState = false;
        ApplicationBase.maskCall = null;
    }

    @Override
    public void toShowThumbnail() {
    }

    @Override
    public void stateChange(int state) {
        // State 0 starts a background thread, keeping the server lookup off the UI thread; any
        // other state updates the offline tip on the UI thread.
        if (state == 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    CheckRemoteServer.GetAvailableServer(true);// 更新Host状态
                }
            }).start();
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The view is looked up again and null-checked because this runs later on the
                    // UI thread, after the layout may have changed.
                    View offTip = findViewById(R.id.offlineTip);
                    if (offTip != null) {
                        Log.e("HostReachable = ", String.valueOf(ApplicationBase.getInstance().HostReachable));
                        if (objItem.DataSource != DataSourceType.LocalStorage)
                            offTip.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);
                    }

                }
            });
        }
    }

    /**
     * Fills the property fields from the given item; both onCreate and onResume call it.
     */
    private void showProperty(ObjItem objItem) {
        TextView createTime = (TextView) findViewById(LocalResource.getInstance().GetIDID("createTime"));
        TextView modifyTime = (TextView) findViewById(LocalResource.getInstance().GetIDID("modifyTime"));
        TextView fileSize = (TextView) findViewById(LocalResource.getInstance().GetIDID("fileSize"));
        TextView fileCaption = (TextView) findViewById(LocalResource.getInstance().GetIDID("fileCaption"));
        TextView fileDescription = (TextView) findViewById(LocalResource.getInstance().GetIDID("fileDescription"));

        // Only cloud timestamps are treated as UTC and converted before formatting; other sources
        // are formatted as stored.
        if (objItem.DataSource == DataSourceType.CloudStorage)
            createTime.setText(StringUtil.DateToStr(StringUtil.UTCToLocalDate(objItem.CreateTime)));// 转为本地时区
        else
            createTime.setText(StringUtil.DateToStr(objItem.CreateTime));
        if (objItem.DataSource == DataSourceType.CloudStorage)
            modifyTime.setText(StringUtil.DateToStr(StringUtil.UTCToLocalDate(objItem.ModifyTime)));// 转为本地时区
        else
            modifyTime.setText(StringUtil.DateToStr(objItem.ModifyTime));

        String captionStr = objItem.caption;
        // A null or empty caption shows "N/A"; the description below follows the same rule.
        if (captionStr != null && !captionStr.equalsIgnoreCase(""))
            fileCaption.setText(captionStr);
        else
            fileCaption.setText("N/A");

        String descriptionStr = objItem.Description;
        if (descriptionStr != null && !descriptionStr.equalsIgnoreCase(""))
            fileDescription.setText(descriptionStr);
        else
            fileDescription.setText("N/A");

        // StringUtil.FormatStorage turns the byte count into the text shown in the size field.
        fileSize.setText(StringUtil.FormatStorage(objItem.ObjSize));
    }

    private void hidesetRL() {
        View playerlowerbuttons = findViewById(LocalResource.getInstance().GetIDID("lowerButtons"));
        View topBar0 = findViewById(LocalResource.getInstance().GetIDID("topBar0Main"));
        // Both bars follow the lower buttons: if they are on screen both are hidden, otherwise
        // both are shown. isShown is also false when a parent is hidden.
        if (playerlowerbuttons.isShown()) {
            playerlowerbuttons.setVisibility(View.GONE);
            topBar0.setVisibility(View.GONE);
        } else {
            playerlowerbuttons.setVisibility(View.VISIBLE);
            topBar0.setVisibility(View.VISIBLE);
        }
    }

    private void deleteAtPosition() {
        if (objItem == null)
            return;
        // Deleting a cloud item needs internet access, so without it a network-error toast is
        // shown and nothing is deleted; local items skip the check.
        if (objItem.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        // DeleteObjItemsBase takes an array, so the single item is wrapped in a one-element array.
        ObjItem[] delll = new ObjItem[1];
        delll[0] = objItem;
        DeleteObjItemsBase(delll);
    }

    private void viewfileToshareto() {
        if (objItem == null)
            return;
        ShareOtherTypeFile(objItem);
    }

    private void viewfileproperty() {
        if (objItem == null)
            return;
        viewFileProperty(objItem);
    }

    private void viewfileToOpen() {
        if (objItem == null)
            return;

        // Local files, or cloud files while the host is reachable, go to viewFile2Open; a cloud
        // file with the host unreachable goes to viewFile2OpenWith instead.
        if (objItem.DataSource == DataSourceType.LocalStorage || ApplicationBase.getInstance().HostReachable) {
            viewFile2Open(objItem);
        } else {
            viewFile2OpenWith(objItem);
        }

    }

    private void viewfileToupdown() {
        if (objItem == null)
            return;
        // Builds the request URL as the base URL, then the API_getMultimediaThumbnail path, then a
        // query string, and passes it to viewFile2UpDown.
        String durl = ApplicationBase.getInstance().GetUrlBase()
                + LocalResource.getInstance().GetString("API_getMultimediaThumbnail");

        String durl2 = "";
        // With no ID, the item is addressed by its UTF-8 URL-encoded path; otherwise by its
        // numeric ID.
        if (objItem.ObjID == 0) {// 无文件ID编号，按路径下载
            try {
                String encodePath = URLEncoder.encode(objItem.ObjPath, "utf-8");
                durl2 = "?filepath=" + encodePath + "&forcedDownload=true&outputErrorInHeader=true";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {// 有文件ID编号
            durl2 = "?fileID=" + objItem.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
        }
        // Shared items get share=true and their shareID added; ShareID 0 or below adds nothing.
        if (objItem.ShareID > 0)
            durl2 = durl2 + "&share=true&shareID=" + objItem.ShareID;

        durl2 = durl2 + "&width=640";
        durl2 = durl2 + "&height=480";
        // Example: ObjID 42, ShareID 0 and name a.pdf give
        // "?fileID=42&forcedDownload=true&outputErrorInHeader=true&width=640&height=480&loaddefault=false&size=pv&filepath=a.pdf".
        // The name is appended without encoding.
        durl2 = durl2 + "&loaddefault=false&size=pv&filepath=" + objItem.ObjName;

        durl = durl + durl2;

        viewFile2UpDown(objItem, durl);
    }

    /**
     * Most actions are wired to a container, its icon and its text, so a tap on any of the three
     * runs the same method; details is wired to two views only.
     */
    private void addClickAction() {
        findViewById(LocalResource.getInstance().GetIDID("hidesetRL")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hidesetRL();
            }
        });

        // Both the header area and the back button just close the screen.
        findViewById(LocalResource.getInstance().GetIDID("player_header_cmds")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("player_backbtn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        findViewById(LocalResource.getInstance().GetIDID("filedownupll")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToupdown();
            }
        });


        findViewById(LocalResource.getInstance().GetIDID("filedownup")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToupdown();
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("filedownuptxt")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToupdown();
            }
        });


        findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopenll")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToOpen();
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopen")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToOpen();
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopenlltxt")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToOpen();
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetoll")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToshareto();
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("viewfile2_shareto")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToshareto();
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetotxt")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileToshareto();
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("viewfile2_deletell")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteAtPosition();
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("viewfile2_delete")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteAtPosition();
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("viewfile2_deletetxt")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteAtPosition();
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("viewfile2_detailsll")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileproperty();
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("viewfile2_details")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewfileproperty();
            }
        });

    }

    @Override
    public void toBindBackupService(int serviceDataType) {

    }

}

package dhq.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import dhq.common.api.APILockUnLockFile;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class FMActivityBase extends ActivityBase implements RatingDialogFragment.DialogFragmentRateCallbackWithActions
{

    protected ObjItem currentFileItem = null;

    public Handler mHandler_FMABase = null;

    /**
     * When set, the next opened item is tagged "searchMode"; it is cleared after one use.
     */
    protected boolean reset = false;

    /**
     * Passed to viewers as "position" for the item's place in its group.
     */
    protected int position_now = 0;

    protected boolean justDownloadForOpenOrEdit = false;


    /**
     * Maps each WebDAV file path to the time it was last opened in Office, in milliseconds.
     */
    Map<String,Long> DAVUrls = new HashMap<String,Long>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an intent there are no extras to read.
        if (data == null)
            return;

        // Request 141 returns an "objItems" array and a "partlyfinish" flag rather than a single
        // "objItem", so it is handled before the objItem lookup below. One item goes to the
        // single-file share and several go to the multi-file share.
        if (requestCode == 141)
        {
            if (resultCode == 8)
            {
                ObjItem[] objItems = (ObjItem[])data.getSerializableExtra("objItems");
                if ((Boolean)data.getSerializableExtra("partlyfinish"))
                {
                    showToastInCenter("Some files are not downloaded successfully");
                }
                if (objItems.length == 1)
                    ShareOtherTypeFile(objItems[0]);
                else
                    ShareOtherTypeFiles_localAlbum(objItems);
            }
            return;
        }

        // Every other request code needs a single item; without one, nothing is done.
        ObjItem objItem = (ObjItem)data.getSerializableExtra("objItem");
        if (objItem == null)
            return;

        switch (requestCode)
        {
            case 12:
            {
                if (resultCode == RESULT_OK)
                {
                    Intent in = GetDestActiIntent("ViewFile");
                    // reset applies to a single view only; it is cleared right after it is used.
                    if(reset)
                    {
                        objItem.Modify = "searchMode";
                    }
                    else
                    {
                        objItem.Modify = null;
                    }

                    reset = false;
                    in.putExtra("objItem",objItem);
                    this.currentFileItem = objItem;
                    in.putExtra("position",position_now);//add the position of the item in the group
                    startActivity(in);
                }
                if (resultCode == 8) {
                    // The PDF preview for an item is cached next to its file with the ".pv.pdf"
                    // suffix.
                    String suffixName = ".pv.pdf";
                    String filepath = PathUtil.GetCachedFilePath(objItem.ObjPath, "") + suffixName;

                    // Rewrites the cache path onto the actual SD card root; "/sdcard" is 7
                    // characters, so "/sdcard/c/a.pv.pdf" becomes GetSDCardRoot() + "/c/a.pv.pdf".
                    if (filepath.startsWith("/sdcard"))
                    {
                        String strNewFilepath = filepath.substring(7);
                        filepath = PathUtil.GetSDCardRoot() + strNewFilepath;
                    }
                    /* 如果有/mnt/sdcard */
                    else if (filepath.startsWith("/mnt/sdcard"))
                    {
                        // "/mnt/sdcard" is 11 characters; it never matches the "/sdcard" test
                        // above, so the two branches cannot both apply.
                        String strNewFilepath = filepath.substring(11);
                        filepath = PathUtil.GetSDCardRoot() + strNewFilepath;
                    }

                    Uri pdfURI = Uri.fromFile(new File(filepath));

                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW,pdfURI);

                    pdfIntent.putExtra("objItem", objItem);

                    pdfIntent.setClassName( ApplicationBase.getInstance().getApplicationContext(), GetFullActivityName("PdfViewerInner"));

                    // The viewer's result comes back under request 15.
                    startActivityForResult(pdfIntent, 15);
                }
            }
            break;
            case 15:
            {
                // Result 16 does not open anything here; it is forwarded to the handler after the
                // switch.
                if (resultCode != 16)
                {
                    if (resultCode == RESULT_OK)
                    {
                        Intent in = GetDestActiIntent("ViewFileWithOther");
                        if(!this.reset)
                        {
                            objItem.Modify = null;
                        }
                        else
                        {
                            objItem.Modify = "searchMode";
                        }

                        reset = false;
                        in.putExtra("objItem",objItem);
                        this.currentFileItem = objItem;
                        in.putExtra("position",position_now);//add the position of the item in the group
                        startActivity(in);
                    }
                }
            }
            break;

            case 21:
            {
                // The flag is set whatever the result code is.
                justDownloadForOpenOrEdit = true;
                if (resultCode == 8) {
                    // The component is enabled only while the third-party open is started, and it
                    // is disabled again right after.
                    PackageUtil.EnableComponent(getApplicationContext());
                    String filepath = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                    File file = new File(filepath);

                    if (file.exists()) {
                        oPenTheFileByThirdPart(filepath, objItem, 24, false);
                    } else {
                        // When the plain cached copy is missing, the decrypted copy's path is
                        // tried. If neither file exists, nothing is opened.
                        String newFilePath = PathUtil.getCacheFileDecryptedPath(file);
                        File decryptFile = new File(newFilePath);
                        if (decryptFile.exists())
                        {

                            oPenTheFileByThirdPart(newFilePath, SetObjItem(decryptFile), 4, false);
                        }
                    }

                    PackageUtil.DisableComponent(getApplicationContext());
                }
            }
            break;
            case 11:
            {
                justDownloadForOpenOrEdit = true;
            if (resultCode == 8) {

                String filepath = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                // OpenOffice formats always open through the direct path, which uses request 24
                // and can lock the file for editing. Word, Excel and PowerPoint files only do so
                // when a matching Office app is installed; otherwise they use request 4, which
                // never locks.
                if( StringUtil.IsOpenOfficeFormat(objItem.ObjPath))
                {
                    oPenTheFileByThirdPartDirectly(filepath, objItem);
                }
                else if (StringUtil.IsDoc(objItem.ObjPath))
                {
                    if(PackageUtil.ifContainsThirdApps(FMActivityBase.this,
                            "com.microsoft.office.word",
                            "com.microsoft.office.officehub",
                            "com.microsoft.office.officehubrow"))
                        oPenTheFileByThirdPartDirectly(filepath, objItem);
                    else
                        oPenTheFileByThirdPart(filepath, objItem, 4, false);
                }
                else if (StringUtil.IsXls(objItem.ObjPath))
                {
                    if(PackageUtil.ifContainsThirdApps(FMActivityBase.this,
                            "com.microsoft.office.excel",
                            "com.microsoft.office.officehub",
                            "com.microsoft.office.officehubrow"))
                        oPenTheFileByThirdPartDirectly(filepath, objItem);
                    else
                        oPenTheFileByThirdPart( filepath,objItem,4,false);
                }
                else if (StringUtil.IsPpt(objItem.ObjPath))
                {
                    if(PackageUtil.ifContainsThirdApps(FMActivityBase.this,
                            "com.microsoft.office.powerpoint",
                            "com.microsoft.office.officehub",
                            "com.microsoft.office.officehubrow"))
                        oPenTheFileByThirdPartDirectly(filepath, objItem);
                    else
                        oPenTheFileByThirdPart( filepath,objItem,4,false);
                }
                else
                {
                    String filepathTemp = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                    File file = new File(filepathTemp);

                    if (file.exists())
                    {
                        oPenTheFileByThirdPart(filepath, objItem, 4, false);
                    }
                    else
                    {
                        String newFilePath = PathUtil.getCacheFileDecryptedPath(file);

                        File decryptFile = new File(newFilePath);

                               if(decryptFile.exists())
                               {
                                   oPenTheFileByThirdPart(newFilePath, SetObjItem(decryptFile), 4, false);
                               }

                    }
                }
            }
            }
                break;
            case 20:
            {
                if (resultCode == 8) {

                    String strTempFullName = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                    File file = new File(strTempFullName);

                    if (file.exists()) {
                        openBySuffix(SetObjItem(file));
                    } else {
                        // Unlike requests 21 and 11, the decrypted path is used here without
                        // checking that the file exists.
                        String newFilePath = PathUtil.getCacheFileDecryptedPath(file);

                        openBySuffix(SetObjItem(new File(newFilePath)));
                    }
                }
                break;
            }
            case 19: {

                if (resultCode == 8) {
                    String strTempFullName = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                    File file = new File(strTempFullName);

                    if (file.exists())
                    {
                        openLocalOrCachedVideo(SetObjItem(file));
                    }
                    else
                    {
                        String newFilePath = PathUtil.getCacheFileDecryptedPath(file);
                        openLocalOrCachedVideo(SetObjItem(new File(newFilePath)));
                    }
                }
                break;
            }

            case 14:
                {
                    if (resultCode == 8)
                    {
                        String strFullPath = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                        File file = new File(strFullPath);

                        if (file.exists())
                        {
                            ShareOtherTypeFile(SetObjItem(file));
                        }
                        else
                        {
                            String strNewFilePath = PathUtil.getCacheFileDecryptedPath(file);
                            ShareOtherTypeFile(SetObjItem(new File(strNewFilePath)));
                        }
                    }
                }
                break;
            default:
                break;
        }



        // Runs after the switch for every request code: result 16 becomes message 201 and result
        // 18 becomes message 202. Both carry the item name in obj and the item itself in the
        // message data. With no handler, nothing is forwarded.
        if(resultCode == 16)
        {
            if( mHandler_FMABase == null)
                return;
            Message msg = mHandler_FMABase.obtainMessage();
            msg.what = 201;
            msg.obj =  ""+objItem.ObjName;
            msg.getData().putSerializable("objItem", objItem);
            mHandler_FMABase.sendMessage(msg);

        }

        if(resultCode == 18)
        {
            if( mHandler_FMABase == null)
                return;
            Message msg = mHandler_FMABase.obtainMessage();
            msg.what = 202;
            msg.obj =  ""+objItem.ObjName;
            msg.getData().putSerializable("objItem", objItem);
            mHandler_FMABase.sendMessage(msg);
        }
    }

    private void openOffice_MS_DAVUrl(String filepath, boolean useInternalApp)
    {
        // Records when each path was last sent to Office.
        DAVUrls.put(filepath, System.currentTimeMillis());

        if (filepath == null || filepath.equalsIgnoreCase(""))
            return;
        if (filepath.startsWith("\\\\"))
        {
            // Replaces every pair of backslashes, so "\\a\b.docx" becomes "\teamfolders\a\b.docx".
            // After the separators are swapped below, this is the URL path
            // "/teamfolders/a/b.docx".
            filepath = filepath.replace("\\\\",  "\\teamfolders\\");
        }
        String url = "";
        if (StringUtil.IsDoc(filepath))
        {

            url =  "ms-word:";
        }
        else
        {
            if (StringUtil.IsXls(filepath))
            {
                url =  "ms-excel:";
            }
            else
            {
                // Any path that is neither a doc nor an xls falls through to the PowerPoint
                // scheme.
                url =  "ms-powerpoint:";
            }
        }

        // "ofv" asks for view mode and "ofe" asks for edit mode.
        if(!useInternalApp)
        {
            url += "ofv";
        }
        else
        {
            url += "ofe";
        }

        // The regex "\\\\" matches a single backslash, so every separator becomes "/".
        url += "|u|https://www.storage-host.example/webdav/sesID" + ApplicationBase.getInstance().sessionID + filepath.replaceAll("\\\\", "/");

        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                Intent ms_wordPackageIntent = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(FMActivityBase.this, intent, "com.microsoft.office.word");
                if ( ms_wordPackageIntent == null)
                {
                    ms_wordPackageIntent = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(FMActivityBase.this, intent, "com.microsoft.office.officehub");
                }

                if(ms_wordPackageIntent != null)
                {
                    this.startActivity(intent);
                }
                else
                {
                    this.startActivity(intent);
                }

            }
            catch (Exception e)
            {
                popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"),LocalResource.getInstance().GetStringID("MSCanotOpenTip"),LocalResource.getInstance().GetStringID("button_ok"));
            }
    }


    private boolean shouldEditNotSelf(String filepath,int requestCode)
    {
        boolean transForEdit = false;
        // Only request 24 can mark a file for editing, which is what triggers locking; every other
        // request code opens read-only.
        if( requestCode == 24 )
        {
            if(StringUtil.isOffice(filepath) || StringUtil.IsCSV(filepath) || StringUtil.IsPdf(filepath) || StringUtil.IsHtml(filepath) || StringUtil.IsTextFile(filepath) || StringUtil.IsPSD(filepath) || StringUtil.IsImage(filepath))
                transForEdit = true;
        }
        return  transForEdit;
    }

    protected void oPenTheFileByThirdPartDirectly(String filepath, ObjItem objItem) {
        oPenTheFileByThirdPart(filepath,objItem,24,true);
    }
    protected void oPenTheFileByThirdPart(final String filepath,final ObjItem objItem,final int requestCode, final boolean directlyOpenForDavico)
    {
        // ModifyTime must be non-null here.
        Log.e("oPenTheFileByThirdPart", objItem.ModifyTime.toString()+"---"+objItem.ModifyTime.getTime());
        boolean transForEdit = shouldEditNotSelf(filepath, requestCode);

        // A leading backslash marks a shared path. Only shared files are checked against the
        // cached lock list.
        boolean isShared = objItem.ObjPath.startsWith("\\");
        LockFileInfo info;
        String lockedBy = null;
        String lockedByName = "";
        int ownerCouldForceunlock = 0;
        if(isShared) {
            info = ApplicationBase.getLockedFileByPath(objItem.ObjPath);
            if (info != null) {
                // lockedBy is empty when the current user holds the lock, matched by username or
                // email address. It stays null when the file is unlocked or not shared, and in
                // both cases no dialog is shown.
                lockedBy = info.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username) || info.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress) ? "" : info.LockedByWho;
                // Set to 1 when the current user owns the file, which adds the "Unlock & open"
                // choice.
                ownerCouldForceunlock = info.OwnerName.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username) || info.OwnerName.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress) ? 1 : 0;
                lockedByName = info.LockedByWho;
            } else {
                lockedByName = "";
            }
        }

        // the file is locked by someone else: let the user decide how to open it
        if(!TextUtils.isEmpty(lockedBy))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("File Locked Tips");
            builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // "Open" proceeds without touching the lock.
            builder.setNegativeButton("Open",new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    oPenTheFileByThirdPartCore( filepath,objItem,requestCode, directlyOpenForDavico, transForEdit);
                }
            });

            String messageFromSrting;
            if(ownerCouldForceunlock == 0) {
                messageFromSrting = LocalResource.getInstance().GetString("edit_file_locked_by_other_tip");
            } else {
                messageFromSrting = LocalResource.getInstance().GetString("edit_file_can_force_unlock_tip");
                builder.setNeutralButton("Unlock & open", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The lock is only replaced when the file is being opened for editing.
                        if(transForEdit)
                            lockFileProcess(objItem,true);
                        oPenTheFileByThirdPartCore( filepath,objItem,requestCode, directlyOpenForDavico, transForEdit);
                    }
                });
            }
            // The chosen message is expected to contain one %s, which receives the lock holder's
            // name.
            builder.setMessage(String.format(messageFromSrting, lockedByName));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else {
            // The lock request runs on a background thread, so the file opens without waiting for
            // it to finish.
            if(transForEdit)
                lockFileProcess(objItem,false);
            oPenTheFileByThirdPartCore( filepath,objItem,requestCode, directlyOpenForDavico, transForEdit);
        }



    }

    /**
     * With unlock set, the existing lock is released first, and then a write-type, E-scope lock is
     * requested either way.
     */
    private void lockFileProcess(final ObjItem objItem, final boolean unlock)
    {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                if(unlock) {
                    ApplicationBase.getInstance().apiUtil.FileLockProcess(objItem.ObjPath, APILockUnLockFile.LockAction.unlock, APILockUnLockFile.LockType.W, APILockUnLockFile.LockScope.E,objItem.ObjPath.startsWith("\\\\"), "7");
                }

                    FuncResult funcResultLock = ApplicationBase.getInstance().apiUtil.FileLockProcess(objItem.ObjPath, APILockUnLockFile.LockAction.lock, APILockUnLockFile.LockType.W, APILockUnLockFile.LockScope.E,objItem.ObjPath.startsWith("\\\\"), "7");
                    if (funcResultLock.Result) {
                        LockFileInfo info;
                        LockedFilesDBCache dbCache = new LockedFilesDBCache(mContext);
                        // The caller is recorded as owner unless the server description says "is
                        // locked by".
                        boolean isOwner = (funcResultLock.Description == null || !funcResultLock.Description.contains("is locked by"));
                        // The old cache entry is removed from memory and from the database before
                        // the new one is inserted. The database row is keyed by parent folder (the
                        // text before the last backslash), name and customer id.
                        ApplicationBase.removeOneLockedFileByPath(objItem.ObjPath);
                        dbCache.DeleteCachedItemByFilepath(objItem.ObjPath.substring(0, objItem.ObjPath.lastIndexOf("\\")), objItem.ObjName, "" + ApplicationBase.getInstance().GetCustomID() );
                        info = dbCache.InsertItemByObj(objItem, isOwner);
                        ApplicationBase.addOneLockedFileByPath(objItem.ObjPath, info);
                    }
                } catch (Exception e) {
                    XLog.logINFOToFile("lock-Unlock",e.getMessage());
                } finally {
                    // The progress bar is dismissed whether locking succeeds, fails or throws.
                    DestroyProgressBar();
                }
            }
        }).start();
    }

}

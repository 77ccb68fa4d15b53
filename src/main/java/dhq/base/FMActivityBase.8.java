package dhq.base;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.base.FileManagerProvider;
import dhq.common.util.base.MimeTypes;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.EncryManager;
import dhq.common.util.fileencryption.FileKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for file-manager screens. It encrypts and decrypts files and builds share or open choosers
 * that leave this app's own activities out.
 */
public abstract  class FMActivityBase  extends ActivityBase implements RatingDialogFragment.DialogFragmentRateCallbackWithActions {
    /**
     * Passed to EncryManager for both encryption and decryption. It is null unless a subclass
     * assigns it.
     */
    public Handler mHandler_FMABase = null;
	private MimeTypes mMimeTypes = null;
    //********************************

    protected static ObjItem currentCloudObjItem;





    /**
     * Encryption runs off the UI thread. The progress bar is removed on the UI thread whether or
     * not encryption succeeded, and the returned path is discarded.
     */
    public void encryptProcess(final String path){
        ShowProgressBar("Encrypting...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                encrypting(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DestroyProgressBar();
                    }
                });
            }
        }).start();
    }
    /**
     * Returns the absolute path of the encrypted copy, or "-1" when the source is missing or no
     * output file exists afterwards. The copy keeps the source name and is appended directly to
     * the temp folder: /sdcard/a.txt becomes <fm_enc folder>a.txt.
     */
    public String encrypting(String filePath){
        //return local cryptopath
        File sourcfiele=new File(filePath);
        if(sourcfiele.exists()){
            String dest=dhq.common.util.PathUtil.GetTempFileFolder("fm_enc")+sourcfiele.getName();
            File desfile=new File(dest);
            // Removes output left from an earlier run under the same name before encrypting.
            if(desfile.exists()){
                desfile.delete();
            }
            File encrytedfile	=EncryManager.EncryptFile(desfile, sourcfiele, mHandler_FMABase, null);
            if(encrytedfile!=null&&encrytedfile.exists()){
                return encrytedfile.getAbsolutePath();
            }
        }
        return "-1";
    }
    /**
     * Runs only when the file exists, has an entry in FileKeys and findkey succeeds; otherwise it
     * returns "-1". It decrypts into "<decrypted cache path>.encrypted", then renames that over
     * the source, so the file at the returned path is replaced.
     */
    private String decrypting(String filePath){
        File sourcfiele=new File(filePath);
        if(sourcfiele.exists()&& FileKeys.containKey(sourcfiele)){
            if(FileKeys.findkey(sourcfiele)){
                String dest=dhq.common.util.PathUtil.getCacheFileDecryptedPath(sourcfiele)+".encrypted";
                File desfile=new File(dest);
                if(desfile.exists()){
                    desfile.delete();
                }
                File decrytedfile	=EncryManager.DecryptFile(desfile, sourcfiele, mHandler_FMABase, null);
                if(decrytedfile!=null){
                    // cloud cache files are decrypted into their own decrypted-cache path
                    File toDecrypt=sourcfiele;
                    String sPath=sourcfiele.getAbsolutePath();
                    // Files under the app's cloud FileCache folder are not decrypted in place. The
                    // result goes to their decrypted-cache path and the encrypted cache copy is
                    // deleted. If that path cannot be created, toDecrypt stays null and the
                    // original path is kept as the rename target.
                    if(sPath.contains("/DHQ.FileManagerForAndroid/files/FileCache/")&&sPath.contains("/cloud/"))
                    {
                        toDecrypt=null;
                        String FileCacheDecryptedDate =PathUtil.getCacheFileDecryptedPath(sourcfiele);
                        File fd=new File(FileCacheDecryptedDate);
                        if(fd.exists())
                        {
                            toDecrypt=fd;
                        }
                        else
                        {
                            try {
                                // An empty placeholder is created so the exists() check below
                                // passes and renameTo has a target path to take over.
                                fd.createNewFile();
                                toDecrypt=fd;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if((toDecrypt!=null)&&(toDecrypt.exists()))
                        {
                            // The encrypted source is deleted only after the decrypted target
                            // exists, so a failed create leaves it untouched.
                            if(sourcfiele.exists())
                            {
                                sourcfiele.delete();
                            }
                            sourcfiele=toDecrypt;
                        }
                    }
                    decrytedfile.renameTo(sourcfiele);
                    return sourcfiele.getAbsolutePath();
                }
            }
        }
        return "-1";
    }

    /*****************open or share first download files in cache*********************************/
    private void openORShareLocalOrCachedFile(final ObjItem itemfromcloudonrecyle,DecryptionItemType type2){

        if(type2== DecryptionItemType.LocalVideo){
            openLocalOrCachedVideo(itemfromcloudonrecyle);
        }
        if(type2== DecryptionItemType.ForShare){
            ShareOtherTypeFile(itemfromcloudonrecyle);
        }
        if(type2== DecryptionItemType.LocalTxT||type2==DecryptionItemType.LocalPDF
        		||type2== DecryptionItemType.LocalAudio||type2==DecryptionItemType.LocalAPK
        		||type2==DecryptionItemType.TypeOthers){
            oPenTheFileByThirdPart(itemfromcloudonrecyle.ObjPath,itemfromcloudonrecyle,4,false);
        }
        if(type2==DecryptionItemType.LocalOffice){
            openBySuffix(itemfromcloudonrecyle);
        }
    }
    /**
     * Posted to the UI thread so it can be called from a worker. The positive button opens TXT and
     * Office files for viewing only. Other types do nothing on that button.
     */
    private void popNotSupportEditAndSaveBackTips(final ObjItem newobjitem,final DecryptionItemType finaltype){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
                builder.setTitle("Tips");
                builder.setMessage(LocalResource.getInstance().GetStringID("NotSupportEditAndSaveBackTip"));
                // 设置positive按钮
                builder.setPositiveButton(LocalResource.getInstance().GetStringID("onlyViewEncryptionfile"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //open type was setting before
                        if(finaltype==DecryptionItemType.LocalTxT){
                            editTxtFile(newobjitem.ObjPath,newobjitem,false);
                        }
                        if(finaltype==DecryptionItemType.LocalOffice){
                            oPenTheFileByThirdPartDirectly(newobjitem.ObjPath,newobjitem);
                        }
                    }
                });
                builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });
    }
    /**
     * action is inserted into the "Encryptionkeynotfound" message and must not be null, since
     * equalsIgnoreCase is called on it. The negative button opens ManageEncryptionKey, positive
     * cancels, and neutral asks for a key and passes responseID on.
     */
    public void goSetEncryptionKeyTip(final String action, final int responseID){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
                builder.setTitle(LocalResource.getInstance().GetStringID("encryptKeyRequired"));
                builder.setMessage(String.format(LocalResource.getInstance().GetString("Encryptionkeynotfound"),action));
                builder.setNegativeButton(LocalResource.getInstance().GetStringID("Encryptionkeyknowmoreandset"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = ActivityBase.GetDestActiIntent("ManageEncryptionKey");
                        startActivity(intent);
                    }
                });
                builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(action.equalsIgnoreCase("uploaded")?LocalResource.getInstance().GetString("Encryptionkeysetandaction"):LocalResource.getInstance().GetString("Encryptionkeysetandaction"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveEncryptKeyDialog(responseID);
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });

    }
    // 设置Key
    private void SaveEncryptKeyDialog(final int id) {

        //只允许关闭，不允许用户返回
        View view = LayoutInflater.from(mContext).inflate(LocalResource.getInstance().GetLayoutID("dialog_fragment_savepwd_layout").intValue(), null, false);
        final AlertDialog SaveKeyKeydialog = new AlertDialog.Builder(mContext).setView(view).create();

        Button btnCancel = (Button) view.findViewById(LocalResource.getInstance().GetIDID("btnCancel"));
        Button btnConfirm = (Button) view.findViewById(LocalResource.getInstance().GetIDID("btnConfirm"));
        final EditText etPassword = (EditText) view.findViewById(LocalResource.getInstance().GetIDID("etPassword"));
        final EditText etPwdconfirm = (EditText) view.findViewById(LocalResource.getInstance().GetIDID("etPwdconfirm"));

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SaveKeyKeydialog.dismiss();

            }
        });
        final TextView tipsView=(TextView) view.findViewById(LocalResource.getInstance().GetIDID("tipsTV"));
        // Any edit to either field hides the previous error tip.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipsView.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPwdconfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipsView.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                //判断是否为空
                if (inputMethodManager != null && v != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String pwd = etPassword.getText().toString();
                String repwd = etPwdconfirm.getText().toString();

                // The checks run in this order and only the first failure is shown: empty key,
                // empty confirmation, fewer than 8 characters, mismatch. Length counts spaces, so
                // "1234567" is rejected and "1234 678" passes. The match check is case-sensitive.
                if (pwd.equalsIgnoreCase("")) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyisEmpty"));
                } else if (repwd.equalsIgnoreCase("")) {

                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyagainisEmpty"));
                } else if (pwd.length() < 8) {

                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeynotLengthEnough"));
                } else if(!pwd.equals(repwd)){
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyisNotMatch"));
                }  else {
                    // The key is saved for every id. Only id 0 then retries the paste of the
                    // static currentCloudObjItem, so that field must be set before this dialog
                    // opens with id 0.
                    FileKeys.saveOneEncryptKey(pwd);
                    if(id==0){
                        TryPaste(currentCloudObjItem, new Runnable() {
                            @Override
                            public void run() {
                                TryPasteAction(currentCloudObjItem);
                            }
                        });
                    }
                    SaveKeyKeydialog.dismiss();
                }
            }
        });
        // Not cancelable, so back or an outside tap cannot close it. Only Cancel or a valid
        // Confirm dismisses it.
        SaveKeyKeydialog.setCancelable(false);
        SaveKeyKeydialog.show();
    }
    /**
     * A cloud item whose master cache file is missing needs a network connection. Offline, it
     * shows a toast and stops.
     */
    protected void ShareOtherTypeFile(ObjItem itemFromTarget) {

        File file=itemFromTarget.getMasterCachedFile();
        boolean justshare=false;
        if(file!=null&&file.exists()){
            justshare=true;
        }
        //标记需要下载再分享
        if(!justshare&&itemFromTarget.DataSource==DataSourceType.CloudStorage&&!NetworkManager.GetInternetState())
        {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }

        if(itemFromTarget.DataSource==DataSourceType.CloudStorage){
            // When offline but already cached, the download step is skipped by calling
            // onActivityResult with request 14 and result 8 directly, as if the download dialog
            // had returned.
            if(!NetworkManager.GetInternetState()&&justshare){
                Intent intent=new Intent();
                intent.putExtra("objItem",itemFromTarget);
                onActivityResult(14, 8, intent);
            }else{
                Intent intent = new Intent(FMActivityBase.this, DialogDownloadCancellableActivity.class);
                intent.putExtra("type", "forshare");
                intent.putExtra("objItem", itemFromTarget);
                // Request code 14 must match the one handled in onActivityResult, which receives
                // the downloaded item.
                startActivityForResult(intent, 14);
            }

        } else {
            String path= itemFromTarget.ObjPath;
            File localfile=new File(path);
            // Local files with a FileKeys entry are decrypted first, with ForShare, rather than
            // shared as stored.
            if(FileKeys.containKey(localfile)){
                sendFileToDecryptionWithType(localfile,DecryptionItemType.ForShare);
            }else{
                if (mMimeTypes == null) {
                    mMimeTypes = MimeTypes.getInstance();
                }
                String type = mMimeTypes.getMimeType(path);
                if(type==null||"".equalsIgnoreCase(type)){
                    type="*/*";
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(type);   // 此处可发送多种文件


                // Only API 29+ puts the content URI on the base intent, because only there is the
                // base intent itself shown, with exclusions. Below 29 the per-app intents built in
                // the loop carry the stream instead.
                if (Build.VERSION.SDK_INT >= 29) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileManagerProvider.getUriForFile(localfile.getAbsolutePath()));
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                PackageManager pm = this.getPackageManager();
                List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);//遍历隐式意图能过处理此Intent的程序
                // If no activity can handle the intent, nothing is shown and the user gets no
                // feedback.
                if (!appList.isEmpty()) {
                    List<ComponentName> manualzieComponentNames = new ArrayList<>();
                    List<Intent> manualzieIntents = new ArrayList<>();
                    for (ResolveInfo resolveInfo : appList) {
                        String pkgName = resolveInfo.activityInfo.packageName;
                        String clsName = resolveInfo.activityInfo.name;
                        boolean isOurapp= isOurAPP(pkgName,clsName);
                        if (isOurapp) {
                            manualzieComponentNames.add(new ComponentName(pkgName, clsName));
                        } else {
                            Intent appintent = new Intent(Intent.ACTION_SEND);
                            if(Build.VERSION.SDK_INT >= 24) {
                                Uri uri_data = FileManagerProvider.getUriForFile(localfile.getAbsolutePath());
                                appintent.setType(type);
                                appintent.putExtra(Intent.EXTRA_STREAM, uri_data);
                                appintent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                appintent.setType(type);
                                appintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localfile));
                            }
                            appintent.addCategory(Intent.CATEGORY_DEFAULT);
                            appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appintent.setComponent(new ComponentName(pkgName, clsName));//显示限定Selector模式下的intent为当前app组件
                            appintent.setClassName(pkgName, clsName);//显示限定当前intent的resolver为指定组件
                            appintent.setPackage(pkgName);//隐式设置当前intent的resolver为指定包
                            manualzieIntents.add(appintent);
                        }

                    }
                    //创建去除我们自己的Chooser
                    Intent chooserIntent = Intent.createChooser(intent, "By DriveHQ.com");
                    if (chooserIntent == null) {
                        return;
                    }
                    // On API 29+ the chooser hides this app's own handlers through
                    // EXTRA_EXCLUDE_COMPONENTS. Below 29 the chooser is rebuilt from the first
                    // explicit intent, with the rest added as initial intents, so only other apps
                    // are listed. If every handler is this app's, the unfiltered chooser is shown.
                    if ((Build.VERSION.SDK_INT >= 29)&&(manualzieComponentNames.size() != 0)) {
                        chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, manualzieComponentNames.toArray(new ComponentName[]{}));
                    } else if ((Build.VERSION.SDK_INT < 29)&&(manualzieIntents.size() != 0)) {
                        chooserIntent = Intent.createChooser(manualzieIntents.remove(0), "By DriveHQ.com");
                        if (chooserIntent == null) {
                            return;
                        }
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, manualzieIntents.toArray(new Parcelable[]{}));
                    }

                    // A target that disappears between query and launch is only logged.
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sharing a URL requires a network connection; otherwise it shows a toast and stops. The
     * progress bar is removed before the chooser opens.
     */
    protected void ShareURL(String theurl) {

        if (!NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }

        DestroyProgressBar();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (Build.VERSION.SDK_INT >= 29) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, theurl);
            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);//遍历隐式意图能过处理此Intent的程序
        if (!appList.isEmpty()) {
            List<ComponentName> manualzieComponentNames = new ArrayList<>();
            List<Intent> manualzieIntents = new ArrayList<>();
            for (ResolveInfo resolveInfo : appList) {
                String pkgName = resolveInfo.activityInfo.packageName;
                String clsName = resolveInfo.activityInfo.name;
                boolean isOurapp= isOurAPP(pkgName,clsName);
                if (isOurapp) {
                    manualzieComponentNames.add(new ComponentName(pkgName, clsName));
                } else {
                    Intent appintent = new Intent(Intent.ACTION_SEND);
                    if(Build.VERSION.SDK_INT >= 24) {
                        appintent.setType("text/plain");
                        appintent.putExtra(Intent.EXTRA_TEXT, theurl);
                        appintent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        appintent.setType("text/plain");
                        appintent.putExtra(Intent.EXTRA_TEXT, theurl);
                    }
                    // The subject is set only on per-app intents, which are used below API 29.
                    appintent.putExtra(Intent.EXTRA_SUBJECT,"The Files' Public URLs");

                    appintent.addCategory(Intent.CATEGORY_DEFAULT);
                    appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appintent.setComponent(new ComponentName(pkgName, clsName));//显示限定Selector模式下的intent为当前app组件
                    appintent.setClassName(pkgName, clsName);//显示限定当前intent的resolver为指定组件
                    appintent.setPackage(pkgName);//隐式设置当前intent的resolver为指定包
                    manualzieIntents.add(appintent);
                }
            }
            //创建去除我们自己的Chooser
            Intent chooserIntent = Intent.createChooser(intent, "By DriveHQ.com");
            if (chooserIntent == null) {
                return;
            }
            if ((Build.VERSION.SDK_INT >= 29)&&(manualzieComponentNames.size() != 0)) {
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, manualzieComponentNames.toArray(new ComponentName[]{}));
            } else if ((Build.VERSION.SDK_INT < 29)&&(manualzieIntents.size() != 0)) {
                chooserIntent = Intent.createChooser(manualzieIntents.remove(0), "By DriveHQ.com");
                if (chooserIntent == null) {
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, manualzieIntents.toArray(new Parcelable[]{}));
            }

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }


    }

    public void openByThirdApp(String fileName,String filePathname,String type2){
        String type = type2;
        if(type==null||"".equalsIgnoreCase(type)){
            type="*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filePathname);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri_jpg = FileManagerProvider.getUriForFile(filePathname);
            intent.setFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri_jpg);
            intent.setDataAndType(uri_jpg, type);
            if (type.equalsIgnoreCase("audio/*")) {
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);//遍历隐式意图能过处理此 Intent的程序
        if (!appList.isEmpty()) {
            List<ComponentName> manualzieComponentNames = new ArrayList<>();
            List<Intent> manualzieIntents = new ArrayList<>();
            for (ResolveInfo resolveInfo : appList) {
                String pkgName = resolveInfo.activityInfo.packageName;
                String clsName = resolveInfo.activityInfo.name;
                boolean isOurapp= isOurAPP(pkgName,clsName);
                if (isOurapp) {
                    manualzieComponentNames.add(new ComponentName(pkgName, clsName));
                } else {
                    Intent appintent = new Intent(Intent.ACTION_VIEW);
                    appintent.addCategory(Intent.CATEGORY_DEFAULT);
                    appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(Build.VERSION.SDK_INT >= 24) {
                        Uri uri_jpg = FileManagerProvider.getUriForFile(filePathname);
                        appintent.setFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        appintent.putExtra(Intent.EXTRA_STREAM, uri_jpg);
                        appintent.setDataAndType(uri_jpg, type);
                        if (type.equalsIgnoreCase("audio/*")) {
                            appintent.putExtra("oneshot", 0);
                            appintent.putExtra("configchange", 0);
                        }
                    } else {
                        appintent.setDataAndType(Uri.fromFile(file), type);
                    }
                    appintent.setComponent(new ComponentName(pkgName, clsName));//显示限定Selector模式下的intent为当前app组件
                    manualzieIntents.add(appintent);
                }
            }

            //创建Chooser
            Intent chooserIntent = Intent.createChooser(intent, "Open "+fileName+" with");
            if (chooserIntent == null) {
                return;
            }
            if ((Build.VERSION.SDK_INT >= 29)&&(manualzieComponentNames.size() != 0)) {
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, manualzieComponentNames.toArray(new ComponentName[]{}));
            } else if ((Build.VERSION.SDK_INT < 29)&&(manualzieIntents.size() != 0)) {
                chooserIntent = Intent.createChooser(manualzieIntents.remove(0), "Open "+fileName+" with");
                if (chooserIntent == null) {
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, manualzieIntents.toArray(new Parcelable[]{}));
            }

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }
}

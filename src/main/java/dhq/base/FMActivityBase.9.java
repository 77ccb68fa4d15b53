package dhq.base;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.example.filemanagermobileui.R;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.CommonParams;
import dhq.common.data.FileInfoRecord;
import dhq.common.data.ObjItem;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.base.FileManagerProvider;
import dhq.data.Commonparams;
import dhq.utils.WebViewLinks;
import dhq.worker.RatingCheckWorker;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses must supply toBindBackupService and toShowThumbnail. The class also acts as the
 * rating dialog's callback through showMsgToUser.
 */
public abstract class FMActivityBase extends ActivityBase implements
        RatingDialogFragment.DialogFragmentRateCallbackWithActions {
    /**
     * Set inside the check thread and cleared when that thread finishes, so repeated runBackUpTask
     * calls do not start a second check while one is running.
     */
    private boolean InRunBackUpTask;
    protected boolean needToBackUp;

    protected void ShareOtherTypeFiles_localAlbum(ObjItem[] files) {
        if (files == null || files.length == 0)
            return;

        ArrayList<Uri> imageUris;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUris = new ArrayList<>();
            for (ObjItem file : files) {
                Uri contentUri = FileManagerProvider.getUriForFile(file.ObjPath);
                imageUris.add(contentUri);
            }
        } else {
            imageUris = new ArrayList<>();
            for (ObjItem file : files) {
                Uri sourceUri = Uri.fromFile(new File(file.ObjPath));
                imageUris.add(sourceUri);
            }
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);//同时分享多个文件
        shareIntent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            // Without these grant flags the receiving app could not open the content URIs.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        }

        // If no activity can handle the share, the method ends silently.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            List<Intent> targetIntents = new ArrayList<>();
            List<ComponentName> excludedComponentNames = new ArrayList<>();
            for (ResolveInfo resInfo : resInfos) {

                ActivityInfo info = resInfo.activityInfo;
                // Share targets belonging to this app are left out so the share does not come back
                // into the app itself.
                if (isOurAPP(info.packageName, info.name)) {
                    excludedComponentNames.add(new ComponentName(info.packageName, info.name));
                } else {
                    Intent targeted = new Intent();
                    targeted.setAction(Intent.ACTION_SEND_MULTIPLE);//同时分享多个文件

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        targeted.setType("image/*");
                        targeted.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        targeted.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    } else {
                        targeted.setType("image/*");
                        targeted.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    }
                    targeted.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targeted.setClassName(info.packageName, info.name); // 设置包名
                    targetIntents.add(targeted);
                }
            }
            Intent chooserIntent = Intent.createChooser(shareIntent, "By files.example");
            if (chooserIntent == null) {
                return;
            }
            // On Q and later the chooser honours EXTRA_EXCLUDE_COMPONENTS, so this app's own
            // targets are hidden directly. Below Q, the chooser is rebuilt from per-app intents
            // instead: the first becomes the main intent and the rest go into
            // EXTRA_INITIAL_INTENTS. With 4 other apps, that is 1 main plus 3 initial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && excludedComponentNames.size() != 0) {
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponentNames.toArray(new ComponentName[]{}));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && targetIntents.size() != 0) {
                chooserIntent = Intent.createChooser(targetIntents.remove(0), "By files.example");
                if (chooserIntent == null) {
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
            }

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void gotoUpgrade() {
        if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()) {
            Intent versionpriceActivity = GetDestActiIntent("Upgrade");//指定activity的类名
            startActivity(versionpriceActivity);
        } else {
            PopupLogonAlarm();
        }
    }

    @Override
    public void showMsgToUser(float avgRating, String hasShowedStr, boolean goInnerRate) {
        SharedPreferences sp = ApplicationBase.getInstance().getSharedPreferences(CommonParams.DHQ_SP_NAME, MODE_PRIVATE);
        sp.edit().putBoolean("ShowRatingUI", false).commit();//不再显示
        sp.edit().putString(Commonparams.RatingHasShowedStr, hasShowedStr).commit();
        if (avgRating >= 3) {
            final android.app.AlertDialog ad = new android.app.AlertDialog.Builder(this).create();
            ad.setTitle("Thank you for your feedback!");
            LocalResource resource = LocalResource.getInstance();
            String showMsg = resource.GetString("rateBack_Up3");
            ad.setMessage(showMsg);

            ad.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Rate on Google Play", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PackageUtil.openGooglePlayReview(FMActivityBase.this, "com.example.filemanager", goInnerRate);
                }
            });

            ad.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Tutorial Video", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(GetDestActiIntent("WatchTutorialByWebview"));
                }
            });

            ad.show();
        } else {
            final android.app.AlertDialog ad = new android.app.AlertDialog.Builder(this).create();
            ad.setTitle("Thank you for your feedback!");
            LocalResource resource = LocalResource.getInstance();
            String showMsg = resource.GetString("rateBack_Under3");
            ad.setMessage(showMsg);

            {
                ad.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            ad.show();
        }
    }

    /**
     * Returns early if a fragment with this tag is already added, so only one rating dialog exists
     * at a time. The tag must stay equal to the one passed to show.
     */
    public void showRatingUI(boolean goInnerRate) {
        //单例的新必需版本
        DialogFragment alreadyDialog = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
        if (alreadyDialog != null && alreadyDialog.isAdded())
            return;

        SharedPreferences sp = ApplicationBase.getInstance().getSharedPreferences(CommonParams.DHQ_SP_NAME, MODE_PRIVATE);
        String hasShowedStr = sp.getString(Commonparams.RatingHasShowedStr, "");
        RatingDialogFragment rateDil = new RatingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appName", "Example File Manager");
        bundle.putString("mTaskTag", "RatingTask_FM");
        bundle.putString("hasShowedStr", hasShowedStr);
        bundle.putBoolean("goInnerRate", goInnerRate);
        rateDil.setArguments(bundle);//传参

        // show can throw once the activity state has been saved. The exception is only logged, and
        // the dialog is then simply not shown.
        try {
            rateDil.show(getSupportFragmentManager(), "RatingDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preferences are read off the main thread. The flag is reset to false before the dialog is
     * posted, so each true value shows the rating UI at most once.
     */
    protected void checkToShowRatingUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = ApplicationBase.getInstance().getSharedPreferences(CommonParams.DHQ_SP_NAME, MODE_PRIVATE);
                boolean lastCheckValue = sp.getBoolean("RatingLastCheckValue", false);
                if (lastCheckValue) {
                    sp.edit().putBoolean("RatingLastCheckValue", false).commit();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRatingUI(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Because the work is unique and uses the KEEP policy, calling this on every launch leaves an
     * existing schedule untouched instead of restarting it. The job runs every 8 hours, first
     * after 60000 ms (1 minute), and only while a network is connected. Its name matches the
     * "mTaskTag" value passed to the rating dialog.
     */
    protected void addCheckRatingWorkManager() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        final String mTaskTag = "RatingTask_FM";
        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(RatingCheckWorker.class, 8, TimeUnit.HOURS)
                        .addTag(mTaskTag)
                        .setInitialDelay(60000, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(mTaskTag, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);//避免重复添加
    }

    /**
     * The mask callback gets state 0 only when checkNetwork returns normally. Exceptions are only
     * logged.
     */
    public void checkNetWorkSelf() {
        try {
            NetworkManager.checkNetwork();
            if (ApplicationBase.maskCall != null)
                ApplicationBase.maskCall.stateChange(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the in-app WebViewLinks screen with the same URL when starting the given
     * intent throws anything at all.
     */
    public void openLinksByOutBrowser(Intent intent, String outerURL) {
        try {
            startActivity(intent);
        } catch (Throwable u) {
            Intent newMPAdForLocal = new Intent().setClass(this, WebViewLinks.class);
            newMPAdForLocal.putExtra("LinksURL", outerURL);
            startActivity(newMPAdForLocal);
        }
    }

    /**
     * Runs only when the "backupFeatureOnOrOff" setting equals "on", case-insensitively. An empty
     * value or any other value does nothing. The check thread starts only if no check is in
     * progress and the backup service is not already running.
     */
    protected void runBackUpTask(boolean bindBackupService) {
        //已经开始运行备份,或者备份服务正在运行,看下是否需要重新绑定备份服务?
        String backupOnOrOFf = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
        if (!"".equalsIgnoreCase(backupOnOrOFf)) {
            if (backupOnOrOFf.equalsIgnoreCase("on")) {        //check 是否需要重新绑定备份服务
                if (!InRunBackUpTask) {        //本次启动,备份检查和备份服务开启尚未执行
                    if (!PackageUtil.serviceIsRunningOfAppSelf(Commonparams.backupServicePath)) {
                        new Thread(new Runnable() {      //备份检测&启动的线程
                            @Override
                            public void run() {
                                InRunBackUpTask = true;
                                Cursor hasNotUploadedItems;
                                BackupDBOperate db4Backup = new BackupDBOperate(FMActivityBase.this);
                                hasNotUploadedItems = db4Backup.GetItemsNotUpload();
                                // A non-null cursor is treated as "items still to upload". It is
                                // closed right away because it is used only as a signal.
                                if (hasNotUploadedItems != null) {        //有待上传的备份内容,开启备份服务
                                    hasNotUploadedItems.close();
                                } else if (!checkNeedToBackup()) {
                                    //no items in DB need to upload, and no local changes: 直接返回
                                    //需要刊显备份类型
                                    toShowThumbnail();
                                    InRunBackUpTask = false;
                                    return;
                                }

                                //启动备份服务
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlarmServiceManager.startBackup(mContext);

                                        // Polls up to 10 times, 1200 ms apart, which is about 12 s
                                        // in all. It binds with flag 64 as soon as the service is
                                        // seen running. If the service never appears, no bind
                                        // happens.
                                        int tryTimes = 10;
                                        while (tryTimes > 0) {
                                            try {
                                                Thread.sleep(1200);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (PackageUtil.serviceIsRunningOfAppSelf(Commonparams.backupServicePath)) {
                                                toBindBackupService(64);
                                                break;
                                            }
                                            tryTimes--;
                                        }
                                    }
                                }).start();

                                // This resets the flag without waiting for the start-and-poll
                                // thread above, which keeps running on its own.
                                InRunBackUpTask = false;
                            }
                        }).start();
                    }
                }

                //更新备份缩略图提示,提供刷新功能,若用户在外地设置了备份内容,重新刊显在这可以更新缩略图提示!
                //再次bind,配合该部分
                if (bindBackupService) {    //check 备份缩略图提示是否显示完整
                    if (PackageUtil.serviceIsRunningOfAppSelf(Commonparams.backupServicePath)) {
                        toBindBackupService(1);
                    }
                }
            }
        }
    }

    /**
     * Returns true, and stores it in needToBackUp, when there is no newest backed-up item, no
     * backup task records, no usable folder paths, or when any exception occurs. Otherwise it
     * depends on the folder scan against the newest item's modify time.
     */
    private boolean checkNeedToBackup() {
        try {
            BackupDBOperate db = new BackupDBOperate(mContext);
            //取出最新的纪录
            FileInfoRecord newBackupedItem = db.GetNewestBackupedItem();
            if (newBackupedItem != null) {
                Date lastBackupDate = StringUtil.UTCToLocalDate(newBackupedItem.fileModifyTime);
                String timeStr = "" + lastBackupDate.getTime();
                if ("".equalsIgnoreCase(timeStr))
                    needToBackUp = true;
                else {        //检测本地文件是否有变化
                    Cursor allBackupTaskRecord = db.loadAllBackupTaskRecord();
                    if (allBackupTaskRecord == null || allBackupTaskRecord.getCount() < 1) {
                        if (allBackupTaskRecord != null)
                            allBackupTaskRecord.close();
                        db.close();
                        needToBackUp = true;
                    } else {
                        // Folder paths are joined with "_###_###_" and split again below, so a
                        // path that itself contains that sequence would be cut in two. Example:
                        // "/a" and "/b" become "/a_###_###_/b" and split back to ["/a", "/b"].
                        StringBuilder allLocalFolderBuffer = new StringBuilder();

                        allBackupTaskRecord.moveToFirst();
                        while (!allBackupTaskRecord.isAfterLast()) {
                            SyncTaskRecord syncTaskRecord = db.CursorToBackupTaskRecord(allBackupTaskRecord);
                            if (syncTaskRecord != null) {
                                if (syncTaskRecord.localFolderPath != null && !"".equalsIgnoreCase(syncTaskRecord.localFolderPath)) {
                                    allLocalFolderBuffer.append(syncTaskRecord.localFolderPath);
                                    // The separator is skipped only after the cursor's last row.
                                    // If the last row has an empty path, a trailing separator
                                    // stays, and String.split drops the trailing empty piece.
                                    if (!allBackupTaskRecord.isLast())
                                        allLocalFolderBuffer.append("_###_###_");
                                }
                            }
                            allBackupTaskRecord.moveToNext();
                        }
                        allBackupTaskRecord.close();
                        db.close();

                        String allLocalFolderBufferStr = allLocalFolderBuffer.toString().trim();
                        if (allLocalFolderBufferStr.equalsIgnoreCase("")) {
                            //忽略检测
                            needToBackUp = true;
                        } else {
                            String[] localFolders = allLocalFolderBufferStr.split("_###_###_");
                            if (localFolders.length == 0)
                                needToBackUp = true;
                            else {
                                for (String folderPath : localFolders) {
                                    if (folderPath == null || folderPath.equalsIgnoreCase("")) {
                                        //忽略检测
                                        needToBackUp = true;
                                    } else {
                                        needToBackUp = false;
                                        File folderPathF = new File(folderPath);
                                        if (!folderPathF.exists() || folderPathF.length() == 0) {
                                            needToBackUp = true;
                                        } else {
                                            if (ContainsNewFile(folderPathF, lastBackupDate.getTime())) {
                                                needToBackUp = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else
                needToBackUp = true;
        } catch (Exception e) {
            needToBackUp = true;
            e.printStackTrace();
        }
        return needToBackUp;
    }

    /**
     * Recursive check for a media file modified after lastBackupTime. Hidden entries and names
     * starting with "." are skipped. It descends only into directories whose own lastModified is
     * newer than lastBackupTime. It returns false when listFiles gives null, for example when the
     * path is unreadable or not a directory.
     */
    private boolean ContainsNewFile(File folderPathF, long lastBackupTime) {
        File[] newFiles = folderPathF.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                //!isHidden判断条件无法在带点的隐藏目录下取出任何文件,该条件并不妥当,需要判断文件名!
                return (StringUtil.isMedia(file.getName()) || file.isDirectory()) && file.lastModified() > lastBackupTime && !file.isHidden() && !file.getName().startsWith(".");
            }
        });
        if (newFiles != null) {
            if (newFiles.length >= 1) {
                List<File> directories = null;
                for (File td : newFiles) {
                    // Any qualifying file ends the search at once. Directories are only collected
                    // and checked after all direct entries.
                    if (td.isFile())
                        return true;
                    else {
                        if (directories == null)
                            directories = new ArrayList<>();
                        directories.add(td);
                    }
                }

                if (directories.size() > 0) {
                    for (File td : directories) {
                        if (ContainsNewFile(td, lastBackupTime))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isContainNewFile(File folderPathF, long lastBackupTime) {
        File[] newFiles = folderPathF.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (StringUtil.isMedia(file.getName()) || file.isDirectory()) && file.lastModified() > lastBackupTime;
            }
        });
        if (newFiles != null && newFiles.length > 0)
            return true;
        else {
            File[] newDirs = folderPathF.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            if (newDirs != null && newDirs.length > 0) {
                boolean hasContent = false;
                for (File td : newDirs) {
                    hasContent = isContainNewFile(td, lastBackupTime);
                    if (hasContent)
                        break;
                }
                return hasContent;
            } else
                return false;
        }
    }

    public abstract void toBindBackupService(int flag);

    public abstract void toShowThumbnail();

    /**
     * The bottom-aligned spinner cannot be cancelled by the user.
     */
    public void showRotatingProgressBar() {
        ProgressDialog mDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        mDialog.setMessage("");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setIndeterminate(true);//禁用掉中间一直无动画的图片
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;//默认在中间显示
            window.setAttributes(attributes);
        }

        mDialog.show();
    }

    /**
     * Returns 0 on any failure, so 0 can also mean the count could not be read.
     */
    public int checkIfTransferIssues() {
        try {
            TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
            return transferTaskDBOperate.getErrorNotEmptyNum();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Assumes child 1 of rv is a LinearLayout whose child 4 is the "more" button. Changing the
     * toolbar layout order breaks this lookup.
     */
    public void showMoreViewFileActions(LinearLayout rv) {
        if (rv == null)
            return;

        int viewPopSelectOptionsID = LocalResource.getInstance().GetLayoutID("actionsselection");
        LinearLayout rv1 = (LinearLayout) rv.getChildAt(1);

        View ivMore = rv1.getChildAt(4);//Toolbar 距离两边都有一定距离,不能精确的获取点击位置,统一弹出在右侧按键的上方

        View publish_shareView = LayoutInflater.from(getBaseContext()).inflate(viewPopSelectOptionsID, null, false);
        PopupWindow publish_share_pop = new PopupWindow(publish_shareView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        //计算视图大小
        publish_shareView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = publish_shareView.getMeasuredHeight();  //获取测量后的高度
        int popupWidth = publish_shareView.getMeasuredWidth();    //获取测量后的宽度

        publish_share_pop.setContentView(publish_shareView);
        publish_share_pop.setBackgroundDrawable(getResources().getDrawable(LocalResource.getInstance().GetDrawableID("arrowshadow2"), getTheme()));
        publish_share_pop.setFocusable(true);//设置点击其它区域非可点击区时，popwindow自动消失
        publish_share_pop.setOutsideTouchable(true);
        publish_share_pop.update();
        publish_share_pop.setAnimationStyle(LocalResource.getInstance().GetStyleID("popwindow_anim_style"));

        int[] location = new int[2];
        ivMore.getLocationOnScreen(location);

        int ivWidth = ivMore.getWidth();
        int ivHeight = ivMore.getHeight();

        //向上移动到控件顶端显示,向左移动,确保显示完整
        publish_share_pop.showAtLocation(ivMore, Gravity.NO_GRAVITY,
                location[0] - popupWidth + ivWidth / 2,
                location[1] - popupHeight - ivHeight / 2);

        //刷新当前页
        publish_shareView.findViewById(LocalResource.getInstance().GetIDID("refreshNowPos")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu action dismisses the popup first and then runs its hook.
                publish_share_pop.dismiss();

                refreshCurrentPage();
            }
        });

        //设为背景
        publish_shareView.findViewById(LocalResource.getInstance().GetIDID("setAsPaper")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish_share_pop.dismiss();

                setAsHomePaper();
            }
        });

        //设锁屏
        publish_shareView.findViewById(LocalResource.getInstance().GetIDID("setAsLock")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish_share_pop.dismiss();

                setAsScreenPaper();
            }
        });
    }

    /**
     * Empty hooks called from the popup menu. Subclasses override the ones they support; otherwise
     * the menu item only closes the popup.
     */
    protected void setAsScreenPaper() {
    }

    protected void setAsHomePaper() {
    }

    protected void refreshCurrentPage() {
    }
}

/*
 * Exercises photo backup from login to upload, plus its event log, the network rules, the
 * sync-task setup and the alarms. backupSettings logs a new user in and clicks Back up on the
 * first-login popup. save registers a binder for BackupService, presses Save, then plays Android's
 * part by creating the service, listing it as running and waiting for the Backup tab to bind it.
 * The tests then run the service through runService or onHandleIntent, or run BackupWorker under
 * its own WorkManager, and check files under the device folder on the user's StandIn drive.
 * dropService clears static state and destroys the service after each test.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dhq.base.AlarmServiceManager;
import dhq.base.FMActivityBase;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.SyncDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.ui.CustomDialog;
import dhq.common.util.LocalResource;
import dhq.data.Commonparams;
import testsupport.App;
import testsupport.StandIn;

/**
 * Jobs 58-63 and 75: the Backup tab sets up the photo backup, whose service and worker upload to the stand-in; its
 * event log, the network rules, the sync task as far as its code goes, and the alarms that start backup and transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private Application app;
    private File sd;
    /**
     * The cloud folder for this device is My Mobile Devices plus the build's model name, joined
     * with a forward slash for Path.resolve.
     */
    private final String device = "My Mobile Devices/" + android.os.Build.MODEL;
    private String user;
    private FileFolderList list;
    /**
     * Set by save; it stays null in tests that never call save, which dropService checks before
     * destroying it.
     */
    private ServiceController<BackupService> service;

    @Before
    public void allFilesAccess() {
        app = RuntimeEnvironment.getApplication();
        sd = Environment.getExternalStorageDirectory();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @After
    public void dropService() {
        // Static state would otherwise carry into the next test: the binder, the create-task flag
        // and the built service.
        AppBase.backup_binder = null;
        Commonparams.fromCreateNewTask = false;
        if (service != null) service.destroy();
        App.settle();
    }

    private ConnectivityManager net() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void network(int type) {
        // Makes the given type the active, connected network; the tests use TYPE_WIFI to pass the
        // Wi-Fi-only rule and TYPE_MOBILE to fail it.
        shadowOf(net()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private Path cloud(String path) {
        // Maps a path under the device folder onto the user's drive; for example,
        // cloud("DCIM/b.jpg") is the drive's My Mobile Devices/<model>/DCIM/b.jpg.
        return StandIn.drive(user).resolve(device + "/" + path);
    }

    /** Logs in and answers the first-login popup with "Back up"; returns the backup settings dialog it opens. */
    private AlertDialog backupSettings() {
        user = StandIn.newUser();
        list = App.loginAs(user);
        Dialog popup = null;
        // Keeps the last showing CustomDialog among all those shown and treats it as the
        // first-login popup; the button-text assertion checks this.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomDialog && d.isShowing()) popup = d;
        }
        assertEquals("Back up", ((TextView) popup.findViewById(R.id.btnCreate)).getText().toString());
        popup.findViewById(R.id.btnCreate).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses Save; the backup service it starts is created, seen running and bound, as Android would. */
    private void save(AlertDialog settings) {
        Intent bind = FMActivityBase.GetDestActiIntent("BackupService");
        service = Robolectric.buildService(BackupService.class, bind);
        // The binder comes from the built but not yet created service and is registered for this
        // Intent, so a bindService call with it gets this binder back.
        IBinder binder = service.get().onBind(bind);
        ComponentName name = new ComponentName(app, BackupService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // Each poll takes one started-service Intent, so the first service started after Save must
        // be BackupService.
        App.idleUntil("Save starts the backup service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(name, started[0].getComponent());
        // Android would create the service and report it running; both steps are done by hand
        // here, and the worker test later empties this running list.
        service.create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Done once the app's static backup_binder is the very binder registered above.
        App.idleUntil("the Backup tab binds the service", () -> AppBase.backup_binder == binder);
    }

    /** Sets up the default backup folders through the first-login popup. */
    private void setUpDefaultBackup() {
        save(backupSettings());
    }

    /** Runs the service's command as Android does and waits until the run has stopped the service. */
    private void runService() {
        // startId 1 with no flags; the wait ends when the service has stopped itself.
        service.startCommand(0, 1);
        App.idleUntil("the backup run ended", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void firstLoginPopupSetsUpTheBackupFolders() throws Exception {
        new File(sd, "DCIM").mkdirs();
        new File(sd, "Music").mkdirs();
        AlertDialog settings = backupSettings();
        ListView rows = settings.findViewById(R.id.localdirlist);
        // Rows are matched by their full text, sd plus the folder name; DCIM and Pictures are the
        // defaults, and Pictures did not exist before the dialog opened.
        assertTrue(row(rows, sd + "/DCIM") >= 0 && row(rows, sd + "/Pictures") >= 0);
        assertTrue("a missing default folder is made", new File(sd, "Pictures").isDirectory());

        // add Music through the folder picker (request 7)
        settings.findViewById(R.id.addNewDirectory_manageBackup).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(7, pick.requestCode);
        Folder_Select_Backup picker = App.open(pick.intent);
        pickFolder("Internal Storage", "Music");
        // Runs the main looper so the picker's result is set before it is read and passed back by
        // hand.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The picker's result adds Music as a new row of the same open settings dialog.
        assertTrue(row(rows, sd + "/Music") >= 0);

        // remove Pictures, switch Wi-Fi only off (confirmed in a dialog)
        rows.getAdapter().getView(row(rows, sd + "/Pictures"), null, rows).findViewById(R.id.backupItemDelete).performClick();
        assertEquals(-1, row(rows, sd + "/Pictures"));
        settings.findViewById(R.id.onlywifiStatu_manageBackup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        save(settings);

        List<String> tasks = new ArrayList<>();
        BackupDBOperate db = new BackupDBOperate(app);
        Cursor c = db.loadAllBackupTaskRecord();
        while (c.moveToNext()) tasks.add(db.CursorToBackupTaskRecord(c).cloudFolderPath);
        c.close();
        Collections.sort(tasks);
        // Cloud folder paths use backslashes and begin with one, e.g. \My Mobile
        // Devices\<model>\DCIM; sorting the list makes the order of stored rows irrelevant.
        String root = "\\" + device.replace('/', '\\');
        assertEquals(Arrays.asList(root + "\\DCIM", root + "\\Music"), tasks);
        assertEquals("off", SystemSettings.GetValueByKey("backuponlywifi"));
        App.idleUntil("the folders are made on the server", () -> Files.isDirectory(cloud("DCIM")) && Files.isDirectory(cloud("Music")));
        // The tab's summary counts the two stored folders and shows On for the feature.
        assertTrue(App.visibleTexts(list).contains("2 backup folders"));
        assertTrue(App.visibleTexts(list).contains("On"));

        // the switch turns the backup off
        list.findViewById(R.id.backupFeatureOnOrOff).performClick();
        // The switch's value is stored without a user ID, unlike backuponlywifi.
        assertEquals("off", SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff"));
        assertTrue(App.visibleTexts(list).contains("Automatic backup is stopped."));
    }

    /** The position of the list's row whose texts include text (rows as its adapter makes them), or -1. */
    private static int row(ListView rows, String text) {
        // Builds each row's view fresh from the adapter, so rows off screen are found too; the
        // first match wins.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (App.visibleTexts(rows.getAdapter().getView(i, null, rows)).contains(text)) return i;
        }
        return -1;
    }

    /** In the folder picker's dialog (the latest), opens each folder of the path in turn and confirms. */
    private static void pickFolder(String... path) {
        AlertDialog pickDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = pickDialog.findViewById(R.id.list);
        // Each click opens the folder named in the current listing, so the path must be given from
        // the top, e.g. Internal Storage, then Music.
        for (String folder : path) folders.performItemClick(null, row(folders, folder), 0);
        pickDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void backupServiceUploadsNewPhotosOnce() throws Exception {
        write(new File(sd, "DCIM/Camera/a.jpg"), "new photo");
        write(new File(sd, "DCIM/b.jpg"), "old photo");
        setUpDefaultBackup();
        // The drive already holds b.jpg with different bytes and a leftover .part file; after the
        // run the first must be unchanged and the second gone.
        write(cloud("DCIM/b.jpg").toFile(), "server b!");
        write(cloud("DCIM/c.jpg.part").toFile(), "partial");
        network(ConnectivityManager.TYPE_WIFI);

        runService();

        // the Camera folder, missing on the server, is made; b.jpg, already there, is not sent again
        assertEquals("new photo", new String(Files.readAllBytes(cloud("DCIM/Camera/a.jpg")), StandardCharsets.UTF_8));
        assertEquals("server b!", new String(Files.readAllBytes(cloud("DCIM/b.jpg")), StandardCharsets.UTF_8));
        assertFalse(Files.exists(cloud("DCIM/c.jpg.part")));
        // 9 B is the length of "new photo", the only file sent.
        App.idleUntil("the Backup tab shows the run", () -> App.visibleTexts(list).contains("Backed up 1 photo, total: 9 B."));
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        App.idleUntil("the finished notice", () -> shadowOf(notes).getNotification(1189) != null);
        assertEquals("Finished backing up 1 photo.", shadowOf(notes).getNotification(1189).extras.getString("android.title"));
    }

    @Test
    public void backupRunsOnlyLoggedOnOnWifiWithBattery() throws Exception {
        write(new File(sd, "DCIM/g.jpg"), "gated");
        setUpDefaultBackup();
        // onHandleIntent is called directly on the service object, so each condition is tried
        // without startCommand or the service stopping.
        BackupService backup = service.get();
        // mobile data (Robolectric's default network) with Wi-Fi only on: nothing is sent
        backup.onHandleIntent(null);
        // no network: the user is told
        shadowOf(net()).setActiveNetworkInfo(null);
        backup.onHandleIntent(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalResource.getInstance().GetString("API_Descr_NetworkError"), ShadowToast.getTextOfLatestToast());
        // on Wi-Fi, but the battery is at 5 % and not charging
        network(ConnectivityManager.TYPE_WIFI);
        battery(5);
        backup.onHandleIntent(null);
        // charged again, but logged off
        battery(80);
        new SystemSettings(app).UpdateKey("ISLOGIN", "0", 0L);
        backup.onHandleIntent(null);
        // None of the four runs above sent g.jpg; only the run after ISLOGIN is set back to "1"
        // does.
        assertFalse(Files.exists(cloud("DCIM/g.jpg")));

        new SystemSettings(app).UpdateKey("ISLOGIN", "1", 0L);
        backup.onHandleIntent(null);
        assertTrue(Files.exists(cloud("DCIM/g.jpg")));
    }

    private void battery(int percent) {
        // A sticky ACTION_BATTERY_CHANGED stays readable by later registerReceiver calls with a
        // null receiver; the looper is idled so registered receivers see it before the next step.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupWorkerUploadsWhileTheServiceIsNotRunning() throws Exception {
        write(new File(sd, "DCIM/w.jpg"), "worker photo");
        setUpDefaultBackup();
        network(ConnectivityManager.TYPE_WIFI);
        // WorkManager keeps its first instance for the whole test run: give this test's app its own,
        // in the app's process (named as Android names it; Robolectric leaves the name unset)
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration config = ((Configuration.Provider) app).getWorkManagerConfiguration();
        // Replaces WorkManager's static instance with one bound to this app and its configuration;
        // the finally block resets the delegate so later tests don't inherit it.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        try {
            runWorker();
            assertFalse("the worker gives way to the running service", Files.exists(cloud("DCIM/w.jpg")));
            // With the service no longer listed as running, the worker's second run does the
            // upload.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
            runWorker();
            assertEquals("worker photo", new String(Files.readAllBytes(cloud("DCIM/w.jpg")), StandardCharsets.UTF_8));
            NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("Finished backing up 1 picture.", shadowOf(notes).getNotification(1189).extras.getString("android.text"));
        } finally {
            WorkManagerImpl.setDelegate(null);
        }
    }

    private void runWorker() {
        OneTimeWorkRequest work = OneTimeWorkRequest.from(BackupWorker.class);
        WorkManager.getInstance(app).enqueue(work);
        // A fresh one-time request on each call; the wait blocks on the WorkInfo future and
        // rethrows its checked exceptions unchecked inside the lambda.
        App.idleUntil("the backup worker ran", () -> {
            try {
                return WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void eventLogListsTheRunAndClears() throws Exception {
        write(new File(sd, "DCIM/e.jpg"), "event photo");
        setUpDefaultBackup();
        network(ConnectivityManager.TYPE_WIFI);
        runService();

        list.findViewById(R.id.view_backup_events).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog events = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("EventLogsDialogFragment")).getDialog();
        ListView rows = events.findViewById(R.id.favoriteitemlist);
        // 11 B is the length of "event photo"; the header counts the listed events.
        App.idleUntil("the run is listed", () -> App.visibleTexts(events.getWindow().getDecorView()).contains("1 event")
                && row(rows, "Backed up 1 photo, total size: 11 B.") >= 0);
        events.findViewById(R.id.clearStrView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil("the log is cleared", () -> App.visibleTexts(events.getWindow().getDecorView()).contains("0 event"));
    }

    @Test
    public void mobileDataStopsTheBackupWhenWifiOnly() throws Exception {
        setUpDefaultBackup();
        network(ConnectivityManager.TYPE_WIFI);
        runService();
        // Finds the app's NetWorkCallBackInternetState among the registered callbacks and calls it
        // directly, first with cellular and then with Wi-Fi capabilities.
        ConnectivityManager.NetworkCallback callback = null;
        for (ConnectivityManager.NetworkCallback c : shadowOf(net()).getNetworkCallbacks()) {
            if (c instanceof NetWorkCallBackInternetState) callback = c;
        }
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities(NetworkCapabilities.TRANSPORT_CELLULAR));
        // Cellular gives InternetState "01" and sets the service's mInNetError; Wi-Fi gives "10".
        assertEquals("01", AppBase.getInstance().InternetState);
        assertTrue(service.get().mInNetError);
        TextView mobile = list.findViewById(R.id.showmobiedatastate_FFlist);
        App.idleUntil("the list shows it waits for Wi-Fi", () -> mobile.getVisibility() == View.VISIBLE
                && mobile.getText().toString().equals(list.getString(R.string.icon_wait_wifi)));
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities(NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals("10", AppBase.getInstance().InternetState);

        // below API 26 the connectivity broadcast does the same
        network(ConnectivityManager.TYPE_MOBILE);
        // Mobile is active and Wi-Fi disconnected; the broadcast receiver must reach the same "01"
        // as the callback did.
        shadowOf(net()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        new BroadCastInternetState().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("01", AppBase.getInstance().InternetState);
    }

    private static NetworkCapabilities capabilities(int transport) {
        // A bare capabilities object holding only the given transport and NET_CAPABILITY_INTERNET,
        // so only the transport differs between calls.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        return caps;
    }

    @Test
    public void syncTaskPicksItsFoldersAndTheCameraTaskIsStored() throws Exception {
        // The Camera folder in the public DCIM directory is the local folder the default camera
        // task is expected to store.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        new File(sd, "DCIM").mkdirs();
        user = StandIn.newUser();
        list = App.loginAs(user);
        // "add a sync task": the local folder picker (5), then the cloud folder picker (6)
        list.findViewById(R.id.addSyncTask_ll).performClick();
        ShadowActivity.IntentForResult local = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(5, local.requestCode);
        Folder_Select picker = App.open(local.intent);
        // a new folder's name that is not valid asks again; cancelling returns to the picker
        AlertDialog pickDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        pickDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) naming.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("a*b");
        // "a*b" contains a character not allowed in a folder name; confirming it shows another
        // dialog instead of making the folder.
        naming.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(naming, ShadowDialog.getLatestDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pickDialog, ShadowDialog.getLatestDialog());
        // The picker's listing starts at the storage root's own name, so the path begins with sd's
        // folder name.
        pickFolder(sd.getName(), "DCIM");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sd + "/DCIM", shadowOf(picker).getResultIntent().getStringExtra("localFolderPath"));
        // Handing the local folder back makes the list start the cloud folder picker next.
        shadowOf(list).receiveResult(local.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult cloudPick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CloudFolder_Select.class.getName(), cloudPick.intent.getComponent().getClassName());
        assertEquals(6, cloudPick.requestCode);

        // the default two-way task: stored at once, its folder made on the server
        list.syncTab.syncPicAndPhoto();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        SyncDBOperate db = new SyncDBOperate(app);
        Cursor c = db.loadAllSyncTaskRecord();
        assertTrue(c.moveToFirst());
        SyncTaskRecord task = db.CursorToSyncTaskRecord(c);
        assertFalse(c.moveToNext());
        c.close();
        assertEquals(camera.getPath(), task.localFolderPath);
        assertEquals("both", task.SyncMode);
        // The device folder on the drive is made as the task is stored.
        App.idleUntil("the device folder is made", () -> Files.isDirectory(StandIn.drive(user).resolve(device)));
        // a second one is refused
        list.syncTab.syncPicAndPhoto();
        assertEquals(list.getString(R.string.filefolderlistbaseDefaultTaskAlreadyExist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmsStartTheBackupAndTheTransfers() throws Exception {
        user = StandIn.newUser();
        AppBase a = (AppBase) AppBase.getInstance();
        // Logs in through apiUtil with no activity shown, then turns the backup feature on.
        assertTrue(a.apiUtil.Login(user, StandIn.PASSWORD).Result);
        SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff", "on");
        File up = new File(sd, "t.txt");
        write(up, "sent by the alarm");
        // Queues t.txt as an upload so the transfer alarm has a file to send to the drive's root.
        App.queueUpload(up);

        // what AppCoreBase registers below API 26: both alarms every 10 minutes
        AlarmServiceManager.RegisterSvcAlarmOfBackup();
        AlarmServiceManager.RegisterSvcAlarmOfTransfer();
        // Exactly two alarms must be scheduled, and each must repeat every 600000 ms.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(600000L, alarm.getIntervalMs());
            // Fires each alarm's PendingIntent by hand, since the scheduled alarms do not fire on
            // their own here.
            alarm.operation.send();
        }
        Intent[] started = new Intent[1];
        // The first service started after the alarms fire must be BackupService; the next wait
        // looks for t.txt on the drive.
        App.idleUntil("the backup alarm starts the service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(BackupService.class.getName(), started[0].getComponent().getClassName());
        App.idleUntil("the transfer alarm sends the file", () -> Files.exists(StandIn.drive(user).resolve("t.txt")));
    }
}

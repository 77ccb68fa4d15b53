package dhq.filemanagerforandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import dhq.base.OpenFileService;
import dhq.common.data.ObjItem;
import dhq.common.ui.CustomDialog;
import testsupport.App;

/** What the album and encrypted-folder tests do on the file list: dialogs, rows, the bottom bar, opening a cloud file. */
@SuppressWarnings("unchecked")
final class Ui {
    private Ui() {}

    /** The user has given the app all-files access; FileProvider forgets the roots of an earlier test's folders. */
    static void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The newest dialog on screen, progress dialogs (and the loading one) left aside (null when none). */
    static Dialog latest() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !(d instanceof ProgressDialog) && !(d instanceof CustomDialog)) found = d;
        }
        return found;
    }

    /** Waits for a dialog other than the one given and returns it. */
    static <T extends Dialog> T next(Dialog before) {
        App.idleUntil("a new dialog", () -> latest() != null && latest() != before);
        return (T) latest();
    }

    /** Taps the list row of that name once it is listed and the list's loading has ended. */
    static void tap(FileFolderList list, String name) {
        AbsListView rows = list.GetCurrentContainer();
        int[] at = {-1};
        App.idleUntil(name + " listed", () -> {
            if (!App.settled(list)) return false;
            for (int i = 0; i < rows.getCount(); i++) {
                if (name.equals(((ObjItem) rows.getItemAtPosition(i)).ObjName)) return (at[0] = i) >= 0;
            }
            return false;
        });
        rows.performItemClick(null, at[0], at[0]);
    }

    /** Presses the bottom bar's button of that label. */
    static void press(FileFolderList list, String label) {
        GridView bar = list.findViewById(R.id.show_gvTool_FFlist);
        for (int i = 0; i < bar.getCount(); i++) {
            if (label.equals(((Map<?, ?>) bar.getItemAtPosition(i)).get("text"))) bar.performItemClick(null, i, i);
        }
    }

    /** Waits for the next screen the activity starts for a result. */
    static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = {null};
        App.idleUntil("a screen started for a result", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /**
     * Taps the cloud file and runs the download screen it starts (with the open-file service it binds and
     * starts), then hands the screen's result back to the list.
     */
    static void openCloudFile(FileFolderList list, String name) {
        Application app = RuntimeEnvironment.getApplication();
        OpenFileService service = Robolectric.buildService(OpenFileService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenFileService.class), service.onBind(null));
        tap(list, name);
        ShadowActivity.IntentForResult dl = startedForResult(list);
        Activity download = App.open(dl.intent);
        int[] starts = {0};
        App.idleUntil("the download", () -> {
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(start, 0, ++starts[0]);
            return download.isFinishing();
        });
        while (shadowOf(list).getNextStartedActivity() != null) {
            // the screens started so far are passed
        }
        shadowOf(list).receiveResult(dl.intent, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
    }
}

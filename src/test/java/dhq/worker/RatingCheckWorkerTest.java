/*
 * Tests the rating check worker. Logging on enqueues the unique work, and calling doWork directly
 * sets a shared-preference flag from the server's answer. A freshly built file list reads that
 * flag and shows the rating dialog, and rating there clears ShowRatingUI. Without an active
 * network, the check returns failure.
 */
package dhq.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import dhq.common.data.CommonParams;
import dhq.common.util.ApplicationBase;
import dhq.filemanagerforandroid.FileFolderList;
import testsupport.App;
import testsupport.StandIn;

/** Job 70: the file list schedules the rating check; when the server asks, the next resume shows the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class RatingCheckWorkerTest {
    /**
     * Builds parameters with no input data and a direct executor, then calls doWork on the test
     * thread, bypassing WorkManager's scheduling.
     */
    private static ListenableWorker.Result check() {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new RatingCheckWorker(ApplicationBase.getInstance(), params).doWork();
    }

    /**
     * Depth-first: returns the first RatingBar under view, or null when there is none.
     */
    private static RatingBar stars(View view) {
        if (view instanceof RatingBar) return (RatingBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RatingBar found = stars(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void serverAsksThenTheNextResumeShowsTheRatingDialog() throws Exception {
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        // Logging on has enqueued the unique work, and its first entry must still be waiting.
        List<WorkInfo> works = WorkManager.getInstance(list).getWorkInfosForUniqueWork("RatingTask_FM").get(10, TimeUnit.SECONDS);
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
        SharedPreferences sp = list.getSharedPreferences(CommonParams.DHQ_SP_NAME, Context.MODE_PRIVATE);

        // Before the server asks, the check succeeds but leaves RatingLastCheckValue false.
        assertEquals(ListenableWorker.Result.success(), check());
        assertFalse(sp.getBoolean("RatingLastCheckValue", false));
        StandIn.server().askForRating(user);
        assertEquals(ListenableWorker.Result.success(), check());
        assertTrue(sp.getBoolean("RatingLastCheckValue", false));

        // A new file list is built and loaded because the flag is read by the next list shown.
        ActivityController<FileFolderList> again = Robolectric.buildActivity(FileFolderList.class).setup();
        App.idleUntil("the list loaded again", () -> App.visibleTexts(again.get()).contains("My Documents"));
        // A one-element array lets the lambda keep the fragment it found.
        DialogFragment[] rating = new DialogFragment[1];
        App.idleUntil("the rating dialog", () -> (rating[0] = (DialogFragment) again.get().getSupportFragmentManager()
                .findFragmentByTag("RatingDialogFragment")) != null && rating[0].getDialog() != null);
        // Sets four stars, and the positive button then submits them.
        stars(rating[0].getDialog().getWindow().getDecorView()).setRating(4);
        ((AlertDialog) rating[0].getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is already true idles the main looper once.
        App.idleUntil(() -> true);
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate on Google Play", thanks.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // After rating, ShowRatingUI is false, and a later check still succeeds.
        assertFalse(sp.getBoolean("ShowRatingUI", true));
        assertEquals(ListenableWorker.Result.success(), check());
    }

    @Test
    public void withoutNetworkTheCheckFailsSoItAsksAgainLater() {
        // With no active network, the worker returns failure.
        shadowOf(ApplicationBase.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(ListenableWorker.Result.failure(), check());
    }
}

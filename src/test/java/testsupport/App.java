package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.TransferData;
import dhq.common.util.ApplicationBase;
import dhq.filemanagerforandroid.FileFolderList;
import dhq.filemanagerforandroid.Login;
import dhq.filemanagerforandroid.R;

/** Drives the app under Robolectric as a user would: waits for its threads, logs in through the Login screen. */
public final class App {
    private App() {}

    /** Idles the main looper until cond holds (polls every 50 ms, up to 15 s); fails otherwise. */
    public static void idleUntil(String what, BooleanSupplier cond) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("never came true: " + what);
    }

    /**
     * Run after each test (@After): idles the main looper until no thread runs the app's code any more, so that
     * no transfer, listing or post of this test reaches the next one. Two threads outlive their work by design
     * and are left sleeping: the file list's usage check, which waits out 180 s after its post (refreshByTime),
     * and a screen's decryption queue, which polls while the screen is not paused (deCryptProcess_image); a
     * server waiting for a connection (the video cache's proxy, the FTP server) is not working either.
     */
    public static void settle() {
        List<String> working = new ArrayList<>();
        for (int quiet = 0, i = 0; quiet < 3; i++) {
            if (i == 600) fail("the test's work still runs: " + working);
            shadowOf(Looper.getMainLooper()).idle();
            working.clear();
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] stack = t.getValue();
                boolean sleeping = stack.length > 0 && stack[0].getMethodName().startsWith("sleep")
                        && (t.getKey().getName().equals("refreshByTime") || t.getKey().getName().equals("deCryptProcess_image"));
                boolean listening = Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("java.net.ServerSocket") && f.getMethodName().equals("accept"));
                Optional<StackTraceElement> app = Arrays.stream(stack).filter(f -> APP_CODE.matcher(f.getClassName()).matches()).findFirst();
                if (t.getKey() != Thread.currentThread() && !sleeping && !listening && app.isPresent()) {
                    working.add(t.getKey().getName() + " at " + app.get());
                }
            }
            quiet = working.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The packages of the app's code, its libraries' and the stand-ins'. */
    private static final Pattern APP_CODE = Pattern.compile("(dhq|com\\.hg|com\\.cydanix|com\\.danikula|com\\.example|tv\\.danmaku|org\\.swiftp)\\..*");

    public static void idleUntil(BooleanSupplier cond) {
        idleUntil("the awaited condition", cond);
    }

    /** Waits for the next Intent the activity starts. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds, sets up and shows the activity the Intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types user and StandIn.PASSWORD into Login, presses its button, opens the file list on that user's drive and waits for its listing to end. */
    public static FileFolderList loginAs(String user) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(StandIn.PASSWORD);
        login.findViewById(R.id.login_btnlogin).performClick();
        Intent next = nextStarted(login);
        assertEquals(FileFolderList.class.getName(), next.getComponent().getClassName());
        FileFolderList list = open(next);
        idleUntil("My Storage lists the root folders", () -> settled(list) && visibleTexts(list).contains("My Documents"));
        return list;
    }

    /** Whether the list's background listings have ended and what they sent is shown (a late one would replace what the screen shows). */
    public static boolean settled(FileFolderList list) {
        boolean done = list.threadContainer.stream().noneMatch(Thread::isAlive);
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /** The texts of the visible TextViews under the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Taps the visible view showing text as a user would: its row when it sits in a list or grid, else itself or its nearest clickable parent. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) fail("no visible \"" + text + "\" in " + visibleTexts(root));
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Queues the upload of the local file into the cloud root, as the file list's upload does. */
    public static void queueUpload(File f) {
        TransferData data = new TransferData();
        data.SourceObjItem = new ObjItem();
        data.SourceObjItem.ObjPath = f.getAbsolutePath();
        data.SourceObjItem.ObjName = f.getName();
        data.SourceObjItem.ObjSize = f.length();
        data.SourceObjItem.DataSource = DataSourceType.LocalStorage;
        data.DestObjItem = new ObjItem();
        data.DestObjItem.ObjPath = "\\";
        data.Direction = TransferData.TransferDirection.Upload;
        ApplicationBase.getInstance().transTskManager.AddTransfer(data);
    }
}

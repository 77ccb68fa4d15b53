package dhq.filemanagerforandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import dhq.common.data.ObjItem;
import testsupport.App;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    static java.util.List<String> rows(FileFolderList l) {
        AbsListView lv = l.findViewById(R.id.fileListLV);
        if (lv.getVisibility() != View.VISIBLE) lv = l.findViewById(R.id.fileListGV);
        java.util.List<String> n = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) n.add(((ObjItem) lv.getItemAtPosition(i)).ObjName);
        return n;
    }
    static void pause(int ms) { long t = System.currentTimeMillis() + ms; App.idleUntil(() -> System.currentTimeMillis() > t); }
    @Test
    public void explore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File ext = Environment.getExternalStorageDirectory();
        System.out.println("EXT " + ext);
        new File(ext, "Music").mkdirs();
        Files.write(new File(ext, "Music/song.txt").toPath(), "x".getBytes());
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        list.findViewById(R.id.navigation_share_FFlist).performClick();
        pause(1500);
        System.out.println("SHARE " + rows(list) + App.visibleTexts(list));
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        pause(1500);
        System.out.println("LOCAL " + rows(list) + App.visibleTexts(list));
        list.findViewById(R.id.cardviewCard0).performClick();
        pause(1500);
        System.out.println("CARD0 " + rows(list) + App.visibleTexts(list));
        System.out.println("NEXT " + shadowOf(list).getNextStartedActivity());
    }
}

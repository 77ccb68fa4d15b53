package dhq.filemanagerforandroid;

import android.os.Bundle;
import android.text.TextUtils;

import dhq.base.FMActivityBase;
import dhq.common.data.SystemSettings;
import dhq.common.util.LocalResource;

/**
 * The launcher: restores the saved login ("user|password" under KEEP_USER_PWD) off the UI thread
 * through AutoLogonBase.autoLogonRunnable, which opens the file list, Login or the two-step page;
 * without a saved login it opens Login. It then leaves the back stack.
 */
public class Splash extends AutoLogonBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("splashscreen"));

        String saved = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
        if (TextUtils.isEmpty(saved) || saved.split("\\|").length < 2) {
            startActivity(FMActivityBase.GetDestActiIntent("Login"));
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                autoLogonRunnable.run();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }
}

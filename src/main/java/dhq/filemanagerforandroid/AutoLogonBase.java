/*
 * Base for activities that log in with saved credentials and then open the next screen.
 * autoLogonRunnable shows progress, logs in with the stored "KEEP_USER_PWD" value, fetches
 * settings, and routes to the two-factor, login or file-list screen. It does its UI work through
 * runOnUiThread, so the blocking login can run on a worker thread. The two overrides do nothing
 * here.
 */
package dhq.filemanagerforandroid;

import android.content.Intent;
import android.util.Log;

import dhq.base.FMActivityBase;
import dhq.base.SmsScureActivityByWebInterface;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

public class AutoLogonBase extends FMActivityBase {
    public Runnable autoLogonRunnable=new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable(){public void run() {
                ShowProgressBar("Logging in...");
            }});

            String saveduserInfo = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
            // The value is stored as "user|password", and the limit of 2 keeps any later '|' in
            // the password: "bob|a|b" gives "bob" and "a|b". The value has to contain a '|', or
            // index 1 does not exist.
            String[] params_keep = saveduserInfo.split("\\|", 2);

            Log.e("ApiBase", "Moniter logon -- pre:: " + 5);
            FuncResult logonResult = ApplicationBase.getInstance().apiUtil.Login(params_keep[0], params_keep[1]);
            ApplicationBase.getInstance().apiUtil.getFMSetingsFromServer();

            runOnUiThread(new Runnable(){public void run() {
                DestroyProgressBar();
            }});
            // Two-factor and enable-first replies also carry Result true, so they are tested
            // before plain success; any failure goes to Login.
            if (logonResult.Result && logonResult.Description != null &&
                    logonResult.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_two_factor"))) {
                SmsScureActivityByWebInterface.fromto = "splash";
                Intent intent = FMActivityBase.GetDestActiIntent("SmsScureActivityByWeb");
                startActivity(intent);
            } else if (logonResult.Result && logonResult.Description != null &&
                    logonResult.Description.equalsIgnoreCase(LocalResource.getInstance().
                            GetString("login_need_enablefirst"))){
                SmsScureActivityByWebInterface.fromto = "splash";

                Intent intent =  FMActivityBase.GetDestActiIntent("Login");
                startActivity(intent);

            } else if (logonResult.Result) {
                Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                startActivity(intent);
            }else{
                Intent intent = FMActivityBase.GetDestActiIntent("Login");
                startActivity(intent);
            }
        }
    };

    @Override
    public void toBindBackupService(int from_which) {}

    @Override
    public void toShowThumbnail() {

    }
}

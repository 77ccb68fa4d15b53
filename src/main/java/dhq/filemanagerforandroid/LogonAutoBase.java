/*
 * Signs in automatically with the saved username and password and sends the user to the next
 * screen. autoLogonRunnable reads the saved customer ID and credentials. When the network is
 * unreachable, or the login fails to connect, it goes straight to FileFolderList in offline mode,
 * rebuilding the shared Customer from saved data only when a customer ID was stored. Otherwise it
 * fetches settings from the server and routes two-factor and failed logins to their own screens.
 * On success it starts a background thread for lists and favorites while opening FileFolderList
 * with the app marked online.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import dhq.base.FMActivityBase;
import dhq.base.SmsScureActivityByWebInterface;
import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;

public class LogonAutoBase extends FMActivityBase {

    /**
     * Every path ends by starting exactly one activity and returning. The login call below is
     * synchronous, so this runnable blocks until the server answers.
     */
    public Runnable autoLogonRunnable = new Runnable() {

        @Override
        public void run() {
            SharedPreferences sp = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
            long customId = sp.getLong("customid", 0);
            // The stored value is expected to hold user|password. A split limit of 2 keeps any
            // later bars in the password, e.g. "bob|a|b" gives "bob" and "a|b".
            String[] userAndPwd = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD").split("\\|", 2);

            // A stored customer ID of 0 means there is no saved customer; any other value marks a
            // returning user, and only then is offline state filled in.
            Boolean isPopOnError = true;

            if (customId != 0) {
                isPopOnError = false;
            }

            // if there is no network, show the folder lists directly
            if (!NetworkManager.isNetworkReachable(LogonAutoBase.this)) {
                // Offline state is marked by an empty sessionID and InternetState "00", with
                // Customer rebuilt from saved preferences. When there is no saved customer,
                // Customer is left untouched, yet FileFolderList still opens.
                if (!isPopOnError) {

                    if (ApplicationBase.getInstance().Customer == null) {
                        ApplicationBase.getInstance().Customer = new Customers();
                    }

                    ApplicationBase.getInstance().Customer.CustomerID = customId;
                    ApplicationBase.getInstance().Customer.Username = userAndPwd[0];
                    ApplicationBase.getInstance().Customer.Password = userAndPwd[1];
                    ApplicationBase.getInstance().Customer.ParentID = sp.getLong("parentID", 0);
                    ApplicationBase.getInstance().sessionID = "";
                    ApplicationBase.getInstance().InternetState = "00";
                }

                Intent FileFolderList2 = GetDestActiIntent("FileFolderList");
                startActivity(FileFolderList2);
                return;
            }

            // The progress bar is shown and destroyed through runOnUiThread, so it reaches the
            // main thread whichever thread runs this.
            runOnUiThread(new Runnable() {
                public void run() {
                    ShowProgressBar("Logging in...");
                }
            });

            Log.e("ApiBase", "Moniter logon -- pre:: 9 LogonAutoBase");

            FuncResult res = ApplicationBase.getInstance().apiUtil.Login(userAndPwd[0], userAndPwd[1]);
            // Connection failures are recognized by how the description starts. Any other failure
            // goes on to the settings fetch and the checks below.
            if (res.Result == false && res.Description != null && res.Description.startsWith("Failed to connect to the internet")) {
                // if there is no network, show the folder lists directly
                runOnUiThread(new Runnable() {
                    public void run() {
                        DestroyProgressBar();
                    }
                });

                if (!isPopOnError) {

                    if (ApplicationBase.getInstance().Customer == null) {
                        ApplicationBase.getInstance().Customer = new Customers();
                    }

                    ApplicationBase.getInstance().Customer.CustomerID = customId;
                    ApplicationBase.getInstance().Customer.Username = userAndPwd[0];
                    ApplicationBase.getInstance().Customer.Password = userAndPwd[1];
                    ApplicationBase.getInstance().Customer.ParentID = sp.getLong("parentID", 0);
                    ApplicationBase.getInstance().sessionID = "";
                    ApplicationBase.getInstance().InternetState = "00";
                }

                Intent FileFolderList1 = GetDestActiIntent("FileFolderList");
                startActivity(FileFolderList1);
                return;
            }

            // A connect IOException gets the same offline handling and the same destination.
            if (res.Result == false && res.Description != null && res.Description.startsWith("IOException(connect),")) {
                // if there is no network, show the folder lists directly
                runOnUiThread(new Runnable() {
                    public void run() {
                        DestroyProgressBar();
                    }
                });

                if (!isPopOnError) {
                    if (ApplicationBase.getInstance().Customer == null) {
                        ApplicationBase.getInstance().Customer = new Customers();
                    }

                    ApplicationBase.getInstance().Customer.CustomerID = customId;
                    ApplicationBase.getInstance().Customer.Username = userAndPwd[0];
                    ApplicationBase.getInstance().Customer.Password = userAndPwd[1];
                    ApplicationBase.getInstance().Customer.ParentID = sp.getLong("parentID", 0);
                    ApplicationBase.getInstance().sessionID = "";
                    ApplicationBase.getInstance().InternetState = "00";
                }

                Intent FileFolderList = GetDestActiIntent("FileFolderList");
                startActivity(FileFolderList);
                return;
            }

            // This runs for every result that was not a connection failure, a failed login
            // included, before the progress bar is closed.
            ApplicationBase.getInstance().apiUtil.getFMSetingsFromServer();
            runOnUiThread(new Runnable() {
                public void run() {
                    DestroyProgressBar();
                }
            });

            // Descriptions are compared case-insensitively with localized strings. A successful
            // login that needs a second factor goes to the SMS screen, with fromto set to
            // "splash".
            if (res.Result == true && res.Description != null && res.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_two_factor")) ) { // ask for the SMS code only once login has succeeded
            	
                SmsScureActivityByWebInterface.fromto = "splash";

                Intent FileFolderList = GetDestActiIntent("SmsScureActivityByWeb");
                startActivity(FileFolderList);
                return;
            } else if (res.Result == true && res.Description != null && res.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_enablefirst"))) {
                SmsScureActivityByWebInterface.fromto = "splash";
                Intent login = GetDestActiIntent("Login");
                startActivity(login);
                return;
            }

            // Any remaining failure returns to the Login screen.
            if (res.Result == false) {
                Intent login = GetDestActiIntent("Login");
                startActivity(login);
                return;
            }

            // load the remaining data in the background
            new Thread(new Runnable() {
                // Lists and favorites load on their own thread, and exceptions are only printed.
                // FileFolderList opens without waiting, so these may still be loading when it
                // appears.
                public void run() {
                    try {
                        Log.e("test87", "pos:: 4");

                        ApplicationBase.getInstance().apiUtil.getPSDList();
                        ApplicationBase.getInstance().apiUtil.getDropboxList();

                        ApplicationBase.getInstance().apiUtil.getFavoritesDB(LogonAutoBase.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            ApplicationBase.getInstance().InternetState = "11"; // tells other pages the app is online
            Intent FFList = GetDestActiIntent("FileFolderList");
            startActivity(FFList);
        }
    };

    @Override
    public void toBindBackupService(int latGo) {
    }

    @Override
    public void toShowThumbnail() {
    }
}

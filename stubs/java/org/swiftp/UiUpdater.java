// Stands in for org.swiftp.UiUpdater of the SwiFTP FTP server app (not published as a library): only the
// members the app calls.
package org.swiftp;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/** Tells the registered UI handlers when the FTP server's state changes. */
public class UiUpdater {
    private static final List<Handler> clients = new ArrayList<>();

    public static void registerClient(Handler client) {
        synchronized (clients) {
            if (!clients.contains(client)) {
                clients.add(client);
            }
        }
    }

    /** Sends an empty message to every registered handler. */
    public static void updateClients() {
        synchronized (clients) {
            for (Handler client : clients) {
                client.sendEmptyMessage(0);
            }
        }
    }
}

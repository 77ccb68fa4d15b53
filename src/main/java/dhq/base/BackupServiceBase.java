/*
 * IntentService shell: the name goes to the worker thread, and incoming intents are ignored.
 */
package dhq.base;

import android.app.IntentService;
import android.content.Intent;

public class BackupServiceBase extends IntentService {
	public BackupServiceBase(String name) {
		super(name);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
	}
}

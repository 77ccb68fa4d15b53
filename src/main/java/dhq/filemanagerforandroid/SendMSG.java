/*
 * Collects a user's problem description and sends it together with the app's logs. The send button
 * requires at least 40 characters. A worker thread then hides the keyboard and shows progress
 * through the UI thread, dumps the backup table to a text file, zips the log and crash folders
 * into log.zip, and hands the text and zip to sendProcess. sendProcess uploads the zip under a
 * name built from the user and a timestamp. Only when that upload succeeds does it send a summary
 * message. Results come back through runOnUiThread and end with the progress bar closed.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import dhq.common.api.APISendLogInfo;
import dhq.common.api.APIUpload_Dropbox;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.FuncResult;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class SendMSG extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_logs);
		findViewById(R.id.buttonCancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMSG.this.finish();
			}
		});

		findViewById(R.id.cancelSendMSG).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMSG.this.finish();
			}
		});

		final EditText editor = (EditText) this.findViewById(R.id.contentMSG);
		final TextView textminnumtip = (TextView) findViewById(R.id.contentLengthTip);
		final TextView textnum = (TextView) findViewById(R.id.contentFinishedNum);
		editor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Each edit undoes the red highlight left by a too-short send attempt.
				textminnumtip.setBackgroundColor(Color.TRANSPARENT);
				textminnumtip.setTextColor(Color.parseColor("#757575"));
				int len = editor.getText().length();
				// The 2000 is only displayed; this listener does not cut the text.
				textnum.setText("(" + len + " / " + 2000 + ")");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		findViewById(R.id.sendMsg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is read here on the UI thread, so the worker never reads the editor.
				final String conStr = editor.getText().toString();
				// Highlight the minimum-length tip when the message is too short
				if (conStr.length() < 40) {
					// For example, 39 characters turns the tip red and nothing is sent.
					textminnumtip.setBackgroundColor(Color.RED);
					textminnumtip.setTextColor(Color.WHITE);
					return;
				}

				Thread th = new Thread(new Runnable() {

					public void run() {
						try {

							// Views may only be touched on the UI thread. The keyboard hide and
							// the progress bar are queued there while compression goes ahead.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									InputMethodManager imm = (InputMethodManager) getBaseContext()
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm != null) {
										imm.hideSoftInputFromWindow(editor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									}
									SendMSG.this.ShowProgressBar("Sending...");
								}
							});

							compressFiles();

							String zipFilePath = PathUtil.GetAppPrivatePath() + "log.zip";
							File zip = new File(zipFilePath);
							// Only the presence of log.zip is checked. With no zip, sendProcess
							// gets null and reports failure.
							if (zip.exists()) {
								sendProcess(conStr, editor, zip);
							} else {
								sendProcess(conStr, editor, null);
							}

						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									SendMSG.this.showToastInCenter("Failed to send logs.");
									SendMSG.this.DestroyProgressBar();
								}
							});
						}
					}

				});
				th.start();
			}
		});
	}

	/**
	 * Dumps the backup table into logfile/DBCopy.txt, then zips the log and crash folders into log.zip.
	 */
	private void compressFiles() {
		String privatePath = PathUtil.GetAppPrivatePath();
		String remoteInfoFully = privatePath + "logfile/DBCopy.txt";
		if (!FileUtil.exists(remoteInfoFully)) {
			FileUtil.create(remoteInfoFully);
		}
		BackupDBOperate dbOperate = new BackupDBOperate(getApplicationContext());
		Cursor c = dbOperate.GetItemsAllByModify();
		// With a null or closed cursor the dump is skipped, but the folders are still zipped.
		if (c != null && !c.isClosed()) {
			File file = new File(remoteInfoFully);
			BufferedWriter out = null;
			FileWriter fwriter = null;
			try {

				// Truncate the file before appending the rows
				fwriter = new FileWriter(file);
				fwriter.write("");
				fwriter.flush();
				fwriter.close();

				c.moveToFirst();
				// Opened in append mode after the truncating write above, so each send holds only
				// the current rows.
				fwriter = new FileWriter(file, true);
				out = new BufferedWriter(fwriter);
				while (!c.isAfterLast()) {
					// Each row becomes one line holding columns 0 to 11 joined by " | ", read as
					// int, long or string by position.
					out.write(c.getInt(0) + " | " + c.getLong(1) + " | " + c.getLong(2) + " | " + c.getString(3)
							+ " | " + c.getLong(4) + " | " + c.getLong(5) + " | " + c.getLong(6) + " | " + c.getLong(7)
							+ " | " + c.getString(8) + " | " + c.getLong(9) + " | " + c.getLong(10) + " | "
							+ c.getLong(11));
					out.write("\n");
					c.moveToNext();
				}

			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				if (fwriter != null) {
					try {
						fwriter.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// The cursor is closed even when a write fails.
				c.close();

			}
		}

		String alllogfile = privatePath + "logfile/";
		String allcrashfile = privatePath + "crash/";
		// Writes privatePath + "log.zip", the path the caller checks after this returns.
		FileUtil.compressToZip(new String[] { alllogfile, allcrashfile }, privatePath, "log.zip");

	}

	/**
	 * Runs on the worker thread, so the blocking StartRequest calls stay off the UI thread.
	 */
	private void sendProcess(final String userInfo, final EditText etx, File zip) {
		String userName;
		try {
			// If reading the customer throws, the name falls back to empty and the upload name
			// starts with "_".
			userName = ApplicationBase.getInstance().Customer.Username;
		} catch (Exception e) {
			e.printStackTrace();
			userName = "";
		}
		// The name is the user, an underscore, and the time as yyyy-MM-dd_HH_mm_ss. The format has
		// no spaces or colons, and the same name appears in the message body.
		String s = userName + "_" + StringUtil.DateToStrWithFormat(new Date(), "yyyy-MM-dd_HH_mm_ss");

		// The body holds three sections: the app version, the user's text, and the location of the
		// uploaded zip.
		String info = "The event logs from user " + userName + ".";
		info = info
				+ "\n\n\n------------------ App info -----------------------------\n\n"
				+ ApplicationBase.getInstance().GetAppVersion();
		info = info + "\n\n\n------------------ User info -----------------------------\n\n" + userInfo;

		info = info
				+ "\n\n\n------------------ Info logs -----------------------------\n\nDropBox path:\n\\\\AcmeSupport\\Dev-Support-Software-Log\\AndroidUser\\"
				+ s + "\\log.zip\n\n";
		FuncResult result = null;
		if (zip != null) {
			APIUpload_Dropbox apiupDB = new APIUpload_Dropbox(s, zip, true);
			result = apiupDB.StartRequest();
			// A zero-length zip counts as success whatever the upload returned.
			if (zip.length() <= 0) {
				result.Result = true;
			}
		}

		// With no zip, result stays null and this goes to the failure branch.
		if (result != null && result.Result) {

			APISendLogInfo api = new APISendLogInfo("support@acme.example", "Acme FileManager for Android Event Logs",
					info);
			FuncResult rest = api.StartRequest();
			if (rest.Result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SendMSG.this.showTips("Send logs successfully!");
						// The editor is cleared only on success, so failed text stays for another
						// try.
						etx.setText("");
					}
				});

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SendMSG.this.showToastInCenter("Failed to send logs.");
					}
				});
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SendMSG.this.showToastInCenter("Failed to send logs.");
				}
			});

		}

		// Queued after either branch, so the progress bar closes whatever the outcome.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SendMSG.this.DestroyProgressBar();
			}
		});
	}

	/**
	 * Public with a View parameter so a layout click can call it. It passes the API_videoforuser
	 * string to the tutorial screen as "TutorialURL".
	 */
	public void playTutorial(View paramView) {
		Intent intent = new Intent().setClass(SendMSG.this, WatchTutorialByWebview.class);
		String url = LocalResource.getInstance().GetString("API_videoforuser");
		intent.putExtra("TutorialURL", url);
		startActivity(intent);
	}

}

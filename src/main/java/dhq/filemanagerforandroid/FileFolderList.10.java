package dhq.filemanagerforandroid;
import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import dhq.InterFace.DoActionStateCallBack;
import dhq.base.FMActivityBase;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.BackupEventInfo;
import dhq.common.data.BackupEventInfoDBOperate;
import dhq.common.data.ILogOff;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.fragment.ViewEventLogsDialogFragment;
import java.util.Date;

/**
 * The file list activity. It also receives transfer task and backup progress callbacks through
 * BackupUIHandler.
 */
public class FileFolderList extends FileFolderListADESBase implements
		ILogOff, View.OnTouchListener, ShowStateCallBack, DoActionStateCallBack,
		TransferTaskListInterface {

	/**
	 * Stays empty until the first speed is calculated. While empty, the speed and time-left texts
	 * are not updated.
	 */
	private String lastSpeed = "";
	private long lastUpdate = 0; // Time when the thumbnail was last updated

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * These overrides do nothing in this activity.
	 */
	@Override
	public void checkNetAndupDateTopState() {
	}

	@Override
	public void cancelAllTask() {
	}

	@Override
	public void enableOperation() {
	}

	@Override
	public void pausedTheCurrentTask() {
	}

	@Override
	public void clearList(TransferTaskData taskData) {
	}

	@Override
	public void clearGlobalProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Which progress bar and which list get refreshed depends on whether
					// oneFolderFragment is actually on screen.
					boolean isRelationOneFolderFragment = (oneFolderFragment != null
							&& oneFolderFragment.isVisible()
							&& oneFolderFragment.getView() != null && oneFolderFragment
								.getView().isShown());
					// tag13 and tag7 are the tags which are maybe settled on
					// the top progress bar
					String tag = "tag13";
					if (isRelationOneFolderFragment) {
						tag = "tag7";
					}
					// If no view carries the tag, the exception is caught below and nothing is
					// refreshed.
					LinearLayout progressLayOut = (LinearLayout) findViewById(R.id.show_gvTool_FFlist)
							.findViewWithTag(tag);
					LinearLayout progressOuter = (LinearLayout) progressLayOut
							.findViewById(R.id.progressOuter);
					progressOuter.setVisibility(View.GONE);
					if (null != adapter_toolbar)
						adapter_toolbar.notifyDataSetChanged();
					if (isRelationOneFolderFragment)
						oneFolderFragment.refreshData();
					else
						bindData(currentPath, true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Receives backup progress and posts each UI change to the main thread, since views may only
	 * be touched there.
	 */
	class BackupUIHandler implements ITransferTaskManagerProgressHandler {

		@Override
		public void UpdateScan(ProgressInfo progress) {
			mHandler_FMABase.post(new Runnable() {

				@Override
				public void run() {
					// The setting is read when the posted runnable runs, not when UpdateScan is
					// called.
					final String backupFeatureOnOrOff = SystemSettings
							.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
					// An empty setting counts as on. Only a non-empty value other than "on" (any
					// case) shows the stopped state and skips the progress text.
					if(!"".equalsIgnoreCase(backupFeatureOnOrOff)){
						if (!backupFeatureOnOrOff.equalsIgnoreCase("on")) {
							TextView backupLog = (TextView) findViewById(R.id.theuploadingdirectory);
							backupLog.setVisibility(View.VISIBLE);
							backupLog.setText("Automatic backup is stopped.");
							LinearLayout upContent = (LinearLayout) findViewById(R.id.backup_file_section);
							LinearLayout logContent = (LinearLayout) findViewById(R.id.backup_logs_section);
							upContent.setVisibility(View.GONE);
							logContent.setVisibility(View.VISIBLE);
							return;
						}
					}

					TextView estimatedtime = (TextView) findViewById(R.id.estimatedtime);
					TextView theuploadingdirectory = (TextView) findViewById(R.id.theuploadingdirectory);
					theuploadingdirectory.setVisibility(View.INVISIBLE);
					TextView scanuploadandlastbackupTime = (TextView) findViewById(R.id.scanuploadandlastbackupTime);
					// progress2 is shown with two decimals, so 37.5 becomes "37.50%".
					scanuploadandlastbackupTime.setText("Scaning: "
							+ String.format("%.2f", progress.progress2) + "%");
					estimatedtime.setText("");
					TextView filesandsize = (TextView) findViewById(R.id.filesandsize);
					filesandsize.setText("");
				}
			});
		}

		@Override
		public void UpdateUI() {
		}

		@Override
		public void freshUI(long backupEventID) {
		}

		@Override
		public void freshUI() {
		}

		@Override
		public void Update(final ProgressInfo progress) {
			// This is read on the calling thread so the toast runnable below can use it.
			final String canNotFindFolder = LocalResource.getInstance()
					.GetString("canNotFindFolder");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView theUploadedDirectories = (TextView) findViewById(R.id.scanuploadandlastbackupTime);
					TextView speed = (TextView) findViewById(R.id.TextViewSpeed);
					final String backupFeatureOnOrOff = SystemSettings
							.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
					if(!"".equalsIgnoreCase(backupFeatureOnOrOff)){
						if (!backupFeatureOnOrOff.equalsIgnoreCase("on")) {
							TextView backupLog = (TextView) findViewById(R.id.theuploadingdirectory);
							backupLog.setVisibility(View.VISIBLE);
							backupLog.setText("Automatic backup is stopped.");
							LinearLayout upContent = (LinearLayout) findViewById(R.id.backup_file_section);
							LinearLayout logContent = (LinearLayout) findViewById(R.id.backup_logs_section);
							upContent.setVisibility(View.GONE);
							logContent.setVisibility(View.VISIBLE);
							return;
						}
					}
					// Everything below depends on the backup section's views. Without this view
					// the whole progress block is skipped.
					if (theUploadedDirectories != null) {
						BackupEventInfoDBOperate backupDBInfoDBOperate = new BackupEventInfoDBOperate(
								mContext, ApplicationBase.getInstance()
										.GetCustomID());
						BackupEventInfo backupEventInfo = backupDBInfoDBOperate
								.getItemByEventID(progress.eventID);
						// If the event's own record has no files, the latest stored record is used
						// instead.
						if (backupEventInfo.allNum == 0)
							backupEventInfo = backupDBInfoDBOperate
									.getLatestInfoItem();

						String precent = String.format("%.2f",
								progress.progress2);
						String upInfo = String.format(
								LocalResource.getInstance().GetString(
										"completionPercentage"), precent)
								+ "% ";
						// Speed is recalculated only while files remain and this update moved data
						// (outSizeOnce > 0). Otherwise the value kept from an earlier call is
						// reused.
						if (progress.doneNum != progress.totalNum) {
							if (progress.outSizeOnce > 0) {
								Log.e("test@@@@", progress.eventID + "___"
										+ backupEventInfo.currentPartlySize);
								lastSpeed = dhq.utils.Utils.CalculateSpeed(
										(backupEventInfo.finishedSize + backupEventInfo.currentPartlySize));
							}
						}
						if (!lastSpeed.equalsIgnoreCase("")) {
							upInfo += "  "
									+ LocalResource.getInstance()
											.GetString("backupspeed") + " "
									+ lastSpeed;
							// lastSpeed is expected to read as "<number> KB/S". The suffix is
							// stripped and the value is truncated to a long, so "1536.5 KB/S"
							// becomes 1536. Above 1000 KB/S it is shown in larger units through
							// Formatter, using 1536 * 1024 = 1572864 bytes.
							long intSpeed = (long) Float
									.parseFloat((lastSpeed.replace("KB/S",
											"")).trim());
							String speedForMB = "";
							if (intSpeed > 1000) {
								speedForMB = Formatter.formatFileSize(
										mContext, intSpeed * 1024) + "/S";
							}
							if (speedForMB.equals(""))
								speed.setText(LocalResource.getInstance()
										.GetString("backupspeed")
										+ " "
										+ lastSpeed);
							else
								speed.setText(LocalResource.getInstance()
										.GetString("backupspeed")
										+ " "
										+ speedForMB);
						}
						String displayFinished = "";
						String basePhotoWordLast = "file ";
						int finished = backupEventInfo.finishedNum;
						// The plural form is used only above 1, so 0 reads as "file".
						if (finished > 1) {
							basePhotoWordLast = "files ";
						}
						int allTotal = backupEventInfo.allNum;
						String basePhotoWordAll = "file, ";
						if (allTotal > 1) {
							basePhotoWordAll = "files, ";
						}
						displayFinished += "Uploaded " + finished
								+ " "
								+ basePhotoWordLast + "of " + allTotal
								+ " " + basePhotoWordAll
								+ Formatter
										.formatFileSize(mContext,
												backupEventInfo.finishedSize
														+ backupEventInfo.currentPartlySize)
								+ "/" + Formatter.formatFileSize(mContext, backupEventInfo.allSize)
								+ ". ";
						theUploadedDirectories.setText(displayFinished);
						if (progress.desc != null && !progress.desc.equalsIgnoreCase("")) {
							TextView speedUpDir = (TextView) findViewById(R.id.theuploadingdirectory);
							speedUpDir.setVisibility(View.VISIBLE);
							speedUpDir.setText(progress.desc);
							String withoutDir = ((TextView) ((FileFolderList) mContext)
									.findViewById(R.id.totalandfinisheddirectories))
									.getText().toString();
							// When the totalandfinisheddirectories text starts with "0", the
							// addabackuptask prompt replaces the description.
							if (withoutDir.startsWith("0")){
							  speedUpDir.setText(LocalResource.getInstance().GetString("addabackuptask"));
							}
						}
						TextView estimatedtime = (TextView) findViewById(R.id.estimatedtime);
						estimatedtime.setVisibility(View.GONE);
						// The percentage includes the partly uploaded bytes of the current file.
						// For example, 300 of 1200 bytes gives "25.00% done."
						long uploadedSize = backupEventInfo.finishedSize
								+ backupEventInfo.currentPartlySize;
						long size4Cal = backupEventInfo.allSize;
						double preciseUploadedSize = uploadedSize * 1.0D;
						double preciseAllSize = size4Cal * 1.0D;
						String percentage = String.format(
								"%.2f",
								(Double) (preciseUploadedSize
										/ preciseAllSize * 100.0D))
								+ "% done.";

						if (!lastSpeed.equalsIgnoreCase("")) {
							long intSpeed = (long) Float
									.parseFloat((lastSpeed.replace("KB/S",
											"")).trim());
							if (intSpeed > 0) {
								// Remaining seconds are the remaining bytes divided by the KB/S
								// figure, then by 1024. For example, 10485760 bytes left at 512
								// KB/S is 20480 / 1024 = 20 seconds. Integer division truncates,
								// so anything under a second shows as "0s" and is replaced by
								// "finished".
								String leftTime = StringUtil
										.secondsToHMS((size4Cal
												- backupEventInfo.finishedSize - backupEventInfo.currentPartlySize)
												/ (intSpeed) / 1024);
								if (leftTime.equalsIgnoreCase("0s"))
									leftTime = "finished";
								percentage += " Left time: " + leftTime
										+ ".";
							}
							// From here on this variable points at filesandsize, not at
							// scanuploadandlastbackupTime.
							theUploadedDirectories = (TextView) findViewById(R.id.filesandsize);
							theUploadedDirectories.setVisibility(View.VISIBLE);
							theUploadedDirectories.setText(percentage);
						}
						// When all files are done, the summary and log view are shown. Otherwise
						// the per-file upload view is shown.
						if (progress.doneNum == progress.totalNum) {
							String withoutDir = ((TextView) ((FileFolderList) mContext)
									.findViewById(R.id.totalandfinisheddirectories))
									.getText().toString();
							TextView logDiv = (TextView) findViewById(R.id.theuploadingdirectory);
							if(!withoutDir.startsWith("0")){
								  logDiv.setVisibility(View.INVISIBLE);
							}

							// The summary is skipped while
							// ViewEventLogsDialogFragment.isDoing_backup is set, or when the event
							// has no files.
							if (!ViewEventLogsDialogFragment.isDoing_backup
									&& backupEventInfo.allNum != 0) {
								estimatedtime = (TextView) findViewById(R.id.estimatedtime);
								estimatedtime.setVisibility(View.VISIBLE);
								int videoFinished = backupEventInfo.videoFinishedNum;
								int audioFinished = backupEventInfo.audioFinishedNum;
								// Photos are not counted directly; they are whatever remains after
								// videos and audio. For example, 10 finished with 3 videos and 1
								// audio gives 6 photos.
								int imageFinished = backupEventInfo.finishedNum
										- videoFinished - audioFinished;
								String imageStr = " photo, ";
								String videoStr = " video, ";
								String audioStr = " audio, ";
								if (imageFinished > 1)
									imageStr = " photos, ";
								if (videoFinished > 1)
									videoStr = " videos, ";
								if (audioFinished > 1)
									audioStr = " audios, ";

								String showFinishile = "Backed up ";

								if (imageFinished > 0) {
									showFinishile += imageFinished
											+ imageStr;

								}
								if (videoFinished > 0) {
									showFinishile += videoFinished
											+ videoStr;

								}
								if (audioFinished > 0) {
									showFinishile += audioFinished
											+ audioStr;

								}
								if (imageFinished == 0 && videoFinished == 0
										&& audioFinished == 0) {
									// With no finished files of any kind, "0 file, " keeps the
									// sentence complete.
									showFinishile += "0 file, ";
								}
								showFinishile += "total: "
										+ Formatter.formatFileSize(
												mContext,
												backupEventInfo.finishedSize)
										+ ".";
								estimatedtime.setText(showFinishile);
							}
							BackupDBOperate backupRecordOperate = new BackupDBOperate(
									mContext);

							SyncTaskRecord backupRecord = backupRecordOperate
									.getFirstTaskRecord();
							if (backupRecord != null) {
								String lastBackupTime = backupRecord.lastSyncTime;
								// A missing last sync time is shown as the current time.
								if (lastBackupTime == null
										|| lastBackupTime.equals(""))
									lastBackupTime = StringUtil
											.DateToStr(new Date());
								TextView lastBackupTimeText = (TextView) findViewById(R.id.scanuploadandlastbackupTime);
								lastBackupTimeText.setText(LocalResource.getInstance().GetString("lastbackupTime")+lastBackupTime+".");
								LinearLayout upContent = (LinearLayout) findViewById(R.id.backup_file_section);
								LinearLayout logContent = (LinearLayout) findViewById(R.id.backup_logs_section);
								upContent.setVisibility(View.GONE);
								logContent.setVisibility(View.VISIBLE);

								TextView upLogFileTypes = (TextView) findViewById(R.id.upFileName);
								upLogFileTypes.setText("Uploading...");
							}

							// The array order is video, then photos, then audio. "has" is used
							// only when the three counts add up to at most 1. For example, 1 photo
							// and 2 videos gives "In total, 1 photo, 2 videos have been backed
							// up."
							int[] videoImageNum = backupRecordOperate
									.calculateAllVideoImageNum();
							int videoNum = videoImageNum[0];
							int cameraNum = videoImageNum[1];
							int audioNum = videoImageNum[2];
							String finishedBaseLogFinished = "photo";
							String finishedBaseLogFinishedVideo = "video";
							String finishedBaseLogFinishedAudio = "audio";
							if (cameraNum > 1)
								finishedBaseLogFinished = "photos";
							if (videoNum > 1)
								finishedBaseLogFinishedVideo = "videos";
							if (audioNum > 1)
								finishedBaseLogFinishedAudio = "audios";
							String prefix = "In total";
							if (cameraNum > 0)
								prefix += ", " + cameraNum + " "
										+ finishedBaseLogFinished;
							if (videoNum > 0)
								prefix += ", " + videoNum + " "
										+ finishedBaseLogFinishedVideo;
							if (audioNum > 0)
								prefix += ", " + audioNum + " "
										+ finishedBaseLogFinishedAudio;
							if (cameraNum == 0 && videoNum == 0
									&& audioNum == 0)
								prefix += ", 0 file";
							if (cameraNum + videoNum + audioNum <= 1)
								prefix += " has been backed up.";
							else
								prefix += " have been backed up.";
							TextView filesAndSize = (TextView) findViewById(R.id.filesandsize);
							filesAndSize.setVisibility(View.VISIBLE);
							filesAndSize.setText(prefix);

						} else {
							LinearLayout upContent = (LinearLayout) findViewById(R.id.backup_file_section);
							LinearLayout logContent = (LinearLayout) findViewById(R.id.backup_logs_section);
							upContent.setVisibility(View.VISIBLE);
							logContent.setVisibility(View.GONE);
							String upName = "Uploading "
									+ progress.oneFileName + "...";
							TextView upLogFileTypes = (TextView) findViewById(R.id.upFileName);
							upLogFileTypes.setText(upName);

							TextView oneFileTransferredSize = (TextView) findViewById(R.id.oneFileTransferredSize);
							oneFileTransferredSize
									.setText(Formatter.formatFileSize(
											mContext,
											progress.oneFileFinished)
											+ " / "
											+ Formatter.formatFileSize(
													mContext,
													progress.oneFileSize));
							try {
								// The division is done in double, so a zero oneFileSize gives NaN
								// or Infinity instead of throwing. The int cast then turns these
								// into 0 or Integer.MAX_VALUE. For example, 262144 of 1048576
								// bytes gives 25.
								double widthPercentage = ((double) progress.oneFileFinished * 100.0)
										/ progress.oneFileSize * 1.0;
								ProgressBar progressBarUpFile = (ProgressBar) findViewById(R.id.oneFileProgressBarUpload);
								progressBarUpFile.setProgress((int) widthPercentage);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!lastSpeed.equalsIgnoreCase("")) {
								TextView oneFileTimeLeft = (TextView) findViewById(R.id.oneFileTimeLeft);
								long intSpeed = (long) Float
										.parseFloat((lastSpeed.replace(
												"KB/S", "")).trim());
								if (intSpeed > 0) {
									String leftTime = StringUtil
											.secondsToHMS((progress.oneFileSize - progress.oneFileFinished)
													/ (intSpeed) / 1024);
									if (leftTime.equalsIgnoreCase("0s"))
										leftTime = "finished";
									oneFileTimeLeft.setVisibility(View.GONE);
									oneFileTimeLeft.setText("left time: "
											+ leftTime);
								}
							}
						}
					}
					final String b2 = SystemSettings
							.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
					if(!"".equalsIgnoreCase(b2)){
						if (!b2.equalsIgnoreCase("on")
								&& syncTab != null
								&& FMActivityBase.navigation == 3) {
							syncTab.refreshBackupUI(false);
						}
					}
				}
			});

			// This status is checked outside the UI runnable, so the toast is posted whatever the
			// backup setting is.
			if (progress.status == -2) {
				mHandler_FMABase.post(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(FileFolderList.this, "",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setText(canNotFindFolder + progress.desc
								+ ". Backup task is stopped.");
						toast.show();
					}
				});
			}

		}

		@Override
		public void refreshMediaThumb(final String fullPath) {
			mHandler_FMABase.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (fullPath == null || "".equalsIgnoreCase(fullPath)) {
							return;
						}
						// refresh the thumbnail at most every 2 seconds
						if (System.currentTimeMillis() - lastUpdate < 2000)
							return;
						ImageView img = (ImageView) findViewById(R.id.backupcurrentimage);
						if (StringUtil.IsImage(fullPath)) {
							// The current drawable is the placeholder, so the previous thumbnail
							// stays visible until the new one loads. Nothing is written to Glide's
							// disk cache.
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.backup_default)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else if (StringUtil.IsMovie(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.backup_default)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else if (StringUtil.IsAudio(fullPath)) {
							// Audio files fall back to the audio icon on error, where images and
							// videos fall back to backup_default.
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.audio)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else {
							img.setImageResource(R.drawable.backup_default);
						}
						lastUpdate = System.currentTimeMillis();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void refreshMediaThumb(final String fullPath, boolean scanning) {
			mHandler_FMABase.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (fullPath == null || "".equalsIgnoreCase(fullPath)) {
							return;
						}
						ImageView img = (ImageView) findViewById(R.id.backupcurrentimage);
						if (StringUtil.IsImage(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.backup_default)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else if (StringUtil.IsMovie(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.backup_default)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else if (StringUtil.IsAudio(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.audio)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else {
							img.setImageResource(R.drawable.backup_default);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * This handler never reports cancellation, and SetCancelled has no effect.
		 */
		@Override
		public boolean IfCancelled() {
			return false;
		}

		@Override
		public void SetCancelled(boolean isCanceled) {
		}

		/**
		 * Reads and writes the activity's needToBackUp field.
		 */
		@Override
		public boolean shouldForceBack() {
			return needToBackUp;
		}

		@Override
		public void setForceBack(boolean bForce) {
			needToBackUp = bForce;
		}

	}
}

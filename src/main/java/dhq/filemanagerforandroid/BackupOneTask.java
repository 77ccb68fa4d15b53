/*
 * Runs one backup task that copies media files from a local folder to a cloud folder, using a
 * local database to track each item's upload state. StartOneTask checks storage permission, the
 * cancel flag and that the local folder exists, then calls doBackup. doBackup seeds the database
 * from the server listing on the first run, clears interrupted uploads, walks the local tree to
 * mark what needs uploading, and then has DoAction upload those records one by one. Scan and
 * transfer progress go through AppBase.backup_binder; upload byte counts come back through Update.
 * The cancelled flag, progressInfo, the size totals and lastUpdateTime are shared by all of these
 * steps.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import dhq.common.api.APIDelete;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.FileInfoRecord;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

class BackupOneTask implements ITransferTaskManagerProgressHandler
{

	/**
	 * The task being run; its DBID keys every database lookup and write in this class.
	 */
	private SyncTaskRecord backupTask = null;
	private BackupDBOperate backupDb = null;
	private ProgressInfo progressInfo = null;
	private Context mContext;
	/**
	 * Set to true in DoAction just before any upload is attempted; StartOneTask reads it to decide
	 * whether lastSyncTime is always refreshed.
	 */
	private boolean realDoneBackTask = false;
	private static boolean canUseLocalStorage = false;
	/**
	 * Fields are only set up when task is non-null. The shared backup_binder is cleared, so
	 * progress updates are dropped while it stays null.
	 */
	BackupOneTask(SyncTaskRecord task, Context mContext, Binder binder)
	{
		if (task != null)
		{
			LFolderPath = task.localFolderPath;
			CFolderPath = task.cloudFolderPath;
			backupTask = task;
			this.backupDb = new BackupDBOperate(mContext);
			this.progressInfo = new ProgressInfo();
			progressInfo.taskID = task.DBID;
			progressInfo.progress2 = 0.0;
			this.mContext = mContext;
			AppBase.backup_binder = null;
		}
	}

	/**
	 * Bytes uploaded so far for this task, starting from the database's finished size and
	 * increased by each Update callback.
	 */
	private long doneSizeALLFILEs = 0;
	private long totalSize = 0;
	/**
	 * Set by Stop and never cleared here; the scan, the server walk and the upload loop each check
	 * it and stop early.
	 */
	private boolean cancelled = false;

	@Override
	public void Update(ProgressInfo info)
	{
		if (info != null)
		{
			UpdateActionProgress(info.outSizeOnce);
		}
		
		return;
	}

	@Override
	public void freshUI()
	{
	}

	@Override
	public void freshUI(long delayMillis)
	{
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
	
	@Override
	public void refreshMediaThumb(String path)
	{
	}

	@Override
	public void refreshMediaThumb(String path, boolean ifDelete)
	{
	}

	@Override
	public void UpdateUI()
	{
		
	}

	@Override
	public void UpdateScan(ProgressInfo info)
	{
		
	}
	
	/**
	 * Marks the task as cancelled and reports it as fully done at once, so the UI shows it
	 * finished rather than waiting for the running step to notice the flag.
	 */
	void Stop()
	{
		cancelled = true;
		progressInfo.progress2 = 100;
		progressInfo.doneNum = progressInfo.totalNum;
		UpdateProgress();
	}
	
	/**
	 * Returns without any progress report when storage permission is missing. A missing local
	 * folder is reported as status -2, with desc holding that path.
	 */
	void StartOneTask()
	{
		XLog.logINFOToFile(TAG, "StartOnetask ---id ::"+backupTask.DBID);	
		canUseLocalStorage = PermissionUtil.checkStoragePermission(AppBase.getInstance());
		if(!canUseLocalStorage){
			return;
		}
		XLog.logINFOToFile(TAG, "StartOnetask ---1");
		
		if (cancelled)
		{
			progressInfo.progress2 = 100;
			UpdateProgress();
			return;
		}
		XLog.logINFOToFile(TAG, "StartOnetask ---2");
		
		if (!new File(this.LFolderPath).exists())
		{
			progressInfo.desc = this.LFolderPath;
			progressInfo.progress2 = 100;
			progressInfo.status = -2;
			UpdateProgress();
			return;
		}	
		XLog.logINFOToFile(TAG, "StartOnetask ---4");
		
		realDoneBackTask = false;
		
		doBackup();
		
		// If an upload was attempted, lastSyncTime becomes now. Otherwise it is only filled in
		// when still empty, so a run with nothing to upload leaves an earlier sync time alone.
		if(realDoneBackTask){
			String curTime = StringUtil.DateToStr(new Date());
			
			SyncTaskRecord record = backupDb.getTaskRecordByDBID(backupTask.DBID);
			if(record != null ){
				record.lastSyncTime = curTime;
				backupDb.update(record, "backup_task");
			}
		}else{
			String curTime = StringUtil.DateToStr(new Date());

			SyncTaskRecord record = backupDb.getTaskRecordByDBID(backupTask.DBID);
			if(record!=null){
				if(record.lastSyncTime == null 
						|| "".equalsIgnoreCase(record.lastSyncTime)){
					record.lastSyncTime = curTime;
					backupDb.update(record, "backup_task");
				}
			}
		}
		realDoneBackTask = false;
		
		// The database helper is closed before the final 100% report is sent.
		backupDb.close();
		progressInfo.progress2 = 100;
		UpdateProgress();
	}
	
	/**
	 * True when the database has no unfinished items for the current customer; false when no
	 * database helper was created because the task was null.
	 */
	boolean checkIfAllFinished(){
		if(backupDb!=null){
			return !backupDb.CheckIfHasUnfinishedWithCustomerID();
		}else{
			return false;
		}
	}
	
	/**
	 * Scan progress moves through the stages 1, 15, 30 and 100. The local comparison then adds its
	 * share while walking files.
	 */
	private void doBackup()
	{
		progressInfo.progress2 = 1;
		UpdateScanProgress();
		
		// The server listing is read only when the task has no database items yet. Later runs rely
		// on the stored records.
		if (backupDb.GetItemsByTaskID(backupTask.DBID) == null)
		{
			FuncResult result = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, CFolderPath, true);
			
			// A network failure is detected by matching the description against the localized
			// message or its English text. It shows a toast and ends the run.
			if (result != null && result.Description != null 
					&& (result.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("API_Descr_NetworkError"))
					|| result.Description.equalsIgnoreCase("Failed to connect to the internet, please check your network settings.")))
			{
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				progressInfo.progress2 = 100;
				UpdateProgress();
				return;
			}
			
			if ((result != null && !result.Result) || cancelled)
			{
				progressInfo.progress2 = 100;
				UpdateProgress();
				return;
			}
			
			progressInfo.progress2 = 15;
			UpdateScanProgress();
			if (result != null && result.ObjValue != null)
			{
				if (((List<Object>)result.ObjValue).size() > 0)
				{
					List<Object> server_file_list = (List<Object>)result.ObjValue;
					for (Object file : server_file_list)
					{
						// Only top-level items with ObjType 1 are recorded here. InsertServerItems
						// recurses into folders only for entries it reaches itself.
						if (((ObjItem)file).ObjType == 1)
						{
							InsertServerItems((ObjItem)file);
						}
					}
				}
			}
		}
		
		clearPartFileOnServer();
		
		XLog.logINFOToFile(TAG, "doBackup ---1 LFolderPath");
		progressInfo.progress2 = 30;
		UpdateScanProgress();
		CompareLocalFilesWithDBRecords(this.LFolderPath);
		XLog.logINFOToFile(TAG, "doBackup ---2");
		progressInfo.progress2 = 100;
		UpdateScanProgress();
		if (cancelled)
		{
			return;
		}	
		
		XLog.logINFOToFile(TAG, "before do action ---");
		DoAction();
		
		try {
			// Waits one second after the uploads before the final progress report.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		progressInfo.progress2 = 100;
		UpdateProgress();
		return;
	}

	/**
	 * Number of files under the local folder that pass myFileFilter; used to split the 70% scan
	 * share per file.
	 */
	private int Counter = 0;
	/**
	 * Recursively counts the files accepted by myFileFilter. Directories pass the filter, so they
	 * are walked but not counted.
	 */
	private void treefilesCount(File root){
		if (root != null) {
		File[] files = root.listFiles(myFileFilter);
		if(files != null){
	        for (File file : files) {
	          if (file.isDirectory()) {
	        	  treefilesCount(file);
	          } else {
	        	  Counter++;
	          }
	        }
		}
      }
	}
	
	/**
	 * Swaps the LFolderPath prefix for CFolderPath and turns every slash into a backslash. For
	 * example, with LFolderPath "/sdcard/DCIM" and CFolderPath "\Backup", "/sdcard/DCIM/a/b.jpg"
	 * becomes "\Backup\a\b.jpg". localPath is assumed to start with LFolderPath.
	 */
	private String replaceLocalPathWithCloudPath(String localPath)
	{
		String result = null;
		
		if (localPath != null)
		{
			result = CFolderPath + localPath.substring(LFolderPath.length());
			result = result.replace("/", "\\");
		}
		
		return result;
	}

	private String CFolderPath = "";
	private String LFolderPath = "";

	/**
	 * Returns 1 for a regular file and 0 otherwise, matching the ObjType values used for server
	 * items.
	 */
	private int typeOfFile(File file)
	{
		if (file.isFile())
		{
			return 1;
		}
		return 0;
	}
	private final String TAG = "BackupOnetask";
	
	/**
	 * Handles records left in the "uploading" state by an interrupted run. Non-movies lose their
	 * database rows and their server ".part" file is deleted. Movies are reset to "insert_l_n", so
	 * DoAction picks them up again.
	 */
	private void clearPartFileOnServer()
	{
		Cursor cur = backupDb.GetItemstoUpload();
		if (cur == null) return;

		// A set, so a path that appears in several rows yields only one delete request.
		HashSet<String> list_to_delete = new HashSet<String>();
		while (cur.moveToNext())
		{
			String doState = cur.getString(cur.getColumnIndex("doState"));
			if (doState != null)
			{
				if (doState.equalsIgnoreCase("uploading"))
				{
					String path = cur.getString(cur.getColumnIndex("path"));
					if (path != null)
					{
						if (!StringUtil.IsMovie(path))
						{
							backupDb.deleteFilesByPath(path);
							list_to_delete.add(path + ".part");
						}
						else
						{
							int taskID = cur.getInt(cur.getColumnIndex("taskID"));
							FileInfoRecord record = backupDb.GetBackupedItemByPath(path, taskID);
							if (record != null)
							{
								record.doState = "insert_l_n";
								backupDb.update(record);
							}
						}

					}

				}
			}
		}
		
		Object[] objects = list_to_delete.toArray();
		int size = objects.length;
		if (size == 0) return;
		
		String[] paths = new String[size];
		for (int i = 0; i< size; i++)
		{
			paths[i] = (String)objects[i];
		}
		
		new APIDelete(null, paths, "").StartRequest();
	}
	
	/**
	 * Uploads one record and updates its state. The return value is 0 in every branch.
	 */
	public int upload(FileInfoRecord record)
	{
		// fileType 1 is a file; any other value is treated as a folder and created with
		// NewEditFolder.
		if (record.fileType == 1)
		{
			File file;
			file = new File(replaceCloudPathWithLocalPath(record.filePath));
			if (file.exists())
			{
				// Convert the current local time to UTC for comparing
				Date currentDate = StringUtil.LocalDateToUTC(new Date(System.currentTimeMillis()));
				
				// Movies that are still changing are not uploaded yet; only their size and time are recorded.
				if (StringUtil.IsMovie(file.getName())
						&& (file.length() != record.fileSize 
								|| (((currentDate.getTime() - record.fileModifyTime.getTime()) <= 5000))))
				{
					// A movie is deferred when its size differs from the stored size, or when the
					// stored time is within 5 seconds of now. Only its size and time are
					// refreshed. For example, a record at 10 MB with the file now at 12 MB is
					// saved as 12 MB, and a later pass uploads it once the size holds and more
					// than 5 seconds have passed.
					record.fileModifyTime = currentDate;
					record.fileSize = file.length();
					backupDb.update(record);
					
					return 0;
				}
				else
				{
					record.fileSize = file.length();
					// Marked "uploading" before the transfer, so a run stopped mid-transfer is
					// found by clearPartFileOnServer next time.
					record.doState = "uploading";
					
					backupDb.update(record);
				}
				
				String ParentPath = PathUtil.GetParentPath(record.filePath);
				boolean bMovie = StringUtil.IsMovie(record.filePath);
				// The start size stored for this path is passed to UploadFile together with the
				// movie flag.
				long beginSize = backupDb.GetStartSizeByPath(record.filePath, record.taskID);
				FuncResult result = ApplicationBase.getInstance().apiUtil.UploadFile(ParentPath, file, 0, true, ""+backupTask.DBID, this, beginSize, bMovie);		
								
				// When the first attempt fails with status "13" and the file still exists, the
				// parent folder is created with the file's modified time and the upload is tried
				// once more.
				if (!result.Result && (result.status!=null&& result.status.equalsIgnoreCase("13") && file.exists()))
				{
					Date tempDate = new Date(file.lastModified());
					FuncResult reuslt = ApplicationBase.getInstance().apiUtil.NewEditFolder(ParentPath, "", tempDate);
					
					if (reuslt.Result)
					{
						result = ApplicationBase.getInstance().apiUtil.UploadFile(ParentPath, file, 0, true, ""+backupTask.DBID, this, beginSize, bMovie);
					}
				}
				
				if (result.Description!=null && result.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("API_Descr_NotEnoughStorage"))){
					
					 // Toasts must be shown on the main thread, so the message is posted to the
					 // main-looper handler.
					 handler.post(new Runnable() { 
			             @Override public void run()
			             {
		                    Toast toast = Toast.makeText(ApplicationBase.getInstance().getApplicationContext(), "",
	  								Toast.LENGTH_SHORT);
			  				toast.setGravity(Gravity.CENTER, 0, 0);
	  						toast.setText("Yoh don't have enough storage, please check your account."); 
	  						toast.show();
		                 }
		               });
				}
				
				if (result.Result)
				{
					record.fileModifyTime =StringUtil.LocalDateToUTC(new Date(file.lastModified()));
					record.fileSize = file.length();
					record.doState = "uploaded_f";
					record.partSize = (long)file.length();
					record.localCompared = 1L;
					
					// On success the record is stored as "uploaded_f", and its size and part size
					// are set to the full file length.
					backupDb.updateAllByPath(record);
				}
				else
				{
					// Failed non-movie records are deleted and are created again by the next local
					// scan. Failed movies keep their state for clearPartFileOnServer to reset.
					if (!StringUtil.IsMovie(record.filePath))
					{
						backupDb.delete(record);
					}
				}
			}
			else
			{
				// The local file is gone, so its record is dropped rather than uploaded.
				backupDb.delete(record.DBID);
			}
		}
		else
		{
			File file;
			
			file = new File(replaceCloudPathWithLocalPath(record.filePath));
			if (file.exists())
			{
				Date tempDate = new Date(file.lastModified());
				FuncResult result = ApplicationBase.getInstance().apiUtil.NewEditFolder(record.filePath, "", tempDate);

				if (result.Result)
				{
					record.fileModifyTime =StringUtil.LocalDateToUTC(tempDate);
					record.fileSize = 0L;
					record.doState = "uploaded_f";
					record.localCompared = 1L;
					backupDb.update(record);
				}
				else
				{
					// A folder that could not be created is set back to "upload", so a later run
					// tries again.
					record.doState = "upload";
					backupDb.update(record);
				}
			}
			else
			{
				backupDb.delete(record.DBID);
			}
		}
		return 0;
	}
	
	/**
	 * Accepts media files and every non-file entry such as a directory, but skips hidden entries
	 * and names starting with a dot.
	 */
	private FileFilter myFileFilter = (f)-> {
		return (StringUtil.isMedia(f.getName()) || !f.isFile()) && !f.isHidden() && !f.getName().startsWith(".");
	};
	
	/**
	 * Each file adds perFileOccurOfSeventy to scan progress, capped at 100. Non-media files stop
	 * here without a record. Directories get a record and are then walked recursively.
	 */
	private void updateLocalTODB(File f)
	{
		if (f.isFile())
		{
			progressInfo.progress2 += perFileOccurOfSeventy;
			if (progressInfo.progress2 > 100) progressInfo.progress2 = 100;
			UpdateScanProgress();

			if (!StringUtil.isMedia(f.getName().toLowerCase()))
			{
				return;
			}
		}		
		insertorupdateDbAccordingToLocalFile(f);
		if(f.isDirectory())		{
			File[] sub_files = f.listFiles(myFileFilter);
			if (sub_files != null)
			{
				for (File sub_File : sub_files)
				{
					if (sub_File.length() > 0)
					{
						updateLocalTODB(sub_File);
						
						if(cancelled)
						{
							return;
						}	
					}
					else
					{
						// Zero-length children are not scanned; any records for their cloud path
						// are removed.
						String filePath = replaceLocalPathWithCloudPath(sub_File.getAbsolutePath());
						backupDb.deleteFilesByPath(filePath);
					}
				}
			}
		}
	}
	/**
	 * Share of scan progress per counted file, so that walking every file moves progress from 30
	 * to about 100.
	 */
	private double perFileOccurOfSeventy = 0;
	private void CompareLocalFilesWithDBRecords(String LFolderPath)
	{
		
		File file = new File(LFolderPath);
		
		if (!file.exists())
		{
			progressInfo.desc = LFolderPath;
			progressInfo.progress2 = 100;
			progressInfo.status = -2;
			UpdateProgress();
			return;
		}
		XLog.logINFOToFile(TAG, "CompareLocalFilesWithDBRecords ---"+LFolderPath);	
		
		File[] fs = file.listFiles(myFileFilter);
		XLog.logINFOToFile(TAG, "CompareLocalFilesWithDBRecords ---Local file num::"+fs.length);	
		
		Counter = 0;
		if(fs.length!=0)
			treefilesCount(file);
		
		XLog.logINFOToFile(TAG, "CompareLocalFilesWithDBRecords ---Local file real num::"+Counter);	
		
		// For example, 140 counted files give 0.5 points each. When the count is 0 the value is
		// infinite, but then no file reaches the increment.
		perFileOccurOfSeventy = ((double)70/(double)Counter);
		
		for(File f : fs)
		{
			if(cancelled)
			{
				LogUtil.logBackUpInfoToFile("CompareLocalFilesWithDBRecords break "+f.getName());
				break;
			}
			
			if(f.length()<=0){
				LogUtil.logBackUpInfoToFile("CompareLocalFilesWithDBRecords f.length()<=0 "+f.getName());
				String filePath = replaceLocalPathWithCloudPath(f.getAbsolutePath());
				backupDb.deleteFilesByPath(filePath);
			}else{
				// Files modified within the last four hours are only logged; they are processed
				// like any other file.
				if(System.currentTimeMillis()-f.lastModified()<4*60*60*1000L){
					XLog.logINFOToFile(TAG, "before Try to updateLocalTODB "+f.getName());
				}
				updateLocalTODB(f);
			}
		}	
		
	}	
	
	/**
	 * Adds a server item to the database as "insert_s", so the later local scan can compare sizes
	 * against it. Folder contents are recorded before the folder itself.
	 */
	private void InsertServerItems(ObjItem file)
	{
		if (file == null) return;
		
		// Leftover ".part" files of non-movies are deleted on the server and never recorded.
		if (file.ObjPath.endsWith(".part")
				&& !StringUtil.IsMovie(file.ObjPath.replace(".part", "").trim()))
		{
			// Now delete the part files.
			String[] paths = {file.ObjPath};
			new APIDelete(null, paths, "").StartRequest();
			return;
		}
		
		if(cancelled)
		{
			return;
		}
		
		// Names ending in "~" are ignored.
		if (file.ObjPath.endsWith("~")){
			return;
		}
		
		if (file.ObjType == 0)
		{
			FuncResult folderList = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, file.ObjPath, true);
			
			if (!folderList.Result || cancelled) return;
			
			if (folderList.ObjValue != null)
			{
				if (((List<ObjItem>)folderList.ObjValue).size() > 0)
				{
					List<ObjItem> server_file_list = (List<ObjItem>)folderList.ObjValue;
					for (ObjItem t_file : server_file_list)
					{
						InsertServerItems(t_file);
					}
				}
			}
		}

		final FileInfoRecord record = new FileInfoRecord();
		record.customerID = ApplicationBase.getInstance().GetCustomID();
		record.doState = "insert_s";
		record.fileModifyTime = (file.ModifyTime);
		record.createTime = (file.CreateTime);
		record.fileSize = file.ObjSize;
		// The server size is stored as both fileSize and startSize.
		record.startSize = (file.ObjSize);
		record.filePath = (file.ObjPath);
		record.fileType = file.ObjType;
		record.taskID = backupTask.DBID;
		backupDb.add(record);
	}
	
	/**
	 * Creates or updates this task's record for a local file or folder. ".part" files are skipped.
	 */
	private void insertorupdateDbAccordingToLocalFile(File file){		
		if (cancelled || file == null || file.getName().toLowerCase().endsWith(".part")) return;

		String filePath =replaceLocalPathWithCloudPath(file.getAbsolutePath());
		int fileType = typeOfFile(file);
		Date currentDate = StringUtil.LocalDateToUTC(new Date(System.currentTimeMillis()));
		
		// True when the path is already recorded as backed up outside this task; a new record then
		// starts as "uploaded_f" instead of "insert_l_n".
		boolean uploadedNoTask = backupDb.GetBackupedItemByPathWithNoTaskID(filePath,backupTask.DBID);
		// need to find already has task id record
		FileInfoRecord backupedRecord = backupDb.GetBackupedItemByPath(filePath,backupTask.DBID);
		if(backupedRecord ==null ){
			XLog.logINFOToFile(TAG, "real insert file to db" + file.getName());					
			backupedRecord = new FileInfoRecord();
			backupedRecord.customerID = ApplicationBase.getInstance().GetCustomID();
			
			if(uploadedNoTask){
				backupedRecord.doState = "uploaded_f";
			}else{
				backupedRecord.doState = "insert_l_n";
			}

			// New folder records always start as "upload" so that DoAction creates the folder.
			if (fileType == 0){
				backupedRecord.doState = "upload";
			}
			backupedRecord.localCompared=1L;
			backupedRecord.fileModifyTime = currentDate;
			backupedRecord.createTime =  currentDate;
			backupedRecord.fileSize = file.length();
			backupedRecord.startSize = file.length();
			backupedRecord.filePath = filePath;
			backupedRecord.fileType = fileType;
			backupedRecord.taskID = backupTask.DBID;
			backupDb.add(backupedRecord);
		}
		
		
		// File state rules: "insert_l_n" becomes "upload". "insert_s" or "uploaded_f" becomes
		// "upload" only when the local size differs from the stored size; for example, stored 2048
		// bytes against a local 4096 means a re-upload. Other states are left unchanged.
		if (fileType == 1){
			if(backupedRecord.doState.equals("insert_l_n")){
				backupedRecord.doState = "upload";
			}else if(backupedRecord.doState.equals("insert_s")||backupedRecord.doState.equalsIgnoreCase("uploaded_f")){
					if(file.length() != backupedRecord.fileSize){
						backupedRecord.doState = "upload";
					}else{
						backupedRecord.doState = "uploaded_f";
					}
			}
			
			backupedRecord.localCompared=1L;
			backupedRecord.taskID = backupTask.DBID;
			backupDb.update(backupedRecord);
		}		
	}
	/**
	 * Time of the last report that was sent; UpdateScanProgress and UpdateProgress share it for
	 * throttling.
	 */
	private Date lastUpdateTime = new Date();
	/**
	 * Progress value at the last time-left estimate; used as the base for the next speed figure.
	 */
	private double lastProgress = 0;
	/**
	 * Intermediate scan values are throttled, while 99 and 100 always go out, so the final state
	 * is never dropped.
	 */
	private void UpdateScanProgress()
	{
		
		// Intermediate scan updates are sent at most once every two seconds.
		Date now = new Date();
		if (progressInfo.progress2 != 100 && progressInfo.progress2 != 99)
		{
			if ((now.getTime() - lastUpdateTime.getTime()) < 2000)
			{
				return;
			}
			
			if (AppBase.backup_binder != null)
			{
				AppBase.backup_binder.UpdateScan(progressInfo);
			}
			lastUpdateTime = now;
			return;
		}
		
		if (AppBase.backup_binder != null)
		{
			AppBase.backup_binder.UpdateScan(progressInfo);
		}
	}
	
	private void UpdateProgress()
	{
		double speed = 0;
		Date now = new Date();
		if (AppBase.backup_binder != null)
		{
			if (progressInfo.progress2 != 100 && progressInfo.progress2 != 99)
			{
				// Non-final values above zero are dropped when less than two seconds have passed
				// since the last report.
				if (progressInfo.progress2 > 0 && (now.getTime() - lastUpdateTime.getTime()) < 2000 && progressInfo.progress2 < 100)
				{
					return;
				}
				
				// Speed is in progress points per millisecond, so timeLeft is in milliseconds. For
				// example, going from 40 to 50 over 2000 ms gives 0.005, and the 50 points left
				// take 10000 ms.
				speed = (progressInfo.progress2 - lastProgress) / (now.getTime() - lastUpdateTime.getTime());
				if (speed > 0)
				{
					progressInfo.timeLeft = (long)((100 - progressInfo.progress2) / speed);
					lastProgress = progressInfo.progress2;
				}
				
				AppBase.backup_binder.Update(progressInfo);
				lastUpdateTime = now;
			}
			else
			{
				AppBase.backup_binder.Update(progressInfo);
			}
		}
	}
	

	/**
	 * Progress is the share of total bytes done; for example, 50 MB of 200 MB gives 25. Values of
	 * 99 or more are not sent here, so the final report comes from DoAction or doBackup.
	 */
	private void UpdateActionProgress(long outSize)
	{
        progressInfo.outSizeOnce = outSize;
        doneSizeALLFILEs += outSize;
		if (totalSize > 0)
		{
			progressInfo.progress2 = 100 * (double)doneSizeALLFILEs / totalSize * 1.00000;
		}
		
		if (progressInfo.progress2 < 99)
		{
			UpdateProgress();
		}
	}
	
	/**
	 * Uploads every record in the "upload" or "insert_l_n" state. The first cursor pass counts
	 * items and the second does the uploads.
	 */
	private void DoAction()
	{
		XLog.logINFOToFile(TAG, "begin do action");
		// check internet connection
		if(!NetworkManager.GetInternetState()){
			return;
		}
		//check it only allow wifi
		String backuponlywifi = SystemSettings.GetValueByKey("backuponlywifi");
		// An empty Wi-Fi-only setting is saved as "on", so by default nothing is uploaded over
		// mobile data alone.
		if(backuponlywifi.equalsIgnoreCase("")){
			SystemSettings.SetValueByKey("backuponlywifi", "on");
			backuponlywifi = "on";
    	}
    	if(!NetworkManager.GetWifiState()&&NetworkManager.GetGprsState()&&backuponlywifi.equalsIgnoreCase("on")){	    		
    		return;
    	}

		try
		{
			int index = -1;
			XLog.logINFOToFile(TAG, "Get Items toBackup By TaskID::"+backupTask.DBID);		
			Cursor cur = backupDb.GetItemstoBackupByTaskID(backupTask.DBID);
			if(cur !=null && !cur.isClosed() ){
				cur.moveToFirst();
				XLog.logINFOToFile(TAG, "Get Items toBackup"+!cur.isAfterLast());
				// Totals come from the database, so a resumed task starts its byte progress at
				// what is already finished.
				totalSize = backupDb.CalculateTotalSize(backupTask.DBID);
				doneSizeALLFILEs = backupDb.CalculateFinishedSize(backupTask.DBID);
				while(!cur.isAfterLast()){
					// Only rows whose column 3 is not "0" count toward totalNum and doneNum.
					if(!cur.getString(3).equals("0")){
						progressInfo.totalNum += 1;
						String doState = cur.getString(6);
						if(doState!=null&&doState.equalsIgnoreCase("uploaded_f")){
							progressInfo.doneNum += 1;
						}
					}
					cur.moveToNext();
				}	
				
				progressInfo.progress2 = 0;
				UpdateProgress();
				cur.moveToFirst();
				XLog.logINFOToFile(TAG, "do Backup");
				while(!cur.isAfterLast()){
					System.gc();
					FileInfoRecord record = backupDb.CursorToRecord(cur);
					if (index == -1)
					{
						index = cur.getColumnIndex("doState");
					}
					//check internet connection
					if(!NetworkManager.GetInternetState()){
						XLog.logINFOToFile(TAG, "do Backup !NetworkManager.GetInternetState()");
						break;
					}
					//check it only allow wifi
					String backuponlywifi_loop = SystemSettings.GetValueByKey("backuponlywifi");
					if(backuponlywifi_loop.equalsIgnoreCase("")){
						SystemSettings.SetValueByKey("backuponlywifi", "on");
						backuponlywifi_loop = "on";
			    	}
			    	if(!NetworkManager.GetWifiState()&&NetworkManager.GetGprsState()&&backuponlywifi_loop.equalsIgnoreCase("on")){	    		
			    		XLog.logINFOToFile(TAG, "do Backup break 249");
			    		break;
			    	}
			    	
			    	String backupFeatureOnOrOff = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
					// A missing or "off" backup feature setting stops the loop just like
					// cancelling does.
					if(cancelled || "".equalsIgnoreCase(backupFeatureOnOrOff) || backupFeatureOnOrOff.equalsIgnoreCase("off")){
						cur.close();
						XLog.logINFOToFile(TAG, "do Backup break 256");
						break;
					}
			    	
					String doState = cur.getString(index);
					if (doState.equals("upload")||doState.equals("insert_l_n")){
						 
						try{
							XLog.logINFOToFile(TAG, "upload..." + record.filePath);
			    		}catch (Exception e) {
							e.printStackTrace();
						}
						realDoneBackTask = true;
						SystemSettings.SetValueByKey(Commonparams.last_Backup_upload_Time,StringUtil.getYMD((new Date())));
						upload(record);
						
						if (cancelled)
						{
							break;
						}
					}
					
					if(!cur.getString(3).equals("0")&&(doState.equals("upload")||doState.equals("insert_l_n"))){
						progressInfo.doneNum += 1;
						UpdateProgress();
					}
					cur.moveToNext();
				}
				cur.close();
				// After the loop, done is forced to equal total, whether the loop finished or
				// broke off early.
				progressInfo.doneNum = progressInfo.totalNum;
				UpdateProgress();
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void UpdateThumbnailOfMedia(String cloudPath)
	{
		if (AppBase.backup_binder != null)
		{
			AppBase.backup_binder.refreshMediaThumb(cloudPath);
		}
	}
	
	/**
	 * Tied to the main looper, so toasts can be posted from the backup thread.
	 */
	private Handler handler = new  Handler(Looper.getMainLooper());

	private void showToast(String text) {
        
        if (handler != null) {
        	handler.post(new Runnable() { 
	            @Override public void run()
	            {
	            	Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
	  				toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setText(text); 
					toast.show();
	            }
	        });
        }
    }

	@Override
	public boolean IfCancelled()
	{
		return cancelled;
	}

	@Override
	public void SetCancelled(boolean cancelled)
	{
	}
	@Override
	public void setForceBack(boolean b) {

	}
	@Override
	public boolean shouldForceBack() {
		return false;
	}
}

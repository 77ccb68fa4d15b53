/*
 * Builds album data, meaning folders with cover entries, from the image and video rows of the
 * device's MediaStore. Each scan entry point queries the provider in its own way and either
 * collects distinct parent folders into albumsFolderList or groups file rows by folder into a map.
 * It then hands off to archiveAlbumInfo2, 3 or 4, which turn that state into an AlbumViewData2 and
 * report it, or null, through the OnScanImageFinish2 callback. The SORT_FIELD_ALBUM setting picks
 * the order: 0 gives a descending query. The instance fields are shared between a scan and its
 * archive step, so each scan clears and refills them. Static helpers separately ask the system
 * media scanner to index media files under the most recently modified top-level folders of the
 * storage root.
 */
package com.cydanix.album.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.app.LoaderManager;

import com.cydanix.album.entity.AlbumViewData2;
import com.cydanix.album.entity.SimpleFile;
import com.cydanix.album.intface.OnScanImageFinish2;
import com.cydanix.album.util.AlbumUtils;
import com.cydanix.album.util.Constants;

import dhq.common.data.AlbumBean;
import dhq.common.data.SystemSettings;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps the results of its latest scan in its fields, and the archive methods read
 * those fields, so they reflect whichever scan last ran on the same instance.
 */
public class ImageScannerModelImpl2 implements ImageScannerModel {
    private static final String TAG = "ImageScannerModelImpl2";

    /**
     * Overwritten by every scan entry point; the finishing branch of each scan reports through it,
     * and a null callback means no result is built or delivered.
     */
    private OnScanImageFinish2 mOnScanImageFinish;
    /**
     * Full Files-table projection with id, path, size, both dates, parent, type, MIME type,
     * display name and title.
     */
    private final static String[] QUERY_Columns_old = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.PARENT,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.TITLE};


    // Injected into the provider's SQL: closes a sub-select and groups the rows by parent folder
    private final static String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE
            + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            + ") ORDER BY " + MediaStore.Files.FileColumns.DATE_MODIFIED + " ) GROUP BY (" + MediaStore.Files.FileColumns.PARENT;

    /**
     * The second entry carries FROM (SELECT *, so together with SELECTION the provider statement
     * becomes a count per parent folder over image and video rows, returning fileCount and one
     * DATA path for each folder group; startScanImage2 reads only DATA.
     */
    private final static String[] QUERY_Columns = new String[]{
            "COUNT(" + MediaStore.Files.FileColumns.PARENT + ") AS fileCount", MediaStore.Files.FileColumns.DATA + " FROM " +
            "(SELECT *"
    };

    /**
     * Uses the same sub-select trick as QUERY_Columns, but returns MEDIA_TYPE and _ID for each
     * parent-folder group; startScanImage3 uses these to build image or video content URIs.
     */
    private final static String[] QUERY_Columns_androidQ = new String[]{
            MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns._ID + " FROM " + "(SELECT *"
    };

    /**
     * External Files-table URI; startScanImage2 and startScanImage3 build the same URI inline.
     */
    private final static Uri queryUri = MediaStore.Files.getContentUri("external");

    /**
     * Id-only projections used by startScanImage4, which resolves each file path through getPath
     * instead of reading DATA.
     */
    private final String[] projection_video = new String[]{
            MediaStore.Video.Media._ID,
    };

    private final String[] projection_image = new String[]{
            MediaStore.Images.Media._ID,
    };


    /**
     * Id plus DATA, for startScanImage5, which takes the file path straight from the DATA column.
     */
    private final String[] projection_image_Q = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
    };

    /**
     * startScanImage6 and archiveWithFolder read this projection by position: 1 path, 2 date
     * modified, 3 display name, 4 size, 5 date added, so reordering it breaks those loops.
     */
    private final String[] projection_image_Q2 = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
    };

    /**
     * Video counterpart of projection_image_Q, read the same way by startScanImage5.
     */
    private final String[] projection_video_Q = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
    };
    /**
     * Video counterpart of projection_image_Q2; the same positional reads rely on this order.
     */
    private final String[] projection_video_Q2 = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED,
    };

    /**
     * Distinct parent folder paths in first-seen order, filled by startScanImage2 to 5 and rebuilt
     * from map keys by archiveAlbumInfo3 and 4; it is passed into AlbumViewData2 as the folder
     * list.
     */
    private final ArrayList<String> albumsFolderList = new ArrayList<>();
    /**
     * Folder path to file list for the folder chosen in archiveWithFolder; archiveAlbumInfo4 reads
     * it.
     */
    private final HashMap<String, List<SimpleFile>> searchAllResult6 = new HashMap<>();

    /**
     * Only startScanImage6 and archiveWithFolder write this field, and the archiveAlbumInfo3/4
     * comparators read it. The other scans declare a local of the same name, so they leave it
     * unchanged.
     */
    public int sortInt = 0;

    /**
     * Runs two provider queries, images then videos, reading DATA to collect distinct parent
     * folders. archiveAlbumInfo2 then lists each folder's files on disk, and elapsed times of the
     * phases are written to the log file.
     */
    @Override
    public void startScanImage5(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish) {
        long time = System.currentTimeMillis();
        mOnScanImageFinish = onScanImageFinish;
        String sortString = " DESC";
        // The setting is parsed as an int: 0 chooses DESC, so the newest rows come first; any
        // other value chooses ASC.
        int sortInt = StringUtil.StrToInt(SystemSettings.GetValue(context, "SORT_FIELD_ALBUM"));
        if (sortInt == 0) {
            sortString = " DESC";
        } else {
            sortString = " ASC";
        }
        // The Audio constant resolves to the date_added column name shared by MediaStore tables,
        // so image rows are ordered by when they were added.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection_image_Q, null, null, MediaStore.Audio.Media.DATE_ADDED + sortString);
        // Cleared after the query so that the folder list holds only this scan's results; the
        // cursor order decides folder order, and a folder enters the list at its first row.
        albumsFolderList.clear();

        XLog.logINFOToFile("mOnScanImageProcess 1 --", "" + (System.currentTimeMillis() - time));
        time = System.currentTimeMillis();
        if (cursor != null && cursor.getCount() != 0) {
            int colid = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // moveToFirst followed by moveToPrevious leaves the cursor before the first row, so
            // the moveToNext loop starts at row 0.
            cursor.moveToFirst();

            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                String path = cursor.getString(colid);
                // Rows with no stored path contribute no folder.
                if (path == null) continue;
                File f = new File(path);
                String parentPath = f.getParent();
                // contains is a linear search, which keeps folders unique: paths /a/1.jpg,
                // /b/2.jpg, /a/3.jpg give [/a, /b].
                if (!albumsFolderList.contains(parentPath)) {
                    albumsFolderList.add(parentPath);
                }

            }
        }
        XLog.logINFOToFile("mOnScanImageProcess 2 --", "" + (System.currentTimeMillis() - time));

        time = System.currentTimeMillis();
        // The image cursor is closed before the variable is reused for the video query.
        if (cursor != null) cursor.close();
        // Video rows are appended to the same list, so a folder that holds both kinds appears
        // once, at the position of its first image.
        cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection_video_Q, null, null, MediaStore.Audio.Media.DATE_ADDED + sortString);
        XLog.logINFOToFile("mOnScanVideoProcess 3 --", "" + (System.currentTimeMillis() - time));

        time = System.currentTimeMillis();

        if (cursor != null && cursor.getCount() != 0) {
            // The Images DATA constant names the same column as the video table's DATA, so the
            // index is valid on this cursor.
            int colid = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                String path = cursor.getString(colid);
                if (path == null) continue;
                File f = new File(path);
                String parentPath = f.getParent();
                if (!albumsFolderList.contains(parentPath)) {
                    albumsFolderList.add(parentPath);
                }


            }

        }

        if (cursor != null) cursor.close();
        XLog.logINFOToFile("mOnScanVideoProcess 4 --", "" + (System.currentTimeMillis() - time));
        time = System.currentTimeMillis();

        // An empty folder list reports null; otherwise archiveAlbumInfo2 builds the view data from
        // the folders on disk.
        if (mOnScanImageFinish != null && albumsFolderList != null) {
            if (albumsFolderList.size() == 0) {
                mOnScanImageFinish.onFinish(null);
            } else {

                XLog.logINFOToConsole("mOnScanImageFinish", "" + (System.currentTimeMillis() - time));
                AlbumViewData2 albumViewData = archiveAlbumInfo2(context);
                mOnScanImageFinish.onFinish(albumViewData);
            }
        }

        XLog.logINFOToFile("mOnScanVideoProcess 5 --", "san end");
    }

    /**
     * Same flow as startScanImage5, but the query returns only ids, and every row's path is
     * resolved by building a content URI and passing it to getPath, which is one resolve per row.
     */
    @Override
    public void startScanImage4(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish) {
        mOnScanImageFinish = onScanImageFinish;
        String sortString = " DESC";
        int sortInt = StringUtil.StrToInt(SystemSettings.GetValue(context, "SORT_FIELD_ALBUM"));
        if (sortInt == 0) {
            sortString = " DESC";
        } else {
            sortString = " ASC";
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection_image, null, null, MediaStore.Audio.Media.DATE_ADDED + sortString);
        albumsFolderList.clear();
        if (cursor != null && cursor.getCount() != 0) {
            // The Images _ID constant names the shared _id column, so this index also serves the
            // video cursor below.
            int colid = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

            cursor.moveToFirst();

            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(colid);
                // Builds the per-item content URI from the table's base URI and the row id.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                if (uri == null) continue;
                // getPath returns null when decoding fails, the text is empty, or resolution
                // throws; such rows are skipped.
                String path = getPath(uri, context, "image");
                if (path == null) continue;

                File f = new File(path);
                String parentPath = f.getParent();
                if (!albumsFolderList.contains(parentPath)) {
                    albumsFolderList.add(parentPath);
                }


            }
        }

        if (cursor != null) cursor.close();
        // Second pass over videos with the id-only projection; its paths are resolved with the
        // "video" type.
        cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection_video, null, null, MediaStore.Audio.Media.DATE_ADDED + sortString);

        if (cursor != null && cursor.getCount() != 0) {
            int colid = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

            cursor.moveToFirst();

            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(colid);
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                if (uri == null) continue;

                String path = getPath(uri, context, "video");
                if (path == null) continue;

                File f = new File(path);
                String parentPath = f.getParent();
                if (!albumsFolderList.contains(parentPath)) {
                    albumsFolderList.add(parentPath);
                }


            }

        }


        if (cursor != null) cursor.close();
        // Same finishing rule as startScanImage5: an empty list reports null, otherwise the
        // archived folders are reported.
        if (mOnScanImageFinish != null && albumsFolderList != null) {
            if (albumsFolderList.size() == 0) {
                mOnScanImageFinish.onFinish(null);
            } else {

                AlbumViewData2 albumViewData = archiveAlbumInfo2(context);
                mOnScanImageFinish.onFinish(albumViewData);
            }
        }
    }

    /**
     * Issues one grouped query on the Files table, using QUERY_Columns with SELECTION, so each
     * returned row stands for one parent folder and its DATA is one file inside it.
     */
    @Override
    public void startScanImage2(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish) {
        mOnScanImageFinish = onScanImageFinish;
        String sortString = " DESC";
        int sortInt = StringUtil.StrToInt(SystemSettings.GetValue(context, "SORT_FIELD_ALBUM"));
        if (sortInt == 0) {
            sortString = " DESC";
        } else {
            sortString = " ASC";
        }


        // The sort order is appended after the GROUP BY that SELECTION injects, so it orders the
        // folder groups.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), QUERY_Columns, SELECTION, null, MediaStore.Audio.Media.DATE_ADDED + sortString);
        Log.i("mOnScanImageFinish", "-----onLoadFinished-----");
        if (cursor != null && cursor.getCount() != 0) {
            // The list is cleared only when rows came back; on a null or empty cursor the previous
            // list stays and the callback receives null.
            albumsFolderList.clear();

            int colidx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {

                String path = cursor.getString(colidx);
                // Null or empty DATA values are ignored.
                if (path != null && !"".equalsIgnoreCase(path)) {
                    File f = new File(path);
                    // A row whose DATA file is missing on disk is skipped, so its folder is not
                    // added from that row.
                    if (!f.exists()) continue;
                    String parentPath = f.getParent();
                    if (!albumsFolderList.contains(parentPath)) {
                        albumsFolderList.add(parentPath);
                    }
                }


            }


            // If every row was filtered out, the list is empty and archiveAlbumInfo2 returns null,
            // so the callback receives null.
            if (mOnScanImageFinish != null && albumsFolderList != null) {
                AlbumViewData2 albumViewData = archiveAlbumInfo2(context);
                mOnScanImageFinish.onFinish(albumViewData);
            }

        } else {
            // This is the same object that was just stored in mOnScanImageFinish.
            if (onScanImageFinish != null)
                onScanImageFinish.onFinish(null);
        }
        // The cursor is closed only after the callback returns.
        if (cursor != null) cursor.close();


    }

    /**
     * Reads full metadata for images and then videos and groups SimpleFile entries by folder in a
     * local map. archiveAlbumInfo3 then builds albums from that map without listing any folder on
     * disk.
     */
    @Override
    public void startScanImage6(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish) {
        // Local to this call, so concurrent or repeated calls do not share the grouping; the map
        // is passed straight to archiveAlbumInfo3.
        HashMap<String, List<SimpleFile>> searchAllResult5 = new HashMap<>();
        mOnScanImageFinish = onScanImageFinish;
        String sortString;
        // Written to the field because the archiveAlbumInfo3 comparators read sortInt after this
        // method hands off.
        sortInt = StringUtil.StrToInt(SystemSettings.GetValue(context, "SORT_FIELD_ALBUM"));
        if (sortInt == 0) {
            sortString = " DESC";
        } else {
            sortString = " ASC";
        }
        // Image rows ordered by date added in the chosen direction.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection_image_Q2, null, null, MediaStore.Audio.Media.DATE_ADDED + sortString);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                // Positions follow projection_image_Q2; getString returns numeric columns as text,
                // which is parsed below.
                String path = cursor.getString(1);
                String date_modified = cursor.getString(2);
                String display_name = cursor.getString(3);
                String size = cursor.getString(4);
                String date_add = cursor.getString(5);
                if (TextUtils.isEmpty(path)) continue;
                // Falls back to the last path segment: /s/DCIM/a.jpg gives a.jpg. A path ending in
                // / yields an empty name, and the row is dropped on the next line.
                if (TextUtils.isEmpty(display_name)) display_name = path.substring(path.lastIndexOf("/") + 1);
                if (TextUtils.isEmpty(display_name)) continue;
                // A missing size counts as 0 bytes.
                if (TextUtils.isEmpty(size)) size = "0";
                String xx = "";
                // Time in milliseconds comes from the seconds value with "000" appended, for
                // example 123 becomes 123000. Date modified is preferred, then date added, then
                // the current time; the literal text "null" counts as missing.
                if (!TextUtils.isEmpty(date_modified) && !date_modified.equalsIgnoreCase("null")) {
                    xx = date_modified + "000";
                } else if (TextUtils.isEmpty(date_add) || date_add.equalsIgnoreCase("null")) {
                    xx = String.valueOf(System.currentTimeMillis());
                } else {
                    xx = date_add + "000";
                }
                // The folder key is the path with /name removed: /s/DCIM/a.jpg with name a.jpg
                // gives /s/DCIM. If the display name does not match the path's last segment,
                // nothing is removed and the whole path becomes the key.
                String folder = path.replace("/" + display_name, "");
                {
                    SimpleFile simpleFile = new SimpleFile();
                    simpleFile.name = display_name;
                    simpleFile.parent = folder;
                    // parseLong throws NumberFormatException for non-numeric text, which would end
                    // the scan before the callback runs.
                    simpleFile.time = Long.parseLong(xx);
                    simpleFile.path = path;
                    simpleFile.size = Long.parseLong(size);
                    // Get-or-create of the folder's list; the second get returns the same list the
                    // put stored.
                    List<SimpleFile> onePic = searchAllResult5.get(folder);
                    if (onePic == null) {
                        onePic = new ArrayList<SimpleFile>();
                        searchAllResult5.put(folder, onePic);
                    }
                    onePic = searchAllResult5.get(folder);
                    if (onePic != null) {
                        onePic.add(simpleFile);
                    }
                }
            }
        }
        if (cursor != null) cursor.close();
        // Videos go into the same map, so a folder that holds both images and videos becomes one
        // album.
        cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection_video_Q2, null, null, MediaStore.Audio.Media.DATE_ADDED + sortString);

        if (cursor != null && cursor.getCount() != 0) {

            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {

                String path = cursor.getString(1);
                String date_modified = cursor.getString(2);
                String display_name = cursor.getString(3);
                String size = cursor.getString(4);
                String date_add = cursor.getString(5);
                if (TextUtils.isEmpty(path)) continue;
                if (TextUtils.isEmpty(display_name)) display_name = path.substring(path.lastIndexOf("/") + 1);
                if (TextUtils.isEmpty(display_name)) continue;
                if (TextUtils.isEmpty(size)) size = "0";
                String xx = "";
                if (!TextUtils.isEmpty(date_modified) && !date_modified.equalsIgnoreCase("null")) {
                    xx = date_modified + "000";
                } else if (TextUtils.isEmpty(date_add) || date_add.equalsIgnoreCase("null")) {
                    xx = System.currentTimeMillis() + "";
                } else {
                    xx = date_add + "000";
                }
                String folder = path.replace("/" + display_name, "");
                {
                    SimpleFile simpleFile = new SimpleFile();
                    simpleFile.name = display_name;
                    simpleFile.parent = folder;
                    simpleFile.time = Long.parseLong(xx);
                    simpleFile.path = path;
                    simpleFile.size = Long.parseLong(size);
                    List<SimpleFile> onePic = searchAllResult5.get(folder);
                    if (onePic == null) {
                        onePic = new ArrayList<SimpleFile>();
                        searchAllResult5.put(folder, onePic);
                    }
                    onePic = searchAllResult5.get(folder);
                    onePic.add(simpleFile);
                }
            }

        }

        if (cursor != null) cursor.close();
        // An empty map reports null; otherwise archiveAlbumInfo3 builds the albums from this map.
        if (mOnScanImageFinish != null) {
            if (searchAllResult5.size() == 0) {
                mOnScanImageFinish.onFinish(null);
            } else {

                AlbumViewData2 albumViewData = archiveAlbumInfo3(context, searchAllResult5);
                mOnScanImageFinish.onFinish(albumViewData);
            }
        }
    }


    /**
     * Lists the contents of a single folder. The provider is queried for rows whose DATA contains
     * parentFolder/, exact folder matches are kept in searchAllResult6, and archiveAlbumInfo4
     * returns every file rather than covers.
     */
    @Override
    public void archiveWithFolder(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish,
                                  String parentFolder) {
        // Cleared first so that files from a previously opened folder do not mix with this one.
        searchAllResult6.clear();
        mOnScanImageFinish = onScanImageFinish;
        String sortString;
        sortInt = StringUtil.StrToInt(SystemSettings.GetValue(context, "SORT_FIELD_ALBUM"));
        if (sortInt == 0) {
            sortString = " DESC";
        } else {
            sortString = " ASC";
        }
        // This local SELECTION hides the static one. parentFolder is bound as an argument, but any
        // % or _ inside it still acts as a LIKE wildcard.
        String SELECTION = MediaStore.Images.Media.DATA + " LIKE ?";
        // "%folder/%" also matches subfolders: for /s/DCIM, both /s/DCIM/a.jpg and
        // /s/DCIM/Sub/b.jpg match.
        String[] selectionArgs = new String[]{"%" + parentFolder + "/%",};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection_image_Q2, SELECTION, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + sortString);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                String date_modified = cursor.getString(2);
                String display_name = cursor.getString(3);
                String size = cursor.getString(4);
                String date_add = cursor.getString(5);
                if (TextUtils.isEmpty(path)) continue;
                if (TextUtils.isEmpty(display_name)) display_name = path.substring(path.lastIndexOf("/") + 1);
                if (TextUtils.isEmpty(display_name)) continue;
                if (TextUtils.isEmpty(size)) size = "0";
                String xx = "";
                if (!TextUtils.isEmpty(date_modified) && !date_modified.equalsIgnoreCase("null")) {
                    xx = date_modified + "000";
                } else if (TextUtils.isEmpty(date_add) || date_add.equalsIgnoreCase("null")) {
                    xx = System.currentTimeMillis() + "";
                } else {
                    xx = date_add + "000";
                }
                String folder = path.replace("/" + display_name, "");
                // The exact, case-insensitive folder check drops the subfolder matches:
                // /s/DCIM/Sub differs from /s/DCIM.
                if (folder.equalsIgnoreCase(parentFolder)) {
                    SimpleFile simpleFile = new SimpleFile();
                    simpleFile.name = display_name;
                    simpleFile.parent = folder;
                    simpleFile.time = Long.parseLong(xx);
                    simpleFile.path = path;
                    simpleFile.size = Long.parseLong(size);
                    List<SimpleFile> onePic = searchAllResult6.get(folder);
                    if (onePic == null) {
                        onePic = new ArrayList<SimpleFile>();
                        searchAllResult6.put(folder, onePic);
                    }
                    onePic = searchAllResult6.get(folder);
                    onePic.add(simpleFile);
                }
            }


        }


        if (cursor != null) cursor.close();
        // The same selection and arguments are used for videos, filtered the same way below.
        cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection_video_Q2, SELECTION, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + sortString);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {

                String path = cursor.getString(1);
                String date_modified = cursor.getString(2);
                String display_name = cursor.getString(3);
                String size = cursor.getString(4);
                String date_add = cursor.getString(5);
                if (TextUtils.isEmpty(path)) continue;
                if (TextUtils.isEmpty(display_name)) display_name = path.substring(path.lastIndexOf("/") + 1);
                if (TextUtils.isEmpty(display_name)) continue;
                if (TextUtils.isEmpty(size)) size = "0";
                String xx = "";
                if (!TextUtils.isEmpty(date_modified) && !date_modified.equalsIgnoreCase("null")) {
                    xx = date_modified + "000";
                } else if (TextUtils.isEmpty(date_add) || date_add.equalsIgnoreCase("null")) {
                    xx = System.currentTimeMillis() + "";
                } else {
                    xx = date_add + "000";
                }
                String folder = path.replace("/" + display_name, "");
                if (folder.equalsIgnoreCase(parentFolder)) {
                    SimpleFile simpleFile = new SimpleFile();
                    simpleFile.name = display_name;
                    simpleFile.parent = folder;
                    simpleFile.time = Long.parseLong(xx);
                    simpleFile.path = path;
                    simpleFile.size = Long.parseLong(size);
                    List<SimpleFile> onePic = searchAllResult6.get(folder);
                    if (onePic == null) {
                        onePic = new ArrayList<SimpleFile>();
                        searchAllResult6.put(folder, onePic);
                    }
                    onePic = searchAllResult6.get(folder);
                    onePic.add(simpleFile);
                }
            }

        }

        if (cursor != null) cursor.close();
        // No matching file reports null; otherwise archiveAlbumInfo4 lists the folder.
        if (mOnScanImageFinish != null) {
            if (searchAllResult6.size() == 0) {
                mOnScanImageFinish.onFinish(null);
            } else {

                // archiveAlbumInfo4 reads searchAllResult6 and sortInt, both set by this call.
                AlbumViewData2 albumViewData = archiveAlbumInfo4(context);
                mOnScanImageFinish.onFinish(albumViewData);
            }
        }
    }

    /**
     * Lists each folder in albumsFolderList on disk through AlbumUtils.getFilesorderByDate and
     * emits at most Constants.MulCoverNum AlbumBean covers per folder. The total counts every
     * listed file. An empty folder list returns null.
     */
    @Override
    public AlbumViewData2 archiveAlbumInfo2(Context context) {

        XLog.logINFOToFile("archiveAlbumInfo2 begin--", " folder size ---" + albumsFolderList.size());
        int allCount = 0;
        int size2 = albumsFolderList.size();
        List<AlbumBean> albumFolderCoverList = new ArrayList<>();
        if (size2 > 0) {
            // Folders are visited in albumsFolderList order, so album order follows the scan's
            // first-seen order.
            for (int j = 0; j < albumsFolderList.size(); j++) {
                XLog.logINFOToFile("archiveAlbumInfo2 --", " getFilesorderByDate --- 1 " + albumsFolderList.get(j));
                File file = new File(albumsFolderList.get(j)); // 文件夹列表
                // The sort setting is read again for every folder and passed to the disk listing,
                // which decides which files become covers.
                File[] oneFolderList = AlbumUtils.getFilesorderByDate(file,
                        StringUtil.StrToInt(SystemSettings.GetValue(context, "SORT_FIELD_ALBUM")));
                XLog.logINFOToFile("archiveAlbumInfo2 --", " getFilesorderByDate --- 2 " + albumsFolderList.get(j));

                // A null listing skips the folder, adding neither covers nor count.
                if (oneFolderList != null) {
                    int iSize = oneFolderList.length;
                    // The whole folder length is counted, not just the covers kept below.
                    allCount += iSize;
                    XLog.logINFOToFile("archiveAlbumInfo2 --", " file : oneFolderList  begin --" + oneFolderList.length);
                    for (int i = 0; i < oneFolderList.length; i++) {
                        File filei = oneFolderList[i];
                        AlbumBean configBean = new AlbumBean();
                        // Every cover of a folder carries that folder's full file count.
                        configBean.setTotalSize(iSize);
                        configBean.setParentFolderName(file.getName());
                        configBean.setName(filei.getName());
                        // The id is the File object's hash code, derived from its path.
                        configBean.setFileID(filei.hashCode());
                        configBean.setFilePath(filei.getAbsolutePath());
                        configBean.setModifyDate(new Date(filei.lastModified()));
                        configBean.setParentPath(file.getAbsolutePath());
                        configBean.setParentFolderIndex(-1);
                        // Only the first file of each folder is flagged; it is the folder's lead
                        // cover.
                        if (i == 0) {
                            configBean.setIsNewTimeOrName(true);
                        }
                        albumFolderCoverList.add(configBean);

                        // Stops after index MulCoverNum - 1; if it were 4, indexes 0 to 3 are
                        // kept.
                        if (i >= Constants.MulCoverNum - 1)
                            break;
                    }

                    XLog.logINFOToFile("archiveAlbumInfo2 --", " file : oneFolderList  end-- at --- outer pos " + j);
                }

            }
            AlbumViewData2 albumViewData = new AlbumViewData2();
            albumViewData.setAlbumFolderCoverList(albumFolderCoverList);
            albumViewData.setAlbumsFolderList(albumsFolderList);
            albumViewData.setAllTotalSize(allCount);
            XLog.logINFOToFile("archiveAlbumInfo2 end--", " the end");
            return albumViewData;
        }
        return null;
    }

    /**
     * Sorts each folder's SimpleFile list by time, takes each folder's first file as its key file,
     * and sorts the key files to order the albums. It then emits up to MulCoverNum cover beans per
     * folder in that album order.
     */
    @Override
    public AlbumViewData2 archiveAlbumInfo3(Context context, HashMap<String, List<SimpleFile>> searchAllResult) {
        // An empty map yields null before any shared state is touched.
        if (searchAllResult.size() == 0) return null;
        // keyFiles is shared with archiveAlbumInfo4 and is emptied at the start of each call.
        keyFiles.clear();
        // Copied into a final local so the anonymous comparators capture one value for the whole
        // call.
        final int sortInt2 = sortInt;
        if (searchAllResult.size() > 0) {
            List<AlbumBean> albumFolderCoverList = new ArrayList<>();

            // Rebuilt from the map keys in HashMap iteration order, which need not match the
            // sorted album order used for covers.
            albumsFolderList.clear();
            for (Map.Entry<String, List<SimpleFile>> simpleFileList : searchAllResult.entrySet()) {
                String folderParent = simpleFileList.getKey();
                // Empty folder keys are neither listed nor given a key file.
                if (TextUtils.isEmpty(folderParent)) continue;
                albumsFolderList.add(folderParent);
                List<SimpleFile> filesorder = simpleFileList.getValue();
                // Empty lists are skipped, which keeps the get(0) below in range.
                if (filesorder == null || filesorder.size() == 0) continue;

                // Sorts the folder's list in place inside the caller's map, so later lookups see
                // the sorted order.
                Collections.sort(filesorder, new Comparator<SimpleFile>() {
                    @Override
                    public int compare(SimpleFile o1, SimpleFile o2) {
                        // With sort 0, times 5000 and 3000 give m = 2000 > 0, so the comparator
                        // returns -1 and 5000 comes first, newest first. Sort 1 flips the sign,
                        // oldest first; other values behave like 0.
                        long m = o1.time - o2.time;
                        int sort = sortInt2;
                        if (sort == 1) m *= -1;
                        if (m > 0) {
                            return -1;
                        } else if (m == 0) {
                            return 0;
                        } else {

                            return 1;
                        }

                    }

                    @Override
                    public boolean equals(Object obj) {
                        return true;
                    }
                });

                // After sorting, the head is the folder's newest (or oldest) file; its parent
                // field equals the map key, which is used for lookup below.
                keyFiles.add(filesorder.get(0));

            }
            // Orders albums by their key file, so the folder holding the newest file comes first
            // when sortInt is not 1.
            Collections.sort(keyFiles, new Comparator<SimpleFile>() {
                @Override
                public int compare(SimpleFile o1, SimpleFile o2) {
                    long m = o1.time - o2.time;
                    int sort = sortInt2;
                    if (sort == 1) m *= -1;
                    if (m > 0) {
                        return -1;
                    } else if (m == 0) {
                        return 0;
                    } else {

                        return 1;
                    }

                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }
            });

            // The sum of the full file counts of every folder that produced a key file.
            int allTotal = 0;
            for (SimpleFile oneKey : keyFiles) {
                String keyString = oneKey.parent;

                List<SimpleFile> oneFolder = searchAllResult.get(keyString);
                // Defensive skip if the lookup by parent finds nothing.
                if (oneFolder == null || oneFolder.size() == 0) continue;
                File folderFile = new File(keyString);
                int total = oneFolder.size();
                allTotal += total;
                // Counts beans emitted for this folder; 0 marks the lead cover.
                int coverIndex = 0;
                for (SimpleFile oneFile : oneFolder) {
                    AlbumBean configBean = new AlbumBean();
                    configBean.setTotalSize(total);
                    configBean.setParentFolderName(folderFile.getName());
                    configBean.setName(oneFile.name);
                    configBean.setFileSize(oneFile.size);
                    configBean.setFileID(oneFile.hashCode());
                    configBean.setFilePath(oneFile.path);
                    configBean.setModifyDate(new Date(oneFile.time));
                    configBean.setParentPath(folderFile.getAbsolutePath());
                    configBean.setParentFolderIndex(-1);
                    if (coverIndex == 0) {
                        configBean.setIsNewTimeOrName(true);
                    }
                    coverIndex++;
                    albumFolderCoverList.add(configBean);
                    // Leaves the folder once MulCoverNum beans exist; with MulCoverNum 3 a folder
                    // of ten files gives three covers but still adds ten to allTotal.
                    if (coverIndex >= Constants.MulCoverNum) {
                        break;
                    }
                }


            }


            AlbumViewData2 albumViewData = new AlbumViewData2();
            albumViewData.setAlbumFolderCoverList(albumFolderCoverList);
            albumViewData.setAlbumsFolderList(albumsFolderList);
            // The total counts all files, not only emitted covers.
            albumViewData.setAllTotalSize(allTotal);
            return albumViewData;
        }
        return null;
    }

    /**
     * One representative file per folder, reused by archiveAlbumInfo3 and archiveAlbumInfo4; each
     * clears it before use.
     */
    final List<SimpleFile> keyFiles = new ArrayList<>();

    /**
     * Same time sort as archiveAlbumInfo3 over searchAllResult6, but it emits a bean for every
     * file with parent index 0 and sets no lead-cover flag, giving the full contents of the folder
     * chosen in archiveWithFolder.
     */
    @Override
    public AlbumViewData2 archiveAlbumInfo4(Context context) {
        keyFiles.clear();
        final int sortInt2 = sortInt;
        // An empty map returns null; archiveWithFolder already reports null before calling in that
        // case.
        if (searchAllResult6.size() > 0) {
            List<AlbumBean> albumFolderCoverList = new ArrayList<>();

            albumsFolderList.clear();
            // archiveWithFolder keys only folders that equal parentFolder ignoring case, so
            // usually a single key is present.
            for (String key : searchAllResult6.keySet()) {
                albumsFolderList.add(key);
                // Lists in this map are created together with their first file, so get(0) below
                // has an element.
                List<SimpleFile> filesorder = searchAllResult6.get(key);
                Collections.sort(filesorder, new Comparator<SimpleFile>() {
                    @Override
                    public int compare(SimpleFile o1, SimpleFile o2) {
                        long m = o1.time - o2.time;
                        int sort = sortInt2;
                        if (sort == 1) m *= -1;
                        if (m > 0) {
                            return -1;
                        } else if (m == 0) {
                            return 0;
                        } else {

                            return 1;
                        }

                    }

                    @Override
                    public boolean equals(Object obj) {
                        return true;
                    }
                });

                // The key file's parent is the map key, so the lookup in the next loop finds the
                // list.
                keyFiles.add(filesorder.get(0));

            }
            Collections.sort(keyFiles, new Comparator<SimpleFile>() {
                @Override
                public int compare(SimpleFile o1, SimpleFile o2) {
                    long m = o1.time - o2.time;
                    int sort = sortInt2;
                    if (sort == 1) m *= -1;
                    if (m > 0) {
                        return -1;
                    } else if (m == 0) {
                        return 0;
                    } else {

                        return 1;
                    }

                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }
            });

            int allTotal = 0;
            // Files are emitted in each folder's sorted order, so the result follows sortInt.
            for (SimpleFile oneKey : keyFiles) {
                String keyString = oneKey.parent;

                List<SimpleFile> oneFolder = searchAllResult6.get(keyString);
                File folderFile = new File(keyString);
                // Each bean carries its folder's full size.
                allTotal += oneFolder.size();
                for (SimpleFile oneFile : oneFolder) {
                    AlbumBean configBean = new AlbumBean();
                    configBean.setTotalSize(oneFolder.size());
                    configBean.setParentFolderName(folderFile.getName());
                    configBean.setFileID(oneFile.hashCode());
                    configBean.setName(oneFile.name);
                    configBean.setFileSize(oneFile.size);
                    configBean.setFilePath(oneFile.path);
                    configBean.setModifyDate(new Date(oneFile.time));
                    configBean.setParentPath(folderFile.getAbsolutePath());
                    // Parent index 0 here, versus -1 in the cover lists built by archiveAlbumInfo2
                    // and 3.
                    configBean.setParentFolderIndex(0);
                    albumFolderCoverList.add(configBean);
                }


            }


            AlbumViewData2 albumViewData = new AlbumViewData2();
            albumViewData.setAlbumFolderCoverList(albumFolderCoverList);
            albumViewData.setAlbumsFolderList(albumsFolderList);
            albumViewData.setAllTotalSize(allTotal);
            return albumViewData;
        }
        return null;
    }

    /**
     * Runs a grouped Files query that returns MEDIA_TYPE and _ID for each parent-folder group.
     * Each id is turned into an image or video content URI by its type and resolved to a path
     * through getPath, the parent folder is collected, and archiveAlbumInfo2 builds the result.
     */
    @Override
    public void startScanImage3(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish) {

        mOnScanImageFinish = onScanImageFinish;
        String sortString = " DESC";
        int sortInt = StringUtil.StrToInt(SystemSettings.GetValue(context, "SORT_FIELD_ALBUM"));
        if (sortInt == 0) {
            sortString = " DESC";
        } else {
            sortString = " ASC";
        }
        // The appended sort order applies to the grouped rows.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), QUERY_Columns_androidQ, SELECTION, null, MediaStore.Audio.Media.DATE_ADDED + sortString);
        Log.i(TAG, "-----onLoadFinished-----");
        if (cursor != null && cursor.getCount() != 0) {
            // Cleared only when rows exist; otherwise the callback receives null and the old list
            // remains.
            albumsFolderList.clear();


            // getColumnIndexOrThrow fails fast if the provider's column names differ.
            int colidx2 = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            int colidxType = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(colidx2);
                // Any type other than image is treated as video; SELECTION limits the rows to
                // those two types.
                boolean isImage = cursor.getInt(colidxType) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                Uri uri = ContentUris.withAppendedId(isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                if (uri == null) continue;
                // The type string tells Utils.getPathThen which table the URI belongs to.
                String path = getPath(uri, context, isImage ? "image" : "video");
                if (path == null) continue;
                File f = new File(path);
                String parent = f.getParent();
                if (!albumsFolderList.contains(parent)) {
                    albumsFolderList.add(parent);
                }
            }

            // If every path resolution failed, the list is empty and archiveAlbumInfo2 returns
            // null to the callback.
            if (mOnScanImageFinish != null && albumsFolderList != null) {
                AlbumViewData2 albumViewData = archiveAlbumInfo2(context);
                mOnScanImageFinish.onFinish(albumViewData);
            }

        } else {
            if (onScanImageFinish != null) onScanImageFinish.onFinish(null);
        }
        if (cursor != null) cursor.close();
    }

    private String getPath(Uri uri, Context context, String type) {
        if (uri == null) return null;
        Log.e("uri", uri.toString());
        String path = null;
        try {
            // An UnsupportedEncodingException leaves path null, which returns null on the next
            // check.
            path = Utils.decodeURI(uri);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Empty decoded text gives null rather than an empty path.
        if (path == null || path.equalsIgnoreCase("")) {
            return null;
        }
        try {
            // Resolution is chosen by the decoded text's scheme, not by the original URI.
            if (path != null && path.startsWith("content")) {

                path = Utils.getPathThen(context, uri, type);
            } else {
                path = path.replaceFirst("file:///", "/");
            }

        } catch (Exception e) {
            // Any resolution failure yields null, and callers skip that row.
            e.printStackTrace();
            path = null;
        }
        return path;
    }

    /**
     * Static and independent of scan state. It lists the directories directly under
     * PathUtil.GetSDCardRoot(), ignoring Android (any case) and dot-prefixed names, orders them by
     * lastModified, and hands up to five of them to the recursive scan.
     */
    public static void scanAllFilesInDirectory(final Context context) {
        // 指定要扫描的内部存储路径
        File internalStorage = new File(PathUtil.GetSDCardRoot());


        // A root that is missing or not a directory does nothing.
        if (internalStorage.isDirectory()) {
            // 获取指定目录下的所有文件夹
            File[] folders = internalStorage.listFiles(file -> file.isDirectory() && !file.getName().equalsIgnoreCase("Android") && !file.getName().startsWith("."));

            // listFiles returns null on an I/O error; that case and an empty root skip the scan.
            if (folders != null && folders.length > 0) {
                // 按修改时间降序排序
                Arrays.sort(folders, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Arguments are reversed for descending order; Long.compare avoids the
                        // overflow that subtracting timestamps could cause.
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });

                // 提取前 5 个修改时间最新的文件夹
                int folderCount = Math.min(5, folders.length);
                // Math.min keeps the index in range: with three folders, all three are scanned.
                for (int i = 0; i < folderCount; i++) {
                    File folder = folders[i];
                    Log.i("MediaScan", "Scanning directory: " + folder.getAbsolutePath());
                    doScanAllFilesInDirectory(context, folder);
                }
            }
        }
    }

    /**
     * Walks the directory tree depth first and asks MediaScannerConnection to index every file
     * that StringUtil.isMedia accepts. Requests are asynchronous and their callbacks only log, so
     * the index updates after this method returns.
     */
    private static void doScanAllFilesInDirectory(Context context, File directory) {
        // A null listing, for an unreadable directory or a non-directory, ends this branch
        // silently.
        File[] files = directory.listFiles();
        if (files != null) {
            // Each entry is either recursed into or, when it is a file, checked for a media name.
            for (File file : files) {
                if (file.isDirectory()) {
                    // Directories whose name contains .thumbnail are skipped along with their
                    // whole subtree.
                    if(!file.getName().contains(".thumbnail")) {
                        doScanAllFilesInDirectory(context, file); // 递归扫描子目录
                    }
                } else {
                    // 检查文件类型是否为图片或视频
                    if (StringUtil.isMedia(file.getName())) {
                        // 扫描文件
                        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("MediaScan", "File scanned: " + path);
                            }
                        });
                    }
                }
            }
        }
    }
}

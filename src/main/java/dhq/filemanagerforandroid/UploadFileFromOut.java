/*
 * Collects the shared URIs from the intent and refuses to continue unless a customer is logged on.
 * It then resolves each URI to a readable local file on a worker thread while the user picks the
 * destination folder. paths and names are parallel lists filled by resolve under the paths lock
 * and read by handOn. Both the worker's UI callback and onActivityResult can finish last, so each
 * sets the upload button enabled only when a folder is chosen and at least one file has resolved.
 * Files that cannot be resolved are counted and reported in a toast, not passed on.
 */
package dhq.filemanagerforandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives files from other apps (ACTION_SEND, ACTION_SEND_MULTIPLE, ACTION_VIEW; a "realname" extra
 * names a single file), lets the logged-on user pick a cloud folder (CloudFolder_Select) and hands the
 * files to FileFolderList (from=UploadFileFromOutBase, parentpath, filepath[], realname[]), which queues
 * the uploads. Content URIs are first copied to local files.
 */
public class UploadFileFromOut extends ActivityBase {
    /**
     * Request code for the CloudFolder_Select result handled in onActivityResult.
     */
    private static final int SELECT_FOLDER = 1;
    /**
     * Local file paths to upload; names holds the display name at the same index, so an entry must
     * always be added to both lists together.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Cloud folder chosen by the user; null until CloudFolder_Select returns RESULT_OK.
     */
    private String folderPath;
    /**
     * Number of shared URIs that did not resolve to an existing local file.
     */
    private int failedCount;
    private TextView destinationView;
    private View uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Uri> uris = sharedUris(getIntent());
        // Nothing usable was shared (an unsupported action or a missing stream), so the activity
        // closes at once.
        if (uris.isEmpty()) {
            finish();
            return;
        }
        // When no one is logged on, a message is shown and the user is sent to Login instead; the
        // shared files are dropped.
        if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon()) {
            showToast(LocalResource.getInstance().GetString("fflist_nologon_message"));
            startActivity(GetDestActiIntent("Login"));
            finish();
            return;
        }
        setContentView(LocalResource.getInstance().GetLayoutID("select_folder_for_upload"));
        TextView fileNames = findViewById(LocalResource.getInstance().GetIDID("upFileName"));
        destinationView = findViewById(LocalResource.getInstance().GetIDID("destinationFolder"));
        uploadButton = findViewById(LocalResource.getInstance().GetIDID("btnUpload"));
        destinationView.setOnClickListener(v -> startActivityForResult(GetDestActiIntent("CloudFolder_Select"), SELECT_FOLDER));
        findViewById(LocalResource.getInstance().GetIDID("btnCancel")).setOnClickListener(v -> finish());
        uploadButton.setOnClickListener(v -> handOn());

        // The realname extra names a file only when exactly one URI was shared; with several, each
        // file keeps its own name.
        String givenName = getIntent().getStringExtra("realname");
        // Resolving may copy content to local storage, so it runs off the UI thread; the results
        // are shown through runOnUiThread.
        new Thread(() -> {
            for (Uri uri : uris) {
                resolve(uri, uris.size() == 1 ? givenName : null);
            }
            runOnUiThread(() -> {
                fileNames.setText(TextUtils.join("\n", names));
                uploadButton.setEnabled(folderPath != null && !paths.isEmpty());
                if (failedCount > 0) {
                    showToast(failedCount + " file(s) could not be read and will not be uploaded.");
                }
            });
        }).start();
    }

    private static List<Uri> sharedUris(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        // ACTION_SEND carries one stream, ACTION_SEND_MULTIPLE a list of streams, and ACTION_VIEW
        // the data URI; any other action, or a missing extra, gives an empty list.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
            uris.addAll(intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            uris.add(intent.getData());
        }
        return uris;
    }

    /** Adds the local path and the name of the file at uri (a content URI is copied to a local file first). */
    private void resolve(Uri uri, String givenName) {
        String path = null;
        String name = null;
        try {
            path = Utils.decodeURI(uri);
            // A content URI is turned into a local path by Utils.getPathThen, which is given the
            // intent's MIME type.
            if (path != null && path.startsWith("content")) {
                path = Utils.getPathThen(this, uri, getIntent().getType());
                name = Utils.getRealFileName(this, uri, System.currentTimeMillis() + ".tmp");
            } else if (path != null) {
                path = path.replaceFirst("file://", "");
                name = new File(path).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception makes the URI count as failed below.
            path = null;
        }
        // Only an existing regular file is kept; directories and missing paths are counted in
        // failedCount.
        if (path != null && new File(path).isFile()) {
            // The lock is needed because resolve runs on the worker thread while handOn reads the
            // lists on the UI thread.
            synchronized (paths) {
                paths.add(path);
                names.add(TextUtils.isEmpty(givenName) ? name : givenName);
            }
        } else {
            failedCount++;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without extras, leaves the previous folder unchanged.
        if (requestCode == SELECT_FOLDER && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            folderPath = data.getExtras().getString("FolderPath");
            destinationView.setText(folderPath);
            uploadButton.setEnabled(folderPath != null && !paths.isEmpty());
        }
    }

    private void handOn() {
        Intent intent = GetDestActiIntent("FileFolderList");
        intent.putExtra("from", "UploadFileFromOutBase");
        intent.putExtra("parentpath", folderPath);
        synchronized (paths) {
            // filepath and realname become parallel arrays of equal length, copied from the two
            // lists under the same lock.
            intent.putExtra("filepath", paths.toArray(new String[0]));
            intent.putExtra("realname", names.toArray(new String[0]));
        }
        startActivity(intent);
        // This activity closes once the files are handed on.
        finish();
    }
}

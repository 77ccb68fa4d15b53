package dhq.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Map;

/** Storage Access Framework helpers (tree URIs granted for removable storage). */
public class DocumentsUtils {
    private static final String PREFS = "dhq_documents_tree_uris";

    /** Saves the tree URI granted for the storage root path (and keeps the grant across restarts). */
    public static void saveTreeUri(Context context, String rootPath, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sp.edit().putString(rootPath, uri.toString()).apply();
    }

    /** The saved root path that holds the file, or null. */
    private static String rootOf(Context context, File file) {
        Map<String, ?> all = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll();
        String path = file.getAbsolutePath();
        for (String root : all.keySet()) {
            if (path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/")) {
                return root;
            }
        }
        return null;
    }

    /** The document URI of the file inside the granted tree, or null when no tree covers it. */
    static Uri getDocumentUri(Context context, File file) {
        String root = rootOf(context, file);
        if (root == null) {
            return null;
        }
        Uri treeUri = Uri.parse(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(root, ""));
        String relative = file.getAbsolutePath().substring(root.length());
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
        String docId = relative.equals("") ? treeDocId : (treeDocId.endsWith(":") ? treeDocId : treeDocId + "/") + relative;
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
    }

    /** Creates the file (or folder) in the granted tree; false when no tree covers it or it fails. */
    static boolean create(Context context, File file, boolean folder) {
        Uri parent = getDocumentUri(context, file.getParentFile());
        if (parent == null) {
            return false;
        }
        try {
            String mime = folder ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream";
            return DocumentsContract.createDocument(context.getContentResolver(), parent, mime, file.getName()) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** An output stream to the file through the granted tree. */
    static OutputStream getOutputStream(Context context, File file) throws FileNotFoundException {
        Uri uri = getDocumentUri(context, file);
        if (uri == null) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return context.getContentResolver().openOutputStream(uri, "wt");
    }
}

/*
 * Opens a text file handed over by a VIEW intent and shows it in a ReadingFragment in a
 * full-screen window. Each resume first checks storage permission, and only when it is granted
 * resolves the intent's URI to a local path and file name. It then adds the reader fragment once.
 * A URI that does not lead to an existing file closes the activity, after a toast if the app is in
 * the foreground.
 */
package com.hg.ebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dhq.common.util.PackageUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class ReadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_reading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When permission is not yet granted nothing loads here; loading is retried on a later
        // resume.
        int requestCode = 6000;
        if (PermissionUtil.checkStoragePermission(this, requestCode))
            doViewEditTxt();
    }

    private void doViewEditTxt() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Uri uri = intent.getData();
        File file = null;
        String filePath = "";
        String fileName = "";
        // Any other action leaves file null, so the code below shows the toast and finishes.
        if (Intent.ACTION_VIEW.equals(action)) {
            if (uri == null) {
                finish();
                return;
            }
            Log.e("uri", uri.toString());
            try {
                filePath = Utils.decodeURI(uri);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // An empty path starts with neither prefix, so it reaches the else branch and
                // finishes without a toast.
                filePath = "";
            }
            if (filePath.startsWith("content")) {
                try {
                    filePath = Utils.getPathThen(this, uri, type);
                    // Timestamp-based name is the fallback; the real name is looked up only when
                    // the URI has a mimeType parameter or the intent has a type.
                    fileName = System.currentTimeMillis() + ".tmp";
                    if (uri.getQueryParameter("mimeType") != null || type != null) {
                        fileName = Utils.getRealFileName(this, uri, fileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If getPathThen threw, filePath still holds the decoded content string, and the
                // exists check below decides.
                if (filePath == null || "".equalsIgnoreCase(filePath)) {
                    finish();
                    return;
                }

                file = new File(filePath);
            } else {
                filePath = filePath.replaceFirst("file:///", "/");
                if ("".equalsIgnoreCase(filePath)) {
                    finish();
                    return;
                }
                file = new File(filePath);
                fileName = file.getName();
            }
        }

        if (file != null && file.exists()) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.fragment_container);
            // Since onResume runs on every return, this check stops a second fragment from being
            // added.
            if (fragment == null) {
                fragment = ReadingFragment.newInstance(filePath, fileName);
                fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        } else {
            showToast("File is not exist.");
            finish();
        }
    }

    public void showToast(String msg) {
        // Empty messages are dropped, and so are toasts while the app is in the background.
        if (msg == null || msg.equals("") || PackageUtil.isBackground(getApplicationContext())) return;
        try {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Activity that opens a PDF passed in an ACTION_VIEW intent: once storage permission is confirmed,
 * doPDFView turns the intent's URI into a local file path and display name, then loads that path
 * into a PdfWebView. The page's JavaScript calls back through the OriUIchanged methods to toggle
 * the top and bottom bars or print the file. The uri, fPath and realName fields are filled by
 * doPDFView and later read by printItself and uploadfromout, so those do nothing useful until
 * loading has succeeded.
 */
package dhq.pdfjs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.common.ui.ActivityBase;
import dhq.common.util.PermissionUtil;
import dhq.common.util.Utils;
import dhq.common.util.printer.DHQPrintManager;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class PdfViewer extends ActivityBase implements OriUICallByJS.OriUIchanged {
	private RelativeLayout topBar = null;
    private LinearLayout bottomBar = null;
    private TextView docNameText = null;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        docNameText = findViewById(R.id.docNameText);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottombar);

        findViewById(R.id.pdfviewer_icon).setVisibility(View.VISIBLE);

        // Without permission, loading waits for onRequestPermissionsResult, which matches the same
        // request code.
        if(!PermissionUtil.checkStoragePermission(this,requestEXTStorageCode))
        {
            return;
        }

        doPDFView();
    }
    
    final private int requestEXTStorageCode = 6001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    	if(requestCode == requestEXTStorageCode)
        {
            // An empty result array counts as a denial and closes the activity.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                doPDFView();
            }
            else
            {
                finish();
            }
        }
    }

    Uri uri = null;
    String fPath = "";
    String realName = "";
    private void doPDFView() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String value = intent.getType();
        // Intents with any other action load nothing, and the activity stays open with an empty
        // viewer.
        if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
            if (uri == null) {
                finish();
                return;
            }
            Log.e("uri",uri.toString());

            File file;
            try {
                // If decoding throws, fPath keeps its prior value, initially empty, which then
                // reaches the empty check below and finishes.
                fPath = Utils.decodeURI(uri);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A content URI has no direct file path, so it is passed with the intent's MIME type
            // to Utils.getPathThen to obtain one.
            if (fPath.startsWith("content")) {
                try {
                    fPath = Utils.getPathThen(this, uri, value);
                    if (realName == null || "".equalsIgnoreCase(realName)) {
                        // The fallback name is the current millisecond time plus ".tmp";
                        // Utils.getRealFileName replaces it only when the URI has a mimeType query
                        // parameter or the intent has a type.
                        realName = System.currentTimeMillis() + ".tmp";

                        if(uri.getQueryParameter("mimeType") != null || value != null) {
                            realName = Utils.getRealFileName(this,uri, realName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed lookup, whether it threw or returned null or empty, closes the
                // activity.
                if (fPath == null || "".equalsIgnoreCase(fPath)) {
                    finish();
                    return;
                }

                file = new File(fPath);

            } else {
                fPath = fPath.replaceFirst("file:///", "/");
                if ("".equalsIgnoreCase(fPath)) {
                    finish();
                    return;
                }

                file = new File(fPath);
                realName = file.getName();
            }

            if (!file.exists()) {
                showToast("File is not exist.");
                finish();
                return;
            }
            docNameText.setText(realName);

            PdfWebView wv = (PdfWebView)findViewById(R.id.pdfwebview);
            // Must precede LoadPDF, because an interface added with addJavascriptInterface is
            // visible only to pages loaded afterwards.
            wv.addJavascriptInterface(new OriUICallByJS(this, this), "AndroidOBJ");
            wv.LoadPDF(fPath);
        }
    }

    @Override
    public void displayFooterHeader() {
        // JavaScript bridge calls arrive off the main thread, so the view changes are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(topBar != null && bottomBar != null) {
                    // If either bar is showing, both are hidden; otherwise both are shown, which
                    // puts them back in step if they differ.
                    if (topBar.isShown() || bottomBar.isShown()) {
                        topBar.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        topBar.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void printItself() {
        // fPath stays empty until doPDFView resolves a file, so a print request before that is
        // ignored.
        if(fPath != null && !fPath.equalsIgnoreCase("")) {
            DHQPrintManager.doPrintCustom(PdfViewer.this,fPath);
    }
    }

    public void backoff(View v)
    {
        finish();
    }

    /**
     * Takes a View so it can act as a click handler.
     */
    public void upfromout(View v){ uploadfromout(); }

    private void uploadfromout(){
        if(uri == null) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Forwards the original intent URI, not the resolved fPath, typed as PDF, to an explicit
        // activity class in this application's package.
        i.setDataAndType(uri, "application/pdf");

        i.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.UploadFileFromOut");

        // The realname extra falls back to "temp.pdf" when no name was derived.
        if(realName == null || "".equalsIgnoreCase(realName)) {
            i.putExtra("realname","temp.pdf");
        }else{
            i.putExtra("realname",realName);
        }

        startActivity(i);
    }
}

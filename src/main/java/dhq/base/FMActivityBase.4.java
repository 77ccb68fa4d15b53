package dhq.base;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.base.FileManagerProvider;
import dhq.common.util.base.FileManagerProviderUtil;
import dhq.common.util.base.PathInfo;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.FileKeys;

import java.io.File;

/**
 * Base for file-manager screens; decides how a local copy of an item is opened by its extension
 * and reports rating-dialog actions through the implemented callback.
 */
public abstract class FMActivityBase extends ActivityBase implements
        RatingDialogFragment.DialogFragmentRateCallbackWithActions {
    /**
     * A null handler is treated like a missing file by the existence checks below, so those
     * branches return early unless openFileInResume is true.
     */
    public Handler mHandler_FMABase = null;

    /**
     * When true, the existence checks below fall through instead of returning, so opening
     * continues even if the file or handler is missing.
     */
    protected boolean openFileInResume = false;

    // Opens the local copy of the item with an inner viewer or a matching
    // third-party app, chosen by file type.
    protected void oPenTheFileByThirdPartCore(String relativePath, ObjItem objitem,
                                              int script, boolean oneMode, boolean isCloud) {
        // objitem.ModifyTime must be non-null, since getTime() is called on it here. The returned
        // path is the local copy; upCloudPath and oriPath are only passed on to the office
        // helpers.
        PathInfo pathInfo = FileManagerProviderUtil.getPathInfo(getApplicationContext(),
                relativePath, isCloud, objitem.ModifyTime.getTime());

        // An empty path means there is nothing to open; the method returns with no message to the
        // user.
        if (pathInfo.path.equalsIgnoreCase("")) {
            return;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileManagerProvider.getUriForFile(pathInfo.path);
        } else {
            uri = Uri.fromFile(new File(pathInfo.path));
        }

        // This branch comes before the MS and Google office branches, so OpenDocument files never
        // reach the Word, Excel or PowerPoint lookups.
        if (StringUtil.IsOpenOfficeFormat(pathInfo.path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On API 24+ the receiving app needs the grant flags to read or write the provider
            // URI; the same URI also goes in EXTRA_STREAM for apps that read it from there.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            if (StringUtil.IsOpenDoc(pathInfo.path)) {
                intent.setDataAndType(uri,
                        "application/vnd.oasis.opendocument.text");
            } else if (StringUtil.IsOpenXls(pathInfo.path)) {
                intent.setDataAndType(uri,
                        "application/vnd.oasis.opendocument.spreadsheet");
            } else if (StringUtil.IsOpenPpt(pathInfo.path)) {
                intent.setDataAndType(uri,
                        "application/vnd.oasis.opendocument.presentation");
            }

            startActivity(intent);

        } else if (StringUtil.IsDoc(pathInfo.path)) {

            // Look for an installed app (MS Word or Google Docs) that can open the document.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(uri, "application/msword");

            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                // Apps are matched by partial package name: Word first, then the Office hub app.
                // The result is null when neither is installed.
                Intent msi = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(
                        FMActivityBase.this, intent, "com.microsoft.office.word");
                if (msi == null) {
                    msi = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(
                            FMActivityBase.this, intent,
                            "com.microsoft.office.officehub");
                }

                // Google Docs is looked up independently, so both intents may be non-null; the
                // Microsoft one wins in one-mode below.
                final Intent GoogleOfficeIntent = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.google.android.apps.docs.editors.docs");
                // The dialog appears only when neither app is found; "doc" tags which kind of app
                // to suggest.
                if (msi == null && GoogleOfficeIntent == null) {
                    popUpDialogTipAndOthers_Office(
                            "Tips",
                            "Please install MS Word app (or Google Docs) to open this file:",
                            objitem.ObjName, "ok", "doc", uri);
                } else {
                    // In one-mode, local files start the found app directly, preferring Microsoft
                    // over Google. Other sources are opened through openOffice_MS_DAVUrl by the
                    // item's own path rather than the cached copy.
                    if (oneMode) {
                        if (objitem.DataSource == DataSourceType.LocalStorage) {
                            if (msi != null) {
                                startActivity(msi);
                            } else {
                                startActivity(GoogleOfficeIntent);
                            }
                        } else {
                            openOffice_MS_DAVUrl(objitem.ObjPath, true);
                        }


                    } else {
                        // Copied into finals because the anonymous Runnable can only capture
                        // effectively final locals.
                        final String cachePth = pathInfo.path;
                        final String cloudPath = pathInfo.upCloudPath;
                        final String realPath = pathInfo.oriPath;
                        final Intent fmsi = msi;
                        // runOnUiThread runs the task at once when already on the UI thread,
                        // otherwise it posts it there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gotoOpenDOCEXCEL(cachePth, cloudPath, realPath, fmsi,
                                        GoogleOfficeIntent, uri,
                                        objitem.ObjPath, "doc", objitem.DataSource,
                                        oneMode);
                            }
                        });
                    }

                }

            } else {

                Intent msi = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(
                        FMActivityBase.this, intent, "com.microsoft.office.word");
                if (msi == null) {
                    msi = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(
                            FMActivityBase.this, intent,
                            "com.microsoft.office.officehub");
                }

                final Intent GoogleOfficeIntent = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.google.android.apps.docs.editors.docs");
                if (msi == null && GoogleOfficeIntent == null) {
                    popUpDialogTipAndOthers_Office(
                            "Tips",
                            "Please install MS Word app (or Google Docs) to open this file:",
                            objitem.ObjName, "ok", "doc", uri);
                } else {
                    if (oneMode) {
                        if (objitem.DataSource == DataSourceType.LocalStorage) {
                            if (msi != null) {
                                startActivity(msi);
                            } else {
                                startActivity(GoogleOfficeIntent);
                            }
                        } else {
                            openOffice_MS_DAVUrl(objitem.ObjPath, true);
                        }
                    } else {

                        final String cachePth = pathInfo.path;
                        final String cloudPath = pathInfo.upCloudPath;
                        final String realPath = pathInfo.oriPath;
                        final Intent fmsi = msi;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gotoOpenDOCEXCEL(cachePth, cloudPath, realPath, fmsi,
                                        GoogleOfficeIntent, uri,
                                        objitem.ObjPath, "doc", objitem.DataSource,
                                        oneMode);
                            }
                        });
                    }
                }
            }

        } else if (StringUtil.IsXls(pathInfo.path)) {
            // Look for an installed app (MS Excel or Google Sheets) that can open the sheet.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(uri, "application/vnd.ms-excel");

            // CSV files look only for MS Excel or the Office hub, and no Google Sheets intent is
            // tried. gotoOpenDOCEXCEL therefore gets null in place of the Google intent.
            if (StringUtil.IsCSV(pathInfo.path)) {
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.excel");
                    if (msi == null) {
                        msi = PackageUtil
                                .getAppViewIntentByPartlyPackageNameAnd(
                                        FMActivityBase.this, intent,
                                        "com.microsoft.office.officehub");
                    }

                    // With no Microsoft app found, CSV shows the install dialog even if Google
                    // Sheets is present.
                    if (msi == null) {
                        popUpDialogTipAndOthers_Office("Tips",
                                "Please install MS Excel to edit this file:",
                                objitem.ObjName, "ok", "excel", uri);
                    } else {
                        if (oneMode) {
                            if (objitem.DataSource == DataSourceType.LocalStorage) {
                                // Launching can still fail after a match; the error is turned into
                                // the MSCanotOpenTip dialog instead of being thrown.
                                try {
                                    startActivity(msi);
                                } catch (Exception e) {
                                    popUpDialogTip(
                                            LocalResource.getInstance()
                                                    .GetStringID("dialogTips"),
                                            LocalResource.getInstance()
                                                    .GetStringID("MSCanotOpenTip"),
                                            LocalResource.getInstance()
                                                    .GetStringID("button_ok"));
                                }
                            } else {
                                openOffice_MS_DAVUrl(objitem.ObjPath, true);
                            }

                        } else {

                            final String cachePth = pathInfo.path;
                            final String cloudPath = pathInfo.upCloudPath;
                            final String realPath = pathInfo.oriPath;
                            final Intent fmsi = msi;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    gotoOpenDOCEXCEL(cachePth, cloudPath,
                                            realPath,
                                            fmsi,
                                            null, uri, objitem.ObjPath, "excel", objitem.DataSource,
                                            oneMode);
                                }
                            });
                        }
                    }
                } else {
                    // Pre-API 24 CSV path: same Microsoft-only lookup without grant flags.
                    Intent msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.excel");
                    if (msi == null) {
                        msi = PackageUtil
                                .getAppViewIntentByPartlyPackageNameAnd(
                                        FMActivityBase.this, intent,
                                        "com.microsoft.office.officehub");
                    }

                    if (msi == null) {
                        popUpDialogTipAndOthers_Office("Tips",
                                "Please install MS Excel app to edit this file:",
                                objitem.ObjName, "ok", "excel", uri);
                    } else {
                        if (oneMode) {
                            if (objitem.DataSource == DataSourceType.LocalStorage) {
                                try {
                                    startActivity(msi);
                                } catch (Exception e) {
                                    popUpDialogTip(
                                            LocalResource.getInstance()
                                                    .GetStringID("dialogTips"),
                                            LocalResource.getInstance()
                                                    .GetStringID("MSCanotOpenTip"),
                                            LocalResource.getInstance()
                                                    .GetStringID("button_ok"));
                                }
                            } else {
                                openOffice_MS_DAVUrl(objitem.ObjPath, true);
                            }
                        } else {
                            final String cachePth = pathInfo.path;
                            final String cloudPath = pathInfo.upCloudPath;
                            final String realPath = pathInfo.oriPath;
                            final Intent fmsi = msi;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    gotoOpenDOCEXCEL(cachePth, cloudPath,
                                            realPath,
                                            fmsi,
                                            null, uri, objitem.ObjPath, "excel", objitem.DataSource,
                                            oneMode);
                                }
                            });
                        }
                    }
                }
            } else {
                // Non-CSV spreadsheets also try Google Sheets, so the install dialog only appears
                // when all three lookups return null.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    Intent msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.excel");
                    if (msi == null) {
                        msi = PackageUtil
                                .getAppViewIntentByPartlyPackageNameAnd(
                                        FMActivityBase.this, intent,
                                        "com.microsoft.office.officehub");
                    }

                    // Looked up independently of msi; passed to gotoOpenDOCEXCEL together with msi
                    // when not in one-mode.
                    final Intent GoogleOfficeIntent = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.google.android.apps.docs.editors.sheets");
                    if (msi == null && GoogleOfficeIntent == null) {
                        popUpDialogTipAndOthers_Office(
                                "Tips",
                                "Please install MS Excel app (or Google Sheets) to open this file:",
                                objitem.ObjName, "ok", "excel", uri);

                    } else {
                        if (oneMode) {
                            if (objitem.DataSource == DataSourceType.LocalStorage) {

                                if (msi != null) {
                                    startActivity(msi);
                                } else {
                                    startActivity(GoogleOfficeIntent);
                                }

                            } else {
                                openOffice_MS_DAVUrl(objitem.ObjPath, true);
                            }

                        } else {
                            final String cachePth = pathInfo.path;
                            final String cloudPath = pathInfo.upCloudPath;
                            final String realPath = pathInfo.oriPath;
                            final Intent fmsi = msi;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    gotoOpenDOCEXCEL(cachePth, cloudPath,
                                            realPath,
                                            fmsi,
                                            GoogleOfficeIntent,
                                            uri, objitem.ObjPath, "excel", objitem.DataSource,
                                            oneMode);
                                }
                            });
                        }

                    }
                } else {

                    // Below API 24 the spreadsheet lookups repeat without grant flags or
                    // EXTRA_STREAM.
                    Intent msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.excel");
                    if (msi == null) {
                        msi = PackageUtil
                                .getAppViewIntentByPartlyPackageNameAnd(
                                        FMActivityBase.this, intent,
                                        "com.microsoft.office.officehub");
                    }

                    final Intent GoogleOfficeIntent = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.google.android.apps.docs.editors.sheets");
                    if (msi == null && GoogleOfficeIntent == null) {
                        popUpDialogTipAndOthers_Office(
                                "Tips",
                                "Please install MS Excel app (or Google Sheets) to open this file:",
                                objitem.ObjName, "ok", "excel", uri);

                    } else {
                        if (oneMode) {
                            if (objitem.DataSource == DataSourceType.LocalStorage) {

                                if (msi != null) {
                                    startActivity(msi);
                                } else {
                                    startActivity(GoogleOfficeIntent);
                                }

                            } else {

                                openOffice_MS_DAVUrl(objitem.ObjPath, true);
                            }
                        } else {

                            final String cachePth = pathInfo.path;
                            final String cloudPath = pathInfo.upCloudPath;
                            final String realPath = pathInfo.oriPath;
                            final Intent fmsi = msi;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    gotoOpenDOCEXCEL(cachePth, cloudPath,
                                            realPath,
                                            fmsi,
                                            GoogleOfficeIntent,
                                            uri, objitem.ObjPath, "excel", objitem.DataSource,
                                            oneMode);
                                }
                            });
                        }
                    }
                }
            }

        } else if (StringUtil.IsPpt(pathInfo.path)) {


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");

            // Presentations follow the same rules as documents, but the non-one-mode path goes
            // through gotoOpenPPT instead of gotoOpenDOCEXCEL.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                // PowerPoint is preferred, then the Office hub; Google Slides is the alternative
                // checked below.
                Intent msi = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.microsoft.office.powerpoint");
                if (msi == null) {
                    msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.officehub");
                }

                final Intent GoogleOfficeIntent = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.google.android.apps.docs.editors.slides");
                // The "powerpoint" tag selects which app the install dialog suggests.
                if (msi == null && GoogleOfficeIntent == null) {
                    popUpDialogTipAndOthers_Office(
                            "Tips",
                            "Please install MS PowerPoint app (or Google Slides) to open this file:",
                            objitem.ObjName, "ok", "powerpoint", uri);

                } else {
                    if (oneMode) {
                        if (objitem.DataSource == DataSourceType.LocalStorage) {
                            if (msi != null) {
                                startActivity(msi);
                            } else {
                                startActivity(GoogleOfficeIntent);
                            }
                        } else {
                            openOffice_MS_DAVUrl(objitem.ObjPath, true);
                        }


                    } else {
                        final String cachePth = pathInfo.path;
                        final String cloudPath = pathInfo.upCloudPath;
                        final String realPath = pathInfo.oriPath;
                        final Intent fmsi = msi;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gotoOpenPPT(cachePth, cloudPath, realPath, fmsi,
                                        GoogleOfficeIntent, uri, objitem.ObjPath,
                                        "powerpoint", objitem.DataSource, oneMode);
                            }
                        });
                    }
                }

            } else {
                // Below API 24 the presentation lookups repeat without grant flags or
                // EXTRA_STREAM.
                Intent msi = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.microsoft.office.powerpoint");
                if (msi == null) {
                    msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.officehub");
                }

                final Intent GoogleOfficeIntent = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.google.android.apps.docs.editors.slides");
                if (msi == null && GoogleOfficeIntent == null) {
                    popUpDialogTipAndOthers_Office(
                            "Tips",
                            "Please install MS PowerPoint app (or Google Slides) to open this file:",
                            objitem.ObjName, "ok", "powerpoint", uri);

                } else {
                    if (oneMode) {
                        if (objitem.DataSource == DataSourceType.LocalStorage) {
                            if (msi != null) {
                                startActivity(msi);
                            } else {
                                startActivity(GoogleOfficeIntent);
                            }
                        } else {

                            openOffice_MS_DAVUrl(objitem.ObjPath, true);
                        }
                    } else {
                        final String cachePth = pathInfo.path;
                        final String cloudPath = pathInfo.upCloudPath;
                        final String realPath = pathInfo.oriPath;
                        final Intent fmsi = msi;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gotoOpenPPT(cachePth, cloudPath, realPath, fmsi,
                                        GoogleOfficeIntent, uri, objitem.ObjPath,
                                        "powerpoint", objitem.DataSource, oneMode);
                            }
                        });
                    }
                }
            }

        } else if (StringUtil.IsTextFile(pathInfo.path)) {
            // The existence and handler check returns early only while openFileInResume is false;
            // with it true the code goes on even if the file is absent.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }
            }

            // A file that has an entry in FileKeys is sent for decryption and not opened here; the
            // DecryptionItemType says which kind of viewer comes after decryption.
            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.LocalTxT);
                return;
            }

            if (script == 24) {
                openByThirdApp(objitem.ObjName, pathInfo.path, "text/*");
            } else {
                // 256 * 1024 = 262144 bytes. Files larger than that open in the TXTReader
                // activity; a file of exactly 262144 bytes still goes to the editor.
                if (file.length() > 256 * 1024) {
                    // Large text files go to the TXTReader activity instead of the editor.
                    try {
                        // The explicit intent to an in-app activity carries the item under the
                        // "openItem" key. A failure to start is only printed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pathInfo.path)));
                        intent.putExtra("openItem", objitem);
                        intent.setClassName(ApplicationBase.getInstance()
                                .getApplicationContext(), GetFullActivityName("TXTReader"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // The false argument is passed straight through to editTxtFile.
                    editTxtFile(pathInfo.path, objitem, false);
                }
            }
        } else if (StringUtil.IsCanUseASPdf(pathInfo.path)) {
            // The same existence, handler and encryption rules as for text files apply to anything
            // the PDF viewer can show.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }
            }

            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.LocalPDF);
                return;
            }

            try {
                // Script 24 sends PDFs to an outside app; otherwise they open in the inner
                // PdfViewerInner activity.
                if (script == 24) {
                    openByThirdApp(objitem.ObjName, pathInfo.path, "application/pdf");
                } else {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.fromFile(new File(pathInfo.path)));
                    // The PDF viewer receives the item under "objItem", while the text reader uses
                    // "openItem"; each key must match what the receiving activity reads.
                    intent.putExtra("objItem", objitem);

                    intent.setClassName(ApplicationBase.getInstance()
                            .getApplicationContext(), GetFullActivityName("PdfViewerInner"));

                    // Request code 17 identifies this launch when its result returns to
                    // onActivityResult.
                    startActivityForResult(intent, 17);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (StringUtil.IsMovie(pathInfo.path)) {

            if (script == 24) {
                openByThirdApp(objitem.ObjName, pathInfo.path, "video/*");
            } else {
                openByThirdApp(objitem.ObjName, pathInfo.path, "video/*");
            }


        } else if (StringUtil.IsApkFile(pathInfo.path)) {

            // Installer packages are subject to the existence and handler rule first, so an
            // encrypted APK is decrypted before any install.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }
            }

            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.LocalAPK);
                return;
            }
            // The package-archive MIME type routes the file to the system installer or another app
            // that handles APKs.
            openByThirdApp(objitem.ObjName, pathInfo.path,
                    "application/vnd.android.package-archive");


        } else if (StringUtil.IsAudio(pathInfo.path)) {
            // Audio follows the same existence, handler and encryption rules before an outside
            // player is chosen.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }

            }

            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.LocalAudio);
                return;
            }

            if (script == 24) {
                openByThirdApp(objitem.ObjName, pathInfo.path, "audio/*");
            } else {
                openByThirdApp(objitem.ObjName, pathInfo.path, "audio/*");
            }


        } else if (StringUtil.IsPSD(pathInfo.path)
                || StringUtil.IsImage(pathInfo.path)) {

            openByThirdApp(objitem.ObjName, pathInfo.path, "image/*");


        } else {

            // Any type not matched above falls through here, after the same existence, handler and
            // encryption checks.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }
            }

            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.TypeOthers);
                return;
            }

            // The wildcard type lets every app that accepts arbitrary files be offered.
            openByThirdApp(objitem.ObjName, pathInfo.path, "*/*");

        }
    }

}

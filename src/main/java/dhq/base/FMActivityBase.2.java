package dhq.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.FileKeys;

import java.io.File;

/**
 * Base activity that routes opening of cloud and local files: it shows app-choice dialogs for
 * Word/Excel files, sends cloud items through a download activity or an online URL, and falls back
 * to cached copies when offline.
 */
public abstract class FMActivityBase extends ActivityBase implements RatingDialogFragment.DialogFragmentRateCallbackWithActions
{
    /**
     * The local-file branch of openBySuffix does nothing while this is null, so a subclass must
     * set it before local office files can open.
     */
    public Handler mHandler_FMABase = null;

    /**
     * doc_xls must be non-null because equalsIgnoreCase is called on it. "doc" in any case selects
     * Word labels and the msword MIME type; any other value is treated as a spreadsheet.
     */
    protected void gotoOpenDOCEXCEL(String uriStr, String urlString1, String urlString2, Intent officeIntent, Intent googleIntent, Uri uri, String ObjPath, String doc_xls, DataSourceType dataSource, boolean is_3_6_G_data)
    {
        String componentClassName = this.getComponentName().getClassName();
        // A choice dialog is shown unless at least one intent exists and this activity's class
        // name ends with ".PdfViewerInner". In that case the office intent starts directly, or the
        // Google intent if there is no office intent. If both intents are null, the dialog path
        // still runs and offers the install prompt.
        if ((officeIntent == null && googleIntent == null) || TextUtils.isEmpty(componentClassName) || !componentClassName.endsWith(".PdfViewerInner"))
        {
            // With both apps available, the three labels map by position to switch cases 0, 1 and
            // 2, so their order must match the switch.
            if (officeIntent != null && googleIntent != null)
            {
                String m_cancelText = getString(LocalResource.getInstance().GetStringID("button_cancel"));
                String[] items = null;
                if (doc_xls.equalsIgnoreCase("doc"))
                {
                    if (dataSource == DataSourceType.CloudStorage)
                    {
                        items = new String[]{"Microsoft Word", "Google Docs", "Others"};
                    } else
                    {
                        items = new String[]{"Microsoft Word", "Google Docs", "Others"};
                    }
                } else
                {
                    if (dataSource == DataSourceType.CloudStorage)
                    {
                        items = new String[]{"Microsoft Excel", "Google Sheets", "Others"};
                    } else
                    {
                        items = new String[]{"Microsoft Excel", "Google Sheets", "Others"};
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Open With");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
                // The anonymous listener can only capture final locals, so each argument is copied
                // here.
                final DataSourceType finalDataSource = dataSource;
                final String finalObjPath = ObjPath;
                final Intent finalDirectOpenIntent = officeIntent;
                final Intent finalOpenWithIntent = googleIntent;
                final boolean finalIs_3_6_g_data = is_3_6_G_data;
                final String finalDoc_xls = doc_xls;
                final Uri finalM_uri = uri;
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        // The list dialog is dismissed before any activity starts, so it never
                        // lingers behind the launched app.
                        dialog.dismiss();
                        switch (item)
                        {
                            case 0:
                            {
                                // Cloud items with is_3_6_G_data open through openOffice_MS_DAVUrl
                                // instead of the prepared office intent.
                                if (finalDataSource == DataSourceType.CloudStorage && finalIs_3_6_g_data)
                                {
                                    openOffice_MS_DAVUrl(finalObjPath, true);
                                } else
                                {

                                    // If the office intent cannot be started, the MSCanotOpenTip
                                    // dialog is shown and the exception goes no further.
                                    try
                                    {
                                        startActivity(finalDirectOpenIntent);
                                    } catch (Exception ex)
                                    {
                                        popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"), LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                    }
                                }
                            }
                            break;
                            case 1:
                                startActivity(finalOpenWithIntent);
                                break;
                            case 2:
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // From API 24 (N), the URI is passed with read, write and prefix
                                // grants and also as EXTRA_STREAM, so the receiving app can access
                                // it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                    intent.putExtra(Intent.EXTRA_STREAM, finalM_uri);
                                }

                                if (finalDoc_xls.equalsIgnoreCase("doc"))
                                {
                                    intent.setDataAndType(finalM_uri, "application/msword");
                                } else
                                {
                                    intent.setDataAndType(finalM_uri, "application/vnd.ms-excel");
                                }
                                startActivity(intent);
                            }
                            break;
                        }
                    }
                });
                builder.setNegativeButton(m_cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog pdfAlert = builder.create();
                pdfAlert.show();
            } else
            {
                // At most one intent is non-null here. With an office intent, the list has two
                // entries; without one, it has three and starts with an install prompt.
                String m_cancelText = getString(LocalResource.getInstance().GetStringID("button_cancel"));
                String[] items = null;
                if (officeIntent != null)
                {
                    if (doc_xls.equalsIgnoreCase("doc"))
                    {
                        if (dataSource == DataSourceType.CloudStorage)
                        {
                            items = new String[]{"Microsoft Word", "Others"};
                        } else
                        {
                            items = new String[]{"Microsoft Word", "Others"};
                        }
                    } else
                    {
                        if (dataSource == DataSourceType.CloudStorage)
                        {
                            items = new String[]{"Microsoft Excel", "Others"};
                        } else
                        {
                            items = new String[]{"Microsoft Excel", "Others"};
                        }
                    }
                } else
                {
                    if (doc_xls.equalsIgnoreCase("doc"))
                    {
                        items = new String[]{"Install MS Word to edit this file.", "Google Docs", "Others"};
                    } else
                    {
                        items = new String[]{"Install MS Excel to edit this file.", "Google Sheets", "Others"};
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Open With");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
                final String[] finalItems = items;
                final DataSourceType finalDataSource = dataSource;
                final String finalObjPath = ObjPath;
                final Intent finalDirectOpenIntent = officeIntent;
                final Intent finalOpenWithIntent = googleIntent;
                final boolean finalIs_3_6_g_data = is_3_6_G_data;
                final String finalDoc_xls = doc_xls;
                final Uri finalM_uri = uri;
                final String[] finalChoiceNames = items;
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        dialog.dismiss();
                        switch (item)
                        {
                            case 0:
                                // A three-entry list only occurs when there is no office intent,
                                // so entry 0 is the install prompt.
                                if (finalItems.length == 3)
                                {
                                    // The store page is chosen by matching the label text, so the
                                    // labels built above must keep the "Install MS Word" /
                                    // "Install MS Excel" wording.
                                    if (finalChoiceNames[0].contains("Install MS Word"))
                                    {
                                        installApp("https://play.google.com/store/apps/details?id=com.microsoft.office.word");
                                    } else if (finalChoiceNames[0].contains("Install MS Excel"))
                                    {
                                        installApp("https://play.google.com/store/apps/details?id=com.microsoft.office.excel");
                                    } else
                                    {
                                        if (finalDirectOpenIntent != null)
                                        {
                                            if (finalDataSource == DataSourceType.CloudStorage && finalIs_3_6_g_data)
                                            {
                                                openOffice_MS_DAVUrl(finalObjPath, true);
                                            } else
                                            {
                                                try
                                                {
                                                    startActivity(finalDirectOpenIntent);
                                                } catch (Exception ex)
                                                {
                                                    popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"), LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                                }
                                            }
                                        }
                                    }
                                } else
                                {
                                    // Two-entry list: entry 0 is the office app, using the same
                                    // cloud/DAV rule as the three-choice dialog.
                                    if (finalDirectOpenIntent != null)
                                    {
                                        if (finalDataSource == DataSourceType.CloudStorage && finalIs_3_6_g_data)
                                        {
                                            openOffice_MS_DAVUrl(finalObjPath, true);
                                        } else
                                        {
                                            try
                                            {
                                                startActivity(finalDirectOpenIntent);
                                            } catch (Exception ex)
                                            {
                                                popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"), LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                            }
                                        }
                                    }
                                    if (finalOpenWithIntent != null)
                                    {
                                        startActivity(finalOpenWithIntent);
                                    }

                                }
                                break;
                            case 1:
                                if (finalItems.length == 3) //means MS is not installed
                                {
                                    if (finalOpenWithIntent != null)
                                    {
                                        startActivity(finalOpenWithIntent);
                                    }
                                } else
                                {
                                    // The component is enabled before the viewer intent starts and
                                    // disabled again right after, so it stays enabled only around
                                    // this launch.
                                    PackageUtil.EnableComponent(getApplicationContext());
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                        intent.putExtra(Intent.EXTRA_STREAM, finalM_uri);
                                    }

                                    if (finalDoc_xls.equalsIgnoreCase("doc"))
                                    {
                                        intent.setDataAndType(finalM_uri, "application/msword");
                                    } else
                                    {
                                        intent.setDataAndType(finalM_uri, "application/vnd.ms-excel");
                                    }
                                    startActivity(intent);
                                    PackageUtil.DisableComponent(getApplicationContext());
                                }
                                break;
                            // "Others" is the last entry in both list shapes, so case 2 is reached
                            // only from the three-entry list.
                            case 2:
                            {
                                PackageUtil.EnableComponent(getApplicationContext());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                    intent.putExtra(Intent.EXTRA_STREAM, finalM_uri);
                                }

                                if (finalDoc_xls.equalsIgnoreCase("doc"))
                                {
                                    intent.setDataAndType(finalM_uri, "application/msword");
                                } else
                                {
                                    intent.setDataAndType(finalM_uri, "application/vnd.ms-excel");
                                }
                                startActivity(intent);
                                PackageUtil.DisableComponent(getApplicationContext());
                            }
                            break;
                        }
                    }
                });
                // Cancel only dismisses; no intent is started.
                builder.setNegativeButton(m_cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog pdfAlert = builder.create();
                pdfAlert.show();
            }
            return;
        } else
        {
            if (officeIntent != null)
            {
                startActivity(officeIntent);
            } else
            {
                startActivity(googleIntent);
            }
        }

    }

    /**
     * Opens an item with an external app; a cached copy counts only when the master cache file
     * exists on disk.
     */
    protected void viewFile2OpenWith(ObjItem objItem)
    {
        boolean ifHasBeenCached = false;
        File cacheFile = objItem.getMasterCachedFile();
        if (cacheFile != null && cacheFile.exists())
        {
            ifHasBeenCached = true;
        }
        // A cloud item with no cached copy cannot be opened offline, so the method stops with a
        // network-error toast.
        if (!ifHasBeenCached && objItem.DataSource == DataSourceType.CloudStorage)
        {
            if (!NetworkManager.GetInternetState())
            {
                this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
        }

        // Offline cloud items reaching here are cached, so cacheFile is non-null and its path is
        // opened directly.
        if (ifHasBeenCached && objItem.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState())
        {
            oPenTheFileByThirdPart(cacheFile.getAbsolutePath(), objItem, 24, false);
            return;
        }

        // When online, cloud items always go through the download activity (request 21), even if a
        // cached copy exists.
        if (objItem.DataSource == DataSourceType.CloudStorage)
        {
            Intent m_intent = new Intent(this, DialogDownloadCancellableActivity.class);
            m_intent.putExtra("type", "foropen");
            m_intent.putExtra("objItem", objItem);
            startActivityForResult(m_intent, 21);
        } else
        {
            // Local files open with request 24, and the component is enabled only around that
            // call.
            PackageUtil.EnableComponent(getApplicationContext());
            oPenTheFileByThirdPart(objItem.ObjPath, objItem, 24, false);
            PackageUtil.DisableComponent(getApplicationContext());
        }
    }

    /**
     * Unlike viewFile2OpenWith, cache state comes from objItem.isCached() rather than the master
     * cache file.
     */
    protected void viewFile2Open(ObjItem objItem)
    {
        boolean ifHasBeenCached = objItem.isCached();
        if (!ifHasBeenCached && objItem.DataSource == DataSourceType.CloudStorage)
        {
            if (!NetworkManager.GetInternetState())
            {
                this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
        }

        if (objItem.DataSource == DataSourceType.CloudStorage)
        {
            if (!NetworkManager.GetInternetState() && ifHasBeenCached)
            {
                // offline with a cached copy: hand the item straight to the result handler
                Intent m_intent = new Intent();
                m_intent.putExtra("objItem", objItem);
                // Request code 11 is the same one the download path below uses, so the same result
                // handling processes the cached copy.
                onActivityResult(11, 8, m_intent);
            } else
            {
                // Online office files of at most 11534336 bytes that are not OpenOffice formats
                // open through the DAV URL with no download. Larger files and other types go
                // through the download activity.
                if (objItem.ObjSize <= 11534336 && StringUtil.isOffice(objItem.ObjName) && !StringUtil.IsOpenOfficeFormat(objItem.ObjName))
                {
                    this.openOffice_MS_DAVUrl(objItem.ObjPath, true);
                } else
                {
                    Intent intent = new Intent(this, DialogDownloadCancellableActivity.class);
                    intent.putExtra("type", "foropen");
                    intent.putExtra("objItem", objItem);
                    startActivityForResult(intent, 11);
                }
            }
        } else
        {
            // Non-cloud items are opened by path with request 4.
            oPenTheFileByThirdPart(objItem.ObjPath, objItem, 4, false);
        }
    }

    protected void openBySuffix(ObjItem objItem)
    {
        // With no disk, the only button finishes the activity, and the return stops any open
        // attempt.
        if (!this.existSDcard())
        {
            new AlertDialog.Builder(this).setMessage("There is no disk on this device.").setIcon(LocalResource.getInstance().GetDrawableID("icon")).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    FMActivityBase.this.finish();
                }
            }).show();
            return;
        }

        // The suffix keeps its dot: "report.docx" passes ".docx". The null and "." checks keep
        // substring from throwing. File size is passed so the preview decision can depend on it.
        if (objItem.DataSource == DataSourceType.CloudStorage && objItem.ObjName != null && objItem.ObjName.contains(".") &&
                FMSettings.ifSuppportGetPreviewAndThumb_office(objItem.ObjName.substring(objItem.ObjName.lastIndexOf(".")), objItem.ObjSize))
        {
            File pvFile = objItem.getPvCachedFile();
            // An existing preview file is used only when offline; when online, the preview is
            // downloaded again as "pv.pdf" with request 12.
            if (pvFile != null && pvFile.exists() && objItem.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState())
            {
                Intent m_intent = new Intent();
                m_intent.putExtra("objItem", objItem);
                onActivityResult(12, 8, m_intent);
            } else
            {
                Intent m_intent = new Intent(this, DialogDownloadCancellableActivity.class);
                m_intent.putExtra("type", "pv.pdf");
                m_intent.putExtra("objItem", objItem);
                startActivityForResult(m_intent, 12);
            }
        } else
        {
            // Non-office files go to the "ViewFileWithOther" activity with an empty type and
            // request 4.
            if (!StringUtil.isOffice(objItem.ObjName))
            {
                Intent m_intent = GetDestActiIntent("ViewFileWithOther");
                m_intent.putExtra("type", "");
                m_intent.putExtra("objItem", objItem);
                startActivityForResult(m_intent, 4);
            } else
            {
                // Without a master cache file, an offline cloud item stops here with a toast; a
                // cached item continues.
                File cacheFile = objItem.getMasterCachedFile();
                if ((cacheFile == null || !cacheFile.exists()))
                {
                    if (objItem.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState())
                    {
                        this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                }
                String objPath = objItem.ObjPath;
                if (objItem.DataSource == DataSourceType.CloudStorage)
                {
                    // If the cached file path already exists, the download is skipped and request
                    // 20 is handled at once, as if the download had finished.
                    if (StorageUtil.FileExist(PathUtil.GetCachedFilePath(objItem.ObjPath, "")))
                    {
                        Intent m_intent = new Intent();
                        m_intent.putExtra("objItem", objItem);
                        onActivityResult(20, 8, m_intent);
                    } else
                    {
                        Intent m_intent = new Intent(this, DialogDownloadCancellableActivity.class);
                        m_intent.putExtra("type", "foropen");
                        m_intent.putExtra("objItem", objItem);
                        startActivityForResult(m_intent, 20);
                    }
                } else
                {
                    File local_file = new File(objPath);
                    // A missing local file, or a null handler, leaves the method without opening
                    // anything.
                    if (local_file.exists() && null != mHandler_FMABase)
                    {
                        //检测加密库中是否有该文件，如果有则代表是加密文件，需要解密后再打开;
                        if (FileKeys.containKey(local_file))
                        {
                            // Returning here ensures an encrypted file is only decrypted and never
                            // passed to the viewers below.
                            sendFileToDecryptionWithType(local_file, DecryptionItemType.LocalOffice);
                            return;
                        }
                        if (StringUtil.IsDoc(objPath))
                        {
                            // The file opens directly when Word or one of the listed hub packages
                            // is installed; otherwise it goes through oPenTheFileByThirdPart with
                            // request 4.
                            if (PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.word", "com.microsoft.office.officehub", "com.microsoft.office.officehubrow"))
                            {
                                oPenTheFileByThirdPartDirectly(objItem.ObjPath, objItem);
                            } else
                            {
                                oPenTheFileByThirdPart(objItem.ObjPath, objItem, 4, false);
                            }
                        }
                        if (StringUtil.IsXls(objPath))
                        {
                            // Same rule as for documents, using the Excel package.
                            if (PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.excel", "com.microsoft.office.officehub", "com.microsoft.office.officehubrow"))
                            {
                                oPenTheFileByThirdPartDirectly(objItem.ObjPath, objItem);
                            } else
                            {
                                oPenTheFileByThirdPart(objItem.ObjPath, objItem, 4, false);
                            }
                        }
                        if (StringUtil.IsPpt(objPath))
                        {
                            // Same rule, using the PowerPoint package.
                            if (PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.powerpoint", "com.microsoft.office.officehub", "com.microsoft.office.officehubrow"))
                            {
                                oPenTheFileByThirdPartDirectly(objItem.ObjPath, objItem);
                            } else
                            {
                                oPenTheFileByThirdPart(objItem.ObjPath, objItem, 4, false);
                            }
                        }
                    }
                }
            }
        }
    }


}

package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.nostra13.universalimageloader.utils.StorageUtils;
import dhq.adapter.Adapter_FilListBase2;
import dhq.common.data.DataSourceType;
import dhq.common.data.FavoriteItem;
import dhq.common.data.FavoriteItemDBCache;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class FileFolderListADESBase extends FileFolderListAlbums {

    //文件、文件夹显示列表
    protected Adapter_FilListBase2 arrayAdapter = null;


    /**
     * Shows the progress bar on the UI thread. A worker thread then deletes the cached files, both
     * image-loader caches and the individual cache directory before closing the bar.
     */
    public void clean_cache() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String clear_info = LocalResource.getInstance().GetString("clear_info");
                ((FileFolderList)mContext).ShowProgressBar("", 0, clear_info);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.DeleteCachedFile("", "");
                FileUtil.DeletePublicLocalCachedFile("","");
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();

                // A failure here is only logged, so the wait and the bar close below still run.
                try{
                    //清理应用的独立缓存目录
                    File filepath=  StorageUtils.getIndividualCacheDirectory(getApplicationContext());
                    deleteDir(filepath);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The bar stays up at least two seconds even when deletion is quick. The finally
                // block closes it even if the sleep is interrupted.
                try {
                    //等待两秒后再关闭进度条
                    Thread.sleep(2 * 1000);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((FileFolderList)mContext).DestroyProgressBar();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. Returns false
     * for null, for a path that is neither file nor directory, and at the first child that fails;
     * entries not yet reached stay on disk.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            // 目录此时为空，可以删除
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * With objItem null this dialog creates a folder under a default name. Otherwise it renames
     * objItem, prefilled with its current name. ModifyFileFolderNameOnClickImp handles the submit.
     */
    protected void NewEditFolder(final ObjItem currentFolder, ObjItem objItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (objItem != null){
            builder.setTitle(objItem.ObjName);
        }
        else{
            builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_create_folder_tip")));
        }
        LinearLayout lay = (LinearLayout) getLayoutInflater().inflate(R.layout.input_message, null);
        final EditText editText = (EditText) lay.findViewById(R.id.editText);

        editText.setSingleLine(true);
        if(objItem != null){
            editText.setText(objItem.ObjName);
        }else{
            editText.setText(getString(LocalResource.getInstance().GetStringID("fflist_create_folder_defaultname")));
        }

//      Edit begin here--------
        editText.setFocusable(true);//设置输入框可聚集
        editText.setFocusableInTouchMode(true);//设置触摸聚焦
        editText.requestFocus();//请求焦点
        // The keyboard request runs on a Timer thread 998 ms later, after the dialog below has
        // been created and shown.
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText,0);
            }
        },998);
        // Selecting all, and again on every focus, lets the first keystroke replace the prefilled
        // name.
        editText.selectAll();//设置全选文本内容
        editText.setSelectAllOnFocus(true);//设置在输入时，若获取焦点则会默认全选输入框中所有内容进行修改。
// End here --------
        builder.setView(lay);
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_submit"), new ModifyFileFolderNameOnClickImp(this, builder, currentFolder, objItem, editText));
        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            HideKeyboard();
        });

        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        AlertDialog dlg = builder.create();
        dlg.show();

    }

    /**
     * Returns the first name not used by a file (ObjType 1) among the listed items. Starting from
     * "New Text Document.txt" with count 1, a clash gives "New Text Document (2).txt", then "(3)",
     * and so on. Folders with the same name do not count. Each clash rescans the whole list
     * through recursion.
     */
    private String getTheTXTNewName(String txtname, int count){
        // With no adapter or an empty list, the given name comes back unchanged.
        if(arrayAdapter != null && arrayAdapter.getM_Items() != null && arrayAdapter.getM_Items().size() > 0){
            for (ObjItem item : arrayAdapter.getM_Items()) {
                if(item.ObjType == 1){
                    //file
                    if (item.ObjName.equals(txtname)){
                        //重新Check一遍命名是否OK，直到得到下一个不重复的文件名称。
                        int newCount = count+1;
                        String newtxtname = "New Text Document (" + newCount + ").txt";
                        return getTheTXTNewName(newtxtname, newCount);
                    }

                }
            }
        }
        return txtname;
    }

    private void createNewFileSelection() {

        String cancel_button = getString(LocalResource.getInstance().GetStringID("button_cancel"));
        final View dialogView =   getLayoutInflater().inflate(R.layout.newfileselection, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(FileFolderListADESBase.this);
        builder.setTitle("New File");
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        builder.setView(dialogView);
        builder.setNegativeButton(cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.createTxtOuter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建新的txt文件
                String txt_file = "New Text Document.txt";
                String txt_name = getTheTXTNewName(txt_file, 1);
                String currentPath = currentObjItem.getObjPath();
                String pendingPath;
                // Cloud paths are joined with a backslash and the new file is opened at its local
                // cache path. Local paths are joined with "/".
                if(currentObjItem.DataSource == DataSourceType.CloudStorage){
                    String cloudPath = currentPath + "\\" + txt_name;
                    pendingPath = PathUtil.GetCachedFilePath(cloudPath, "");//创建新txt文件
                }else{
                    pendingPath = currentPath + "/" + txt_name;
                }
                editTxtFile(pendingPath, currentObjItem, true);
                //关闭当前框
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.createWordOuter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建word文件
                newOfficeFile("word");
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.createExcelOuter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建excel文件
                newOfficeFile("excel");
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.createPPTOuter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建ppt文件
                newOfficeFile("ppt");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only "word", "excel" or "ppt" (any case) open the dialog. Null, empty or other values return
     * without doing anything.
     */
    protected void newOfficeFile(String newtype) {
        if(newtype == null || newtype.equalsIgnoreCase("")){
            return;
        }

        if(newtype.equalsIgnoreCase("word") || newtype.equalsIgnoreCase("excel") || newtype.equalsIgnoreCase("ppt")){
            AlertDialog.Builder builder = new AlertDialog.Builder(FileFolderListADESBase.this);

            final View dialogView = getLayoutInflater().inflate(R.layout.newofficefile, null);
            builder.setView(dialogView);
            final EditText fileextension = (EditText)dialogView.findViewById(R.id.fileextension);
            final EditText fileName = (EditText)dialogView.findViewById(R.id.filename);
            fileName.setSingleLine(true);//禁止多行
            fileName.setFocusable(true);//设置输入框可聚集
            fileName.setFocusableInTouchMode(true);//设置触摸聚焦
            fileName.requestFocus();//请求焦点
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager)fileName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(fileName,0);
                }
            },998);
            fileName.selectAll();//设置全选文本内容
            //设置在输入时，若获取焦点则会默认全选输入框中所有内容进行修改。
            fileName.setSelectAllOnFocus(true);
            // The extension box only displays the suffix. The saved name is built again from
            // newtype when OK is pressed.
            if(newtype.equalsIgnoreCase("word")){
                fileextension.setText(".docx");
                builder.setTitle("New Word Document");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon_smallest_word"));
            }else if(newtype.equalsIgnoreCase("excel")){
                fileextension.setText(".xlsx");
                builder.setTitle("New Excel Worksheet");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon_smallest_xls"));
            }else{
                fileextension.setText(".pptx");
                builder.setTitle("New PPT Document");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon_smallest_ppt"));
            }

            builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // The null listener here pairs with the listener set after show() below, so pressing
            // OK never closes the dialog by itself.
            builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"), null);
            // Back key and outside touches do not close this dialog. Only Cancel, or the finally
            // block after the write, dismisses it.
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
            // Attaching the OK listener after show() replaces the default handler, which would
            // close the dialog. An early return for an empty or duplicate name therefore leaves
            // the dialog open so the user can correct it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newfilename = fileName.getText().toString();
                    if("".equalsIgnoreCase(newfilename)){
                        //文件名称不能为空
                        showToastInCenter("Please input the file name！");
                        return;
                    }else{
                        String pendingSaveFileName;
                        if(newtype.equalsIgnoreCase("word")){
                            pendingSaveFileName = newfilename + ".docx";
                        }else if(newtype.equalsIgnoreCase("excel")){
                            pendingSaveFileName = newfilename + ".xlsx";
                        }else{
                            pendingSaveFileName = newfilename + ".pptx";
                        }

                        //判断该文件名称是否已经存在了。
                        Boolean ifit = ifItemHasAlreadyExistedInCurrentLocalPath(pendingSaveFileName);
                        if(ifit){
                            showToastInCenter("File " + pendingSaveFileName + " already exists!");
                            return;
                        }
                        // This is a bare file name with its extension, e.g. "Report" + ".docx"
                        // gives "Report.docx". The target folder comes from currentPath or
                        // currentObjItem.
                        String TempfilePath = pendingSaveFileName;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 从assets目录下读取模板文件
                                InputStream inputStream = null;
                                AssetManager am = getAssets();

                                try {
                                    long fileSize = 0;
                                    if(newtype.equalsIgnoreCase("word")){
                                        // openFd is used only to get the template's byte length,
                                        // which the cloud upload takes as fileSize. The content
                                        // itself is read through a second stream from open().
                                        AssetFileDescriptor descriptor = am.openFd("template/New Word Document.docx");
                                        fileSize = descriptor.getLength();
                                        inputStream = getAssets().open("template/New Word Document.docx");
                                    }else if(newtype.equalsIgnoreCase("excel")){
                                        AssetFileDescriptor descriptor = am.openFd("template/New Excel Worksheet.xlsx");
                                        fileSize = descriptor.getLength();
                                        inputStream = getAssets().open("template/New Excel Worksheet.xlsx");
                                    }else{
                                        AssetFileDescriptor descriptor = am.openFd("template/New PowerPoint Presentation.pptx");
                                        fileSize = descriptor.getLength();
                                        inputStream = getAssets().open("template/New PowerPoint Presentation.pptx");
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowProgressBar("Creating file...");
                                        }
                                    });

                                    FuncResult r;
                                    // Cloud folders upload the stream under the chosen name to
                                    // currentPath. Local folders save it into currentObjItem.
                                    if(currentObjItem.DataSource == DataSourceType.CloudStorage){
                                        r = fileAPI.UploadStreamWithGivenName(0, currentPath, inputStream, TempfilePath, 0, fileSize, true, "", null);
                                    }else{
                                        r = FileFolderListADESBase.this.fileAPI.SaveStreamWithGiveName(currentObjItem, inputStream, TempfilePath);
                                    }

                                    // A null result ends without any toast. The finally block
                                    // still closes the stream and dismisses the dialog.
                                    if (null == r) {
                                        return;
                                    }
                                    // Concatenating with "" turns a null Description into the text
                                    // "null". That is why the check below tests r.Description and
                                    // not des.
                                    final String des = "" + r.Description;

                                    if (!r.Result) {
                                        if (r.Description != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToastInCenter(des);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToastInCenter("Failed to create file!");
                                                }
                                            });
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DestroyProgressBar();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToastInCenter("Successfully!");
                                                bindData(currentPath, false);
                                            }
                                        });

                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToastInCenter("Reader Error!");
                                        }
                                    });
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The dialog is dismissed in every outcome, including a null
                                    // result and a read error, and always after the stream is
                                    // closed.
                                    dialog.dismiss();
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    /**
     * Type 0 adds currentFolder as a favourite and any other type edits it. Only type 1 also
     * offers Remove. Without network the method shows a toast and opens no dialog.
     */
    protected void NewEditFavoriteItem(final ObjItem currentFolder, final int type) {
        if(!NetworkManager.GetInternetState()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout lay = (LinearLayout) getLayoutInflater().inflate(R.layout.input_message_des, null);
        final EditText editText = (EditText) lay.findViewById(R.id.editText);
        final TextView pathView = (TextView) lay.findViewById(R.id.pathView);

        if( type==0){
            builder.setTitle(getString(LocalResource.getInstance().GetStringID("favoritelist_new_title")));
            pathView.setText(String.format(getString(R.string.favoritelist_path),"\""+currentFolder.ObjPath+"\""));
        }else{
            builder.setTitle(getString(LocalResource.getInstance().GetStringID("favoritelist_edit_title")));
            pathView.setText(String.format(getString(R.string.favoritelist_path_edit),"\""+currentFolder.ObjPath+"\""));
        }

        editText.setSingleLine(true);//禁止多行
        FavoriteItem fi=null;
        // A failed lookup is only logged. fi stays null and the default name is used.
        try {
            FavoriteItemDBCache favoriteItemDBCache = new FavoriteItemDBCache(mContext);
            fi=favoriteItemDBCache.GetFavoritesOneItem(currentFolder.ObjPath);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Prefill order: the saved custom name first. Otherwise "Cloud Root" for a path of one
        // backslash ("\\" in Java source) or "Share Root" for two ("\\\\"). Otherwise the folder's
        // own name.
        String text=currentFolder.ObjName;
        if(currentFolder.ObjPath.equalsIgnoreCase("\\")){
            text="Cloud Root";
        }
        if(currentFolder.ObjPath.equalsIgnoreCase("\\\\")){
            text="Share Root";
        }
        if(fi!=null){
            text=fi.customName;
        }
        editText.setText(text);



//      Edit begin here--------
        editText.setFocusable(true);//设置输入框可聚集
        editText.setFocusableInTouchMode(true);//设置触摸聚焦

        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 998);
        editText.selectAll();//设置全选文本内容
        editText.setSelectAllOnFocus(true);


        builder.setView(lay);
        // This button is added only for type 1. Other non-zero types still get the "Update" title
        // and button but no Remove.
        if(type == 1 ){
            builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //从数据库删除该收藏
                    FavoriteItemDBCache favoriteItemDBCache = new FavoriteItemDBCache(mContext);
                    favoriteItemDBCache.deleteFavoritebyTagIt(currentFolder.ObjPath);

                    //更新全局通用cache数据
                    ApplicationBase.favoriteList.remove(currentFolder.ObjPath);
                    //刷新点赞图标
                    setLikeState();
                    //刷新Listview
                    if (arrayAdapter != null) {
                        arrayAdapter.notifyDataSetChanged();
                    }

                    //后台同步收藏数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationBase.getInstance().apiUtil.getFavoritesDB(FileFolderListADESBase.this);
                        }
                    }).start();
                    showToastInCenter(getString(R.string.favoritelist_remove_success));
                }
            });
        }
        builder.setPositiveButton(type == 0? "Add":"Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String str = editText.getText().toString();
                // Empty input falls back to the folder's own name, so a favourite is never saved
                // with a blank name.
                if (str.equalsIgnoreCase("")) {
                    //名称为空时使用原名称
                    str=currentFolder.ObjName;
                }

                FavoriteItem item=new FavoriteItem();

                item.ifSynced=0;
                item.customName=str;
                item.favoriteFrom=1;
                item.appType=1;

                item.customId= ApplicationBase.getInstance().GetCustomID();
                item.path=currentFolder.ObjPath;
                item.name=currentFolder.ObjName;
                item.CreateTime=StringUtil.DateToStr(new java.util.Date());
                FavoriteItemDBCache favoriteItemDBCache = new FavoriteItemDBCache(mContext);
                if(type==0) {
                    favoriteItemDBCache.InsertItem(item, 0);
                }else {
                    favoriteItemDBCache.updateItem(item, 0);
                }

                //更新全局通用cache数据
                ApplicationBase.favoriteList.clear();
                List<FavoriteItem> fl = favoriteItemDBCache.GetFavoritesItems();
                if (fl != null) {
                    for (FavoriteItem f : fl) {
                        ApplicationBase.favoriteList.put(f.path,f.customName);
                    }
                }
                //刷新点赞图标
                setLikeState();
                //刷新Listview
                if (arrayAdapter != null) {
                    arrayAdapter.notifyDataSetChanged();
                }

                //后台同步收藏数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationBase.getInstance().apiUtil.getFavoritesDB(FileFolderListADESBase.this);
                    }
                }).start();
                if(type==0){
                    showToastInCenter(getString(R.string.favoritelist_add_success));
                }else{
                    showToastInCenter(getString(R.string.favoritelist_edit_success));
                }

            }
        });

        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                HideKeyboard();
            }
        });

        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}

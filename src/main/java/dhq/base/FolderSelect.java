/*
 * Lets the user browse local storage inside a non-cancellable dialog, optionally create a folder,
 * and return the chosen folder to the caller. onCreate builds the dialog and calls getFileDir on
 * the root, and each directory click calls getFileDir again on the clicked path. getFileDir fills
 * two parallel lists, display names and full paths, that MyAdapter renders row by row, and it
 * tracks the current folder in curPath. The folder-creation button opens a second dialog whose
 * submit handler, ModifyFileFolderName, creates the folder and lists it. The "Next" button returns
 * curPath under the extra "localFolderPath".
 */
package dhq.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dhq.common.api.APILocalFileUtil;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.data.Commonparams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FolderSelect extends Activity {

    /**
     * Full path for each list row, index-aligned with the display names built in getFileDir; the
     * item click listener reads this field, so it must always match the adapter currently set on
     * lv.
     */
    private List<String> paths = null;
    private String rootPath = "//sdcard";
    /**
     * Folder the dialog buttons act on; it changes only when a directory row is clicked or a
     * folder is created, so at the root it still holds the initial value.
     */
    private String curPath = "//sdcard";

    private TextView mPath;
    private ListView lv;
    private AlertDialog newTaskdialog;
    /**
     * Replaced on every showToast call and cancelled in onDestroy so a pending repeat toast cannot
     * fire after the activity is gone.
     */
    private Timer toastTimer = new Timer();
    private EditText mFolderNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(LocalResource.getInstance().GetLayoutID("folder_select"), null, true);

        LinearLayout mLayout = (LinearLayout) layout.findViewById(LocalResource.getInstance().GetIDID("mLinearLayout"));
        mLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalResource.getInstance().GetString("textViewFolderSelectTitleLocal"));
        builder.setView(layout);

        mPath = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("mPath"));

        // Dismisses the browser before opening the name prompt; both of the prompt's exits, and
        // the listing of a new folder, show this dialog again.
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("folderSelect_sync").intValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                newFolder(curPath);
            }
        });


        // Sends curPath back to the caller under "localFolderPath" with RESULT_OK; the intent only
        // carries the extra.
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("select_next").intValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(FolderSelect.this, FolderSelect.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("localFolderPath", curPath);
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel").intValue(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });


        lv = (ListView) layout.findViewById(LocalResource.getInstance().GetIDID("list"));
        lv.setCacheColorHint(0); // 设置拖动列表的背景颜色，这里使用透明色

        // The dialog is shown before getFileDir runs because getFileDir fetches its buttons with
        // getButton, and setCancelable(false) means only the three buttons can close it.
        newTaskdialog = builder.create();
        newTaskdialog.show();
        newTaskdialog.setCancelable(false);
        // The first listing uses the root, which takes the root branch of getFileDir and so hides
        // the select and create buttons.
        getFileDir(rootPath);

        Commonparams.fromCreateNewTask=true;
    }

    /**
     * 列出指定路径下的文件夹和文件
     * 代码兼容//sdcard0或//sdcard这种标识
     *
     * @param filePath
     */
    private void getFileDir(String filePath) {

        List<String> items = new ArrayList<String>();

        // A path matching "//sdcard" or "//sdcard0" in any letter case counts as the root; every
        // other path, including "/sdcard/mnt", is read straight from the file system. BUTTON3 is
        // the neutral (create folder) button and BUTTON1 the positive (select) button, so both are
        // usable only below the root.
        if (filePath == null || (!filePath.equalsIgnoreCase("//sdcard") && !filePath.equalsIgnoreCase("//sdcard0"))) {
            newTaskdialog.getButton(DialogInterface.BUTTON3).setEnabled(true);
            newTaskdialog.getButton(DialogInterface.BUTTON3).setVisibility(View.VISIBLE);

            newTaskdialog.getButton(DialogInterface.BUTTON1).setEnabled(true);
            newTaskdialog.getButton(DialogInterface.BUTTON1).setVisibility(View.VISIBLE);

            String str = LocalResource.getInstance().GetString("you_selected");
            SpannableString msp = new SpannableString(str + filePath);
            mPath.setText(msp);

            paths = new ArrayList<String>();
            File mFile = new File(filePath);

            File[] files = mFile.listFiles();

            // Below the root, the first two rows are the sentinels "b1" (back to root) and "b2"
            // (up one level), which MyAdapter recognises by name and renders with its own labels
            // and icons.
            if (filePath != null && !filePath.equals(this.rootPath)) {

                // 返回根目录
                items.add("b1");
                paths.add(rootPath);

                //此文件夹“向上”为输入filePath的父文件夹内容
                items.add("b2");

                String fatherPath= mFile.getParent();

                // When the stored "dhq_sync_root" setting contains this folder's path, "up" jumps
                // to rootPath rather than to the parent. For example, if the setting is
                // "/storage/emulated/0" and the folder is "/storage/emulated/0", the up row leads
                // to the root listing.
                if(SystemSettings.GetValueByKey("dhq_sync_root").contains(mFile.getPath()))
                {
                    paths.add(rootPath);
                }
                else
                {
                    paths.add(fatherPath);
                }

            }

            // Two passes put all directories before all files while each group keeps the order
            // listFiles returned; a null array (unreadable or missing folder) leaves only the
            // sentinel rows.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        items.add(file.getName());
                        paths.add(file.getPath());
                    }
                }

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        items.add(file.getName());
                        paths.add(file.getPath());
                    }
                }
            }
        } else {
            newTaskdialog.getButton(DialogInterface.BUTTON3).setEnabled(false);
            newTaskdialog.getButton(DialogInterface.BUTTON3).setVisibility(View.GONE);

            newTaskdialog.getButton(DialogInterface.BUTTON1).setEnabled(false);
            newTaskdialog.getButton(DialogInterface.BUTTON1).setVisibility(View.GONE);

            String str = LocalResource.getInstance().GetString("you_selected");
            SpannableString msp = new SpannableString(str);
            mPath.setText(msp);
            paths = new ArrayList<String>();

            APILocalFileUtil api = new APILocalFileUtil();
            List<ObjItem> list = null;

            // 获取用户输入的路径下的文件系统
            list = (List<ObjItem>) api.GetFileFolderList_sync(0, 0, filePath, false).ObjValue;

            if(list!=null && list.size()>0) {

                // 先列出文件夹
                for (ObjItem mObjItem : list) {

                    if (mObjItem.ObjType == 0) {

                        items.add(mObjItem.ObjName);
                        paths.add(mObjItem.ObjPath);
                    }
                }

                // 再列出文件
                for (ObjItem mObjItem : list) {

                    if (mObjItem.ObjType == 1) {

                        items.add(mObjItem.ObjName);
                        paths.add(mObjItem.ObjPath);
                    }
                }
            }
            else
            {
                // When the API returns nothing, the listing falls back to "/sdcard/mnt", which
                // goes through the file-system branch, and returns at once because that nested
                // call already sets the adapter and shows the dialog.
                getFileDir("/sdcard/mnt");
                return;
            }
        }

        lv.setAdapter(new MyAdapter(this, items, paths));

        // Clicks on files are ignored; a directory click, including the "b1" and "b2" rows whose
        // paths are folders, updates curPath and relists, which also installs a new adapter and
        // listener.
        lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = new File(paths.get(position));
                if (file.isDirectory()) {
                    curPath = paths.get(position);
                    getFileDir(paths.get(position));
                }
            }

        });
        // Shows the dialog again, because the folder-creation flow dismisses it before this method
        // is reached.
        newTaskdialog.show();
    }

    /**
     * Renders a row per display name, using the matching path to choose between a folder and a
     * file icon, with the two sentinel rows given bold localized labels.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<String> items;
        private List<String> paths;

        private Bitmap mIcon3;
        private Bitmap mIcon4;

        private Bitmap mIconRoot;
        private Bitmap mIconParent;

        MyAdapter(Context context, List<String> it, List<String> pa) {

            mInflater = LayoutInflater.from(context);
            items = it;
            paths = pa;

            BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("icon_large_folder"));
            BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("icon_large_folder"));
            // The icons are decoded once per adapter, so every getFileDir call decodes them again.
            mIcon3 = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("icon_large_folder"));
            mIcon4 = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("icon_small_unknown"));

            mIconRoot = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("localroot"));         //用于显示返回根目录的图标
            mIconParent = BitmapFactory.decodeResource(context.getResources(), LocalResource.getInstance().GetDrawableID("parentfolder"));          //用于显示返回上级目录的图标
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row is inflated only when none is offered, and the
            // ViewHolder stored in its tag avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(LocalResource.getInstance().GetLayoutID("file_row"), null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("text"));
                holder.icon = (ImageView) convertView.findViewById(LocalResource.getInstance().GetIDID("icon"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            File bat = new File(paths.get(position));

            if(items.get(position).equals("b1")){           //设置为返回根目录
                SpannableString sp = new SpannableString(LocalResource.getInstance().GetString("CloudFolderSelectBackRoot"));
                sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.text.setText(sp);
                holder.icon.setImageBitmap(mIconRoot);
            }
            else if(items.get(position).equals("b2")){        //设置为返回上级目录
                SpannableString sp = new SpannableString(LocalResource.getInstance().GetString("CloudFolderSelectBackParent"));
                sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.text.setText(sp);
                holder.icon.setImageBitmap(mIconParent);
            }
            else {
                // Ordinary rows show the file name taken from the path rather than the display
                // name; for entries listed through the API, the icon depends on whether ObjPath
                // exists as a directory on disk.
                holder.text.setText(bat.getName());
                if (bat.isDirectory()) {
                    holder.icon.setImageBitmap(mIcon3);
                } else {
                    holder.icon.setImageBitmap(mIcon4);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView text;
        }

    }

    /** 新建文件夹 */
    private void newFolder(String parentPath) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_create_folder_tip")));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        // The field keeps the latest prompt field so HideKeyboard can get its window token.
        final EditText editText = new EditText(this);
        mFolderNameEdit = editText;
        editText.setSingleLine(true);

        String newName=getString(LocalResource.getInstance().GetStringID("fflist_create_folder_defaultname"));

        editText.setText(newName);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The keyboard is requested after a delay, likely so the dialog window exists first; the
        // one-shot timer cancels itself after firing.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 998);

        // Selecting the whole default name lets the first keystroke replace it.
        editText.selectAll();

        builder.setView(editText);
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_submit").intValue(), new ModifyFileFolderName(this, parentPath, builder, editText));

        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel").intValue(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 隐藏软键盘
                HideKeyboard();
                dialog.dismiss();

                // Cancelling goes back to the browser without changing curPath.
                newTaskdialog.show();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Submit handler of the folder-name prompt; it keeps the builder so the prompt can be rebuilt
     * and shown again on invalid input.
     */
    private class ModifyFileFolderName implements DialogInterface.OnClickListener {

        private EditText edittext;
        AlertDialog.Builder mBuilder;
        private String mParentPath;

        ModifyFileFolderName(Context context, String parentPath, AlertDialog.Builder builder, EditText editText) {
            this.edittext = editText;
            this.mBuilder = builder;
            this.mParentPath = parentPath;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 隐藏软键盘
            HideKeyboard();

            String name = edittext.getText().toString().trim();
            String newPath = "";

            // An empty or all-whitespace name ends the prompt and returns to the browser with an
            // error toast.
            if (name.equals("")) {
                showToast(LocalResource.getInstance().GetStringID("fflist_valid_foldername_invalid").intValue());
                newTaskdialog.show();
                return;

            } else {
                // 文件名是否有效
                boolean isValid = StringUtil.IsValidName(name);
                // The EditText must be detached from its current parent before the same builder
                // can create a new dialog containing it, since a view can have only one parent.
                if (!isValid) {
                    ((ViewGroup) edittext.getParent()).removeView(edittext);
                    mBuilder.create().show();
                    showToast(LocalResource.getInstance().GetStringID("fflist_valid_foldername_invalid").intValue());
                    return;
                }

                // 设置为新文件名
                newPath = mParentPath.endsWith("/") ? mParentPath + name : mParentPath + "/" + name;
                File f = new File(newPath);
                if (!f.exists()) {
                    Context context = ApplicationBase.getInstance().getApplicationContext();
                    StorageUtil.mkdir(f, context);
                } else {
                    // If the folder already exists, a toast is shown but the code still goes on to
                    // open that folder below.
                    showToast(LocalResource.getInstance().GetString("neweditfile_samefolder_info"));
                }

            }
            dialog.dismiss();
            // Moves into the new or existing folder, so "Next" would now return it; getFileDir
            // also shows the browser again.
            curPath = newPath;
            getFileDir(newPath);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the repeat-toast timer so its thread does not outlive the activity.
        toastTimer.cancel();
        super.onDestroy();
    }

    // 隐藏软键盘
    public void HideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMgr && null != mFolderNameEdit) {
            inputMgr.hideSoftInputFromWindow(mFolderNameEdit.getWindowToken(), 0);
        }
    }

    protected void showToast(int id) {

        showToast(getString(id));
    }

    /**
     * Shows a long centred toast, then shows it again after 2000 ms to keep the message on screen
     * longer; a new call cancels the pending repeat of the previous message.
     */
    public void showToast(String text) {

        try {
            toastTimer.cancel();
            toastTimer = new Timer();
            final Toast toast = Toast.makeText(FolderSelect.this, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            toastTimer.schedule(new TimerTask() {
                public void run() {
                    toast.show();
                }
            }, 2000);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 此处的 RESULT_OK 是系统自定义得一个常量
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case 0:
                finish();
                break;
        }
    }
}

/*
 * Activity that reads the "newtype" extra. For "word" or "excel" (any case), it shows a dialog for
 * naming a new Office file, with the extension field preset to .docx or .xlsx and a matching title
 * and icon. For a missing, empty or other type, it does nothing after super.onCreate. The dialog's
 * cancel button dismisses it and finishes the activity.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import dhq.base.FMActivityBase;
import dhq.common.util.LocalResource;

import java.util.Timer;
import java.util.TimerTask;

public class NewOfficeFile extends FMActivityBase {


    @Override
    public void toBindBackupService(int task_id) {
    }

    @Override
    public void toShowThumbnail() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = this.getIntent().getStringExtra("newtype");
        // A null or empty type returns before any dialog is built.
        if(type== null || type.equalsIgnoreCase(""))
            return ;
        if(type.equalsIgnoreCase("word") || type.equalsIgnoreCase("excel")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated with a null parent because the dialog provides its own container.
            View rootLayout = layoutInflater.inflate(R.layout.newofficefile, null);

            final EditText fileextension = (EditText) rootLayout.findViewById(R.id.fileextension);
            final EditText filename=(EditText)rootLayout.findViewById(R.id.filename);
            filename.setSingleLine(true);
            filename.setFocusable(true);
            filename.setFocusableInTouchMode(true);
            filename.requestFocus();
            // Show the soft keyboard once the dialog is up
            final Timer timer = new Timer();
            // Runs once on the Timer's background thread after about 998 ms, giving the dialog
            // time to appear and the name field time to take focus. It then asks for the keyboard
            // and cancels its own timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) filename.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(filename, 0);
                    timer.cancel();
                }
            }, 998);
            // Selects any existing text now, and setSelectAllOnFocus selects it again whenever the
            // field regains focus.
            filename.selectAll();
            filename.setSelectAllOnFocus(true);

            builder.setView(rootLayout);


            // Any type reaching the else branch is "excel", because the check above admits only
            // the two types.
            if(type.equalsIgnoreCase("word")){
                fileextension.setText(".docx");
                builder.setTitle("New Word Document");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon_smallest_word"));
            }else{
                fileextension.setText(".xlsx");
                builder.setTitle("New Excel Worksheet");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon_smallest_xls"));
            }

            builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NewOfficeFile.this.finish();
                }
            });

            // Back or an outside tap dismisses the dialog without going through the cancel
            // button's listener, so that path does not call finish.
            builder.setCancelable(true) ;
            AlertDialog alert = builder.create();
            alert.show();
        }


    }


}

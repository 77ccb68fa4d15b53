/*
 * Builds one list item per path, labelled with the folder name above its full path. The tapped
 * path is reported back to the hosting activity if it implements DoActionStateCallBack; otherwise
 * the tap only closes the dialog.
 */
package dhq.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dhq.InterFace.ActionStateEnum;
import dhq.InterFace.DoActionStateCallBack;
import dhq.common.util.LocalResource;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick one of the local folders in the "albumFolderList" argument (the album's paste
 * target); the pick goes to the activity's DoActionStateCallBack as ActionStateEnum.folderSelected.
 */
public class SelectFolderDialogFragment extends DialogFragment {
    public SelectFolderDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> folders = getArguments() == null ? null : getArguments().getStringArrayList("albumFolderList");
        // A missing argument gives an empty list, so the dialog shows only the title and Cancel.
        final ArrayList<String> paths = folders == null ? new ArrayList<>() : folders;
        String[] labels = new String[paths.size()];
        for (int i = 0; i < labels.length; i++) {
            // For example, /sdcard/DCIM/Camera is shown as "Camera" on the first line and the full
            // path on the second.
            labels[i] = new File(paths.get(i)).getName() + "\n" + paths.get(i);
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(LocalResource.getInstance().GetString("fflist_action_selectdestination"))
                .setItems(labels, (dialog, which) -> {
                    // which is the index into labels, and it matches the index into paths because
                    // both were built in the same order.
                    if (getActivity() instanceof DoActionStateCallBack) {
                        ((DoActionStateCallBack) getActivity()).doWithActionWithString(ActionStateEnum.folderSelected, paths.get(which));
                    }
                })
                .setNegativeButton(LocalResource.getInstance().GetString("button_cancel"), null)
                .create();
    }
}

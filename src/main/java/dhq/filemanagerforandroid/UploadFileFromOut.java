package dhq.filemanagerforandroid;

import android.os.Bundle;

import dhq.common.ui.ActivityBase;

/** The screen that receives files shared from other apps (ACTION_SEND) and uploads them to a chosen cloud folder. */
public class UploadFileFromOut extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* STUB */
    }
}

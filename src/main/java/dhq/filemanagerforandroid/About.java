/*
 * Shows the about screen through AboutBase and, when playTutorial is called, opens a tutorial page
 * in a web view activity.
 */
package dhq.filemanagerforandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dhq.base.AboutBase;
import dhq.common.util.LocalResource;

public class About extends AboutBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

     public void playTutorial(View view)
     {
         // The tutorial address comes from the LocalResource string API_videoforuser and is passed
         // under the TutorialURL extra key.
         Intent intent= new Intent().setClass(About.this, WatchTutorialByWebview.class);
         intent.putExtra("TutorialURL", LocalResource.getInstance().GetString("API_videoforuser"));
         startActivity(intent);
     }
}

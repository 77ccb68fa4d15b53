/*
 * Adds a tutorial action to the shared Instruction screen.
 */
package dhq.filemanagerforandroid;

import android.content.Intent;
import android.view.View;

import dhq.base.Instruction;
import dhq.common.util.LocalResource;

public class Instruction_ extends Instruction {
    /**
     * Starts WatchTutorialByWebview and passes the API_videoforuser resource string as the
     * TutorialURL extra.
     */
    public void playTutorial(View view) {
        Intent intent = new Intent().setClass(this, WatchTutorialByWebview.class);
        intent.putExtra("TutorialURL",  LocalResource.getInstance().GetString("API_videoforuser"));
        startActivity(intent);
    }
}

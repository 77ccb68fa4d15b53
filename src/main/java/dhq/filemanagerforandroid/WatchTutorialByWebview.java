/*
 * Tutorial web view screen; all behavior comes from WatchTutorialByWebviewBase.
 */
package dhq.filemanagerforandroid;

import dhq.base.WatchTutorialByWebviewBase;

public class WatchTutorialByWebview extends WatchTutorialByWebviewBase {

}

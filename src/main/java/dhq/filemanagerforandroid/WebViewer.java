/*
 * Web viewer screen that adds nothing to WebViewerBase behavior.
 */
package dhq.filemanagerforandroid;

import dhq.base.WebViewerBase;

public class WebViewer extends WebViewerBase {

}

/*
 * Bridge object for a WebView's JavaScript: its two annotated methods forward to an OriUIchanged
 * callback set by the first constructor, and do nothing when it is null, as the other two
 * constructors leave it.
 */
package dhq.pdfjs;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

//用于JavaScript的交互
public class OriUICallByJS {
	//接口回调，主要作用是JavaScript调用Android UI
    public interface OriUIchanged {
        abstract void displayFooterHeader();
        abstract void printItself();
    }
    private OriUIchanged callbyJSWithCallback = null;
 
    public OriUICallByJS(Context context,
                             OriUIchanged callbyJSWithCallback) {
    	this.callbyJSWithCallback = callbyJSWithCallback;
    }

    public OriUICallByJS(Context context, Handler myhandler) {
        
    }

    public OriUICallByJS() {
        
    }

    /**
     * Bridge calls arrive on a background thread, not the UI thread, so implementers must post
     * view changes.
     */
    @JavascriptInterface
    public void callByJS(){
        if(callbyJSWithCallback != null) {
            callbyJSWithCallback.displayFooterHeader();
        }
    }

    @JavascriptInterface
    public void callByJSPrint(){
        if(callbyJSWithCallback != null) {
            callbyJSWithCallback.printItself();
        }
    }

}

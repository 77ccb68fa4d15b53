/*
 * Exposes methods to page JavaScript through @JavascriptInterface and turns each call into a
 * Message on the handler passed to the constructor, so the owning screen does the UI work. Several
 * message codes are reused across methods (1, 2, 3 and 5), so the meaning of a code depends on
 * which handler receives it. PassedTFactAuthentication is the exception. It runs device
 * verification on a new thread and, on success, updates the login state and starts the next
 * activity directly, chosen by SmsScureActivityByWebInterface.fromto.
 */
package dhq.base.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import dhq.base.FMActivityBase;
import dhq.base.SmsScureActivityByWebInterface;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.util.ApplicationBase;
import dhq.common.util.xlog.XLog;

public class WebInterfaceJsLocal {
    Context mContext;
    /**
     * JavaScript interface calls arrive on a WebView background thread. Posting to this handler
     * moves the work to the handler's own thread.
     */
    Handler handler;
    
    SmsScureActivityByWebInterface smsWeb;
    /** Instantiate the interface and set the context */
    public WebInterfaceJsLocal(Context c,Handler h)
    {
        mContext = c;
        handler = h;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast)
    {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    
    @JavascriptInterface
    public void showVerifyDialog(boolean show,String msg)
    {

    	// Code 1 shows the verify dialog and code 2 hides it. msg is not sent.
    	if(show){
    		Message msgs = new Message();
	    	msgs.what=1;
	    	this.handler.sendMessage(msgs);
    	}
    	else
    	{
    		Message msgs = new Message();
	    	msgs.what=2;
	    	this.handler.sendMessage(msgs);
    	}
    }
    
    @JavascriptInterface
    public void showAlertDialog(boolean show,String msg)
    {
        // Code 3 shows the alert and code 4 hides it. msg travels in obj in both cases.
        if(show){
        	Message msgs = new Message();
        	msgs.what=3;
        	msgs.obj = msg;
        	this.handler.sendMessage(msgs);
    	}
    	else
    	{
        	Message msgs = new Message();
        	msgs.what=4;
        	msgs.obj = msg;
        	this.handler.sendMessage(msgs);
    	}  
    }

    @JavascriptInterface
    public void PassedTFactAuthentication(final String sessionId)
    {
    	// VerifyDevice and the list fetches run on a separate thread, off the JavaScript bridge
    	// thread. Dialogs are still driven through the handler.
    	new Thread(new Runnable(){

			@Override
			public void run() {
		    	showVerifyDialog(true,"");
		    	FuncResult vRet = ApplicationBase.getInstance().apiUtil.VerifyDevice("");
				
				// On failure the verify dialog is hidden, the failure description is shown as an
				// alert, and code 5 is sent.
				if(!vRet.Result)
				{
					showVerifyDialog(false,"");
					showAlertDialog(true,vRet.Description);
					Message msgs = new Message();
					msgs.what=5;
					handler.sendMessage(msgs);
				}
				else
				{
		    		// For login, the code marks the user as logged in, refreshes the lists, tidies
		    		// the transfer tasks, and then opens FileFolderList.
		    		if(SmsScureActivityByWebInterface.fromto.equalsIgnoreCase("login"))
		    		{
		    			
		    			SystemSettings st = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
		    			// Stores ISLOGIN as 1. The settings store is closed right after the
		    			// update.
		    			st.UpdateKey("ISLOGIN", "1",0);
		    			st.Close();

		    			Log.e("test87", "pos:: 1");

		    			
		    			ApplicationBase.getInstance().apiUtil.getPSDList();
			 			ApplicationBase.getInstance().apiUtil.getDropboxList();
			 			
			 			
			 			TransferTaskDBOperate ttDBO = new TransferTaskDBOperate(mContext,ApplicationBase.getInstance().GetCustomID());
			 			// Completed transfer tasks are deleted and every remaining task is set to
			 			// paused, so the queue starts this session holding only paused, unfinished
			 			// work.
			 			ttDBO.deleteCompletedTask();
			 			ttDBO.changeAllStateToPaused();
			 			
			 			ApplicationBase.getInstance().transTskManager.setLoggedOff(false);
			 			
		    			Intent intent = null; 
		    	    	intent = FMActivityBase.GetDestActiIntent("FileFolderList");
		    	        
		    	    	mContext.startActivity(intent);		    			
		    		
		    		}
		    		else if(SmsScureActivityByWebInterface.fromto.equalsIgnoreCase("splash"))
		    		{   
		    			Intent intent = null; 
		    	    	intent = FMActivityBase.GetDestActiIntent("Splash");		    			
		    	    	mContext.startActivity(intent);		    			
		    		}
		    		else
		    		{

		    			mContext.fileList();
		    		}
				}
				// This runs after both outcomes, so the verify dialog is hidden again after
				// success. On failure it is hidden twice.
				showVerifyDialog(false,"");

			}
    		
    	}).start();


    }
    
    @JavascriptInterface
    public void CloseSharing()
    {
    	Message msgs = new Message();
    	msgs.what=1;
    	this.handler.sendMessage(msgs);
    }
    
    @JavascriptInterface
    public void SendShareURL(String url,int urlType,String sharingType)
    {
    	Message msgs = new Message();
    	msgs.what=2;
    	msgs.arg1=urlType;
    	msgs.obj=url;
    	
    	this.handler.sendMessage(msgs);
    }
    
    @JavascriptInterface
    public void Update(float versionNo)
    {
    	float v = versionNo;
    	
    	// Exactly 1.1 is mapped to 11 before the int cast. Any other value is truncated, so 2.5
    	// becomes 2, and 1.1 would otherwise have become 1.
    	if (versionNo==1.1f)
    	{
    		v=11;
    	}
    	Message msgs = new Message();
    	msgs.what=3;
    	msgs.arg1=(int)v;
    	this.handler.sendMessage(msgs);
    }
    
    @JavascriptInterface
    public void Relogon()
    {
    	Message msgs = new Message();
    	// Codes 100 to 104 are used only by Relogon, ReloadPage, SendEmail and NativeCallback.
    	msgs.what=100;
    	this.handler.sendMessage(msgs);
    }
    
    @JavascriptInterface
    public void ReloadPage()
    {
    	Message msgs = new Message();
    	msgs.what=101;
    	this.handler.sendMessage(msgs);
    }
    
    @JavascriptInterface
    public void SendEmail(String email,String subject)
    {
    	Message msgs = new Message();
    	msgs.what=102;
    	msgs.obj=email;
    	this.handler.sendMessage(msgs);
    }
    
    @JavascriptInterface
    public void backToManageSyncList()
    {
    	Message msgs = new Message();
    	msgs.what=5;

    	this.handler.sendMessage(msgs);
    } 
    
    @JavascriptInterface
    public void backToManageSyncListAndOnBackup()
    {
    	Message msgs = new Message();
    	msgs.what=51;

    	this.handler.sendMessage(msgs);
    } 
    
    @JavascriptInterface
    public void backToManageSyncListAndOpenNewSync()
    {
    	Message msgs = new Message();
    	msgs.what=52;

    	this.handler.sendMessage(msgs);
    }     
    
    @JavascriptInterface
    public void LogonSuccess(String user,String pwd )
    {
    	Message msgs = new Message();
    	msgs.what=2;
    	// The credentials travel in a Bundle under the keys username and password rather than in
    	// obj.
    	Bundle bdl = new Bundle();
    	bdl.putString("username", user);
    	bdl.putString("password", pwd);
    	msgs.setData(bdl);
    	this.handler.sendMessage(msgs);
    }

    @JavascriptInterface
    public void NativeCallback(String method,String params,String extend )
    {
    	XLog.logINFOToFile("WebInterfaceJsLocal", "@@@@ NativeCallback @@@@");
    	Message msgs = new Message();
    	// Method 0 sends params alone with code 103. Any other method sends all three values
    	// joined by ::, so method 7, params a and extend b give obj 7::a::b with code 104. A null
    	// method throws here.
    	if(method.equalsIgnoreCase("0"))
    	{
    		msgs.obj=params;
    		msgs.what=103;	    
    	}
    	else
    	{
        	msgs.obj=method+"::"+params+"::"+extend;
        	msgs.what=104;
    	}
    	 
    	this.handler.sendMessage(msgs);
    }

}

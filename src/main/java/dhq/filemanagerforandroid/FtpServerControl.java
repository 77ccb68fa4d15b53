/*
 * Drives the FTP server panel inside the file list activity. It binds the auth, address and
 * instruction views, loads and saves the login settings in shared preferences, and starts or stops
 * the FTP service from the start/stop button. While the service is started from here, a receiver
 * for wifi network state changes restarts the service and refreshes the panel. updateUi is the one
 * place that turns service state, wifi state and storage permission into text, colour, visibility
 * and button state. It is called at construction, after each settings change, from the receiver
 * and from UiUpdater messages through handler.
 */
package dhq.filemanagerforandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import dhq.base.FMActivityBase;
import dhq.base.FTPServerService;
import dhq.common.util.LocalResource;
import dhq.common.util.PermissionUtil;
import dhq.data.Commonparams;

import java.io.File;
import java.net.InetAddress;

import org.swiftp.Defaults;
import org.swiftp.Globals;
import org.swiftp.MyLog;
import org.swiftp.UiUpdater;

// the UI control class for ftp server
public class FtpServerControl {

	/**
	 * Debug logger tagged with this class's name. It is used by updateUi and by the storage
	 * warning.
	 */
	private final MyLog myLog = new MyLog(getClass().getName());

	/**
	 * Log tag for the network info printed by the receiver.
	 */
	private final String FTP = "FtpServerControl";
	
	/**
	 * mRootView and mActivity hold the same activity as mContext. Views are looked up through
	 * mRootView, and services are run through its application context.
	 */
	private final Activity mRootView;
	private final TextView ipText, instruction2, instructionText,instructionTextPre, statement;
	private final View startStopButton;
	private final Context mContext;
	private final Activity mActivity;
	private final IntentFilter mIntenFilter;
	private final BroadcastReceiver mReceiver;
	/**
	 * Records whether mReceiver is registered. This keeps it from being registered twice per start
	 * and ensures it is only unregistered when registered, because unregistering an unknown
	 * receiver throws.
	 */
	private boolean mReceiverRegistered;
	
	/**
	 * The context must be a FileFolderList; the casts below throw ClassCastException for any other
	 * context.
	 */
	FtpServerControl(Context context){
		mContext =context;
		mActivity = (Activity) mContext;
		mRootView=(Activity)mContext;
		FileFolderList mainActivity = (FileFolderList) context;
		// Globals keeps one application context. It is set from this activity only when it is
		// empty, so an earlier value wins.
		Context appContext = Globals.getContext();
		if (appContext == null) {
			appContext = mRootView.getApplicationContext();
			if (appContext == null) {
				throw new NullPointerException("Null context!?!?!?");
			}
			Globals.setContext(appContext);
		}
		
		//set up auth
		final CheckBox checkBoxAuth=(CheckBox) mainActivity.findViewById(LocalResource.getInstance().GetIDID("checkBoxAuth_FTPs"));
		final EditText editTextUser=(EditText) mainActivity.findViewById(LocalResource.getInstance().GetIDID("editTextUser_FTPs"));
		final EditText editTextPass=(EditText) mainActivity.findViewById(LocalResource.getInstance().GetIDID("editTextPass_FTPs"));
		Button buttonSave=(Button) mainActivity.findViewById(LocalResource.getInstance().GetIDID("buttonSave_FTPs"));
	    // Mode 0 is MODE_PRIVATE. The same settings name is read again in updateUi.
	    final SharedPreferences settings=appContext.getSharedPreferences(
	    		Defaults.getSettingsName(), 0);
	    
	    // tutorial video
	    ImageButton imageButton=(ImageButton) mainActivity.findViewById(LocalResource.getInstance().GetIDID("playTutorial"));
	    imageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent().setClass(mainActivity, WatchTutorialByWebview.class);
				intent.putExtra("TutorialURL",LocalResource.getInstance().GetString("API_videoforuser"));
				mainActivity.startActivity(intent);
			}
	    });
	    // needAuth has three expected values. Empty means first run, so "yes" is stored together
	    // with the Commonparams default credentials. "yes" shows the stored login. "no" shows the
	    // stored login with the inputs and Save disabled. Any other value matches no case and
	    // leaves the widgets as inflated.
	    switch(settings.getString("needAuth", "")){
	    case "":
	    	SharedPreferences.Editor editor=settings.edit();
	    	editor.putString("needAuth", "yes");
	    	editor.putString("username", Commonparams.FTPUSERd);
	    	editor.putString("password", Commonparams.FTPPASSd);
	    	editor.commit();
	    	// This setChecked runs before the checked-change listener is attached below, so it
	    	// writes nothing to the preferences by itself.
	    	checkBoxAuth.setChecked(true);
	    	editTextUser.setText(Commonparams.FTPUSERd);
	    	editTextPass.setText(Commonparams.FTPPASSd);
	    	break;
	    case "yes":
	    	checkBoxAuth.setChecked(true);
	    	String username=settings.getString("username", "");
	    	String password=settings.getString("password", "");	    	
	    	editTextUser.setText(username);
	    	editTextPass.setText(password);
	    	break;
	    case "no":
	    	checkBoxAuth.setChecked(false);
	    	String userName=settings.getString("username", "");
	    	String passino=settings.getString("password", "");	    	
	    	editTextUser.setText(userName);
	    	editTextPass.setText(passino);
	    	editTextUser.setEnabled(false);
	    	editTextPass.setEnabled(false);
	    	buttonSave.setEnabled(false);
	    	break;
	    }
	    // Saving always turns auth on. An empty field is first replaced by the default username or
	    // password, so blanks are never stored.
	    buttonSave.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v)
	        {
				SharedPreferences.Editor editor=settings.edit();
				editor.putString("needAuth", "yes");
				if(editTextUser.getText().toString().equals("")){
					editTextUser.setText(Commonparams.FTPUSERd);
				}	    		
				if(editTextPass.getText().toString().equals("")){
					editTextPass.setText(Commonparams.FTPPASSd);
				}				
				editor.putString("username", editTextUser.getText().toString());
				editor.putString("password", editTextPass.getText().toString());
				editor.commit();
				//toast
				String saved=LocalResource.getInstance().GetString("saved");
				Toast.makeText(mContext, saved, Toast.LENGTH_LONG).show();
				// Refreshes the panel so a running server's instructions show the new credentials.
				updateUi();
	        }
	    });
		
		
		ipText = (TextView) mRootView.findViewById(
				(LocalResource.getInstance().GetIDID("ip_address_FTPs")));
		instruction2 = (TextView) mRootView
				.findViewById(LocalResource.getInstance().GetIDID("instruction2_FTPs"));
		instructionText = (TextView) mRootView
				.findViewById(LocalResource.getInstance().GetIDID("instruction_FTPs"));
		instructionTextPre = (TextView) mRootView
				.findViewById(LocalResource.getInstance().GetIDID("instruction_pre_FTPs"));
		statement = (TextView) mRootView
				.findViewById(LocalResource.getInstance().GetIDID("statement_FTPs"));
		startStopButton = mRootView
				.findViewById(LocalResource.getInstance().GetIDID("start_stop_button_FTPs"));
		startStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With storage access, a tap toggles the server. Without it, the tap goes to the
				// permission branch below.
				if(AppBase.canUseLocalStorage){
					// Clears any earlier server error before a new start or stop.
					Globals.setLastError(null);
					File chrootDir = new File(Defaults.chrootDir);
					// A missing or non-directory root ends the tap silently, with no toast and no
					// change of state.
					if (!chrootDir.isDirectory()) {
						return;
					}
					Context appContext = mActivity.getApplicationContext();	    		
					Intent serverService = FMActivityBase.GetDestActiIntent("FTPServerService1");
					Globals.setChrootDir(chrootDir);
	
					// Stopping also drops the wifi receiver, so it cannot restart the stopped
					// service.
					if (FTPServerService.isRunning()) {
						appContext.stopService(serverService);
						if (mReceiverRegistered) {
							appContext.unregisterReceiver(mReceiver);
							mReceiverRegistered = false;
						}
					} else {
						// The warning toast appears for any unmounted state, and the check just
						// below then keeps the service from starting.
						warnIfNoExternalStorage();
						String storageState = Environment.getExternalStorageState();
						if (storageState.equals(Environment.MEDIA_MOUNTED)) {                        
							appContext.startService(serverService);
							if (!mReceiverRegistered) {
								// From API 33, a receiver registered at runtime must declare
								// whether it is exported. This one only listens for a system wifi
								// broadcast, so it is registered as not exported.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
									appContext.registerReceiver(mReceiver, mIntenFilter, Context.RECEIVER_NOT_EXPORTED);
								} else {
									appContext.registerReceiver(mReceiver, mIntenFilter);
								}
								mReceiverRegistered = true;
							}
						}
					}
				}else{
					// If the check returns true, the flag is set and the panel is redrawn at once.
					// Otherwise the flag stays false, and the next tap checks again.
					if(PermissionUtil.checkStoragePermission((FileFolderList)mContext, 103)){
						AppBase.canUseLocalStorage=true;
						updateUi();
					}else{
						AppBase.canUseLocalStorage=false;
					}					
				}
			}
		});
		// The filter matches wifi network state changes. The receiver is registered only while the
		// server was started from this panel.
		mIntenFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);//"android.net.wifi.STATE_CHANGE"        
		mReceiver = new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // On a wifi state change, a running service is stopped and started again.
	            // Exceptions from either call are printed, and the panel is still refreshed
	            // afterwards.
	            if (FTPServerService.isRunning())                
	            {                
	                try {                
	                    context.stopService(FMActivityBase.GetDestActiIntent("FTPServerService1"));                
	                    context.startService(FMActivityBase.GetDestActiIntent("FTPServerService1"));                
	                } catch (Exception e) {                
	                    e.printStackTrace();                
	                }                
	                updateUi();                
	            }                
	            
	            // The NetworkInfo extra is only logged, and a missing extra is tolerated.
	            Bundle extras = intent.getExtras();                
	            if(extras != null){         
	                NetworkInfo info = (NetworkInfo) extras.get(WifiManager.EXTRA_NETWORK_INFO);                
	                if(info != null){           
	                    Log.i(FTP, info.toString() +" {isConnected = "+info.isConnected()+"}");                
	                }           
	            }           
	        }           
	    };          
				//listen for check
	    checkBoxAuth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			// Persists "yes" or "no" immediately and enables the inputs and Save only while auth
			// is on. The stored username and password are kept when auth is turned off.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				SharedPreferences.Editor editor=settings.edit();
				if(isChecked){
	    			editor.putString("needAuth", "yes");
	    			editTextUser.setEnabled(true);
	    			editTextPass.setEnabled(true);
	    			buttonSave.setEnabled(true);
	    		}else{
	    			editor.putString("needAuth", "no");
	    			editTextUser.setEnabled(false);
	    			editTextPass.setEnabled(false);
	    			buttonSave.setEnabled(false);
	    		}
	    		editor.commit();
				updateUi();
			}
		});
		// initial state update
		updateUi();
		// Register the handler for UI update messages
		UiUpdater.registerClient(handler);
	}

	/**
	 * what 0 requests a refresh. Pending duplicates are removed first so a burst redraws once; for
	 * example, three queued 0 messages lead to one updateUi call instead of three. what 1 only
	 * drains queued 1 messages. Returning false lets the Handler's own handleMessage run as well.
	 */
	public Handler handler = new Handler(
			new Handler.Callback(){
				public boolean handleMessage(Message msg){
					switch(msg.what){
						case 0:
							// drop pending refresh requests, then refresh once
							handler.removeMessages(0);
							updateUi();
							break;
					    case 1:
					    	// no UI update needed
					        handler.removeMessages(1);	    	
					        break;
					}
					return false;
				}
			}
	);
	
	@SuppressWarnings("deprecation")
	void updateUi() {
		myLog.l(Log.DEBUG, "Updating UI", true);
		boolean wifiConnected = FTPServerService.isWifiEnabled();
		TextView myTextView = (TextView) mRootView
				.findViewById(LocalResource.getInstance().GetIDID("wifi_state_FTPs"));
		// The wifi state line shows green text when wifi is reported enabled and red otherwise.
		myTextView.setText(wifiConnected
				? LocalResource.getInstance().GetString("yes_wifi")
				: LocalResource.getInstance().GetString("no_wifi1"));
		myTextView.setTextColor(wifiConnected
				? Color.rgb(10, 95, 0)
				: Color.RED);

		// running is read once here and is later forced to false when wifi is off, so the
		// visibility rules below follow that adjusted value.
		boolean running = FTPServerService.isRunning();
		if (running) {
			myLog.l(Log.DEBUG, "updateUi: server is running", true);
			InetAddress address = FTPServerService.getWifiIp();
			SharedPreferences settings = mContext.getSharedPreferences(
					Defaults.getSettingsName(), 0);
			if (address != null) {
				String portNumber = FTPServerService.getPort() + "";
				String port = ":" + portNumber;
				ipText.setText("ftp://"
						+ address.getHostAddress() + (FTPServerService.getPort()==21 ? "" : port));
				//look the username password
				if(settings.getString("needAuth", "")!=null&&settings.getString("needAuth", "").equals("yes")){
					
					// The instruction templates contain the placeholders IP, PORT, USERNAME and
					// PASSWORD, which are replaced by plain text substitution. PORT becomes empty
					// for port 21, and the credential placeholders are filled only when needAuth
					// is "yes".
					instruction2.setText(LocalResource.getInstance().GetString("instruction2").replace("IP", address.getHostAddress()).
							replace("PORT",(FTPServerService.getPort()==21?"":portNumber)).replace("USERNAME", settings.getString("username", "")).
							replace("PASSWORD", settings.getString("password", "")));
				}else{
					instruction2.setText(LocalResource.getInstance().GetString("instruction3").replace("IP", address.getHostAddress()).
							replace("PORT", FTPServerService.getPort()==21?"":portNumber));
				}
			} else {                
				// The service is running but there is no wifi address, so the service is stopped
				// and the address and instruction texts are emptied.
				mActivity.getApplicationContext().stopService(new Intent(mActivity.getApplicationContext(),FTPServerService1.class));                
				ipText.setText("");
				instruction2.setText("");
			}
		}
		// The button works only with wifi, unless the permission branch at the end enables it
		// again.
		startStopButton.setEnabled(wifiConnected);
		TextView startStopTextView = (TextView) mRootView
				.findViewById(LocalResource.getInstance().GetIDID("start_stop_button_text_FTPs"));
		if (wifiConnected) {
			startStopTextView.setText(running ? LocalResource.getInstance().GetString(
					"stop_server") : LocalResource.getInstance().GetString("start_server"));
		} else {
			if(FTPServerService.isRunning())/*if wifi is closed after the ftp is running,we should stop the ftp service*/
				mActivity.getApplicationContext().stopService(new Intent(mActivity.getApplicationContext(),FTPServerService1.class));
			startStopTextView.setText(LocalResource.getInstance().GetStringID("no_wifi"));
			startStopTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);	    	
			// From here on the server is treated as stopped, so the address and instructions are
			// hidden and the start hint is shown.
			running = false;
		}
		ipText.setVisibility(running ? View.VISIBLE : View.GONE);
		instruction2.setVisibility(running ? View.VISIBLE : View.GONE);
		instructionText.setVisibility(running ? View.VISIBLE : View.GONE);
		instructionTextPre.setVisibility(running ? View.GONE :View.VISIBLE);
		statement.setVisibility(running?View.GONE:View.VISIBLE);		
		// Without storage permission, the start hint is replaced by red request text, and the
		// button is enabled even without wifi so a tap can ask for the permission. With
		// permission, the hint returns to black and the button follows the wifi state again.
		if(!AppBase.canUseLocalStorage){
			instructionTextPre
	        .setText(R.string.ftpAccessNopermission);
			instructionTextPre.setVisibility(View.VISIBLE);
			instructionTextPre.setTextColor(Color.RED);	       
			startStopTextView.setText(R.string.ftpAccessApplypermission);
			startStopButton.setEnabled(true);
		}else{
			instructionTextPre.setText(R.string.ftpAccessStartService);
			instructionTextPre.setVisibility(running ? View.GONE :View.VISIBLE);
			instructionTextPre.setTextColor(Color.BLACK);	       
			startStopButton.setEnabled(wifiConnected);
		}		
	}

	/**
	 * Only informs the user: it shows a centred long toast when external storage is not mounted
	 * and otherwise does nothing.
	 */
	private void warnIfNoExternalStorage() {
		String storageState = Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			myLog.i("Warning due to storage state " + storageState);
			Toast toast = Toast.makeText(mActivity,
					LocalResource.getInstance().GetString("storage_warning"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Prefers the settings held by FTPServerService. When those are null, it falls back to this
	 * activity's own private preferences.
	 */
	SharedPreferences getSettings() {
		SharedPreferences settings = FTPServerService.getSettings();
		if (settings != null) {
			return settings;
		}else {            
			Activity act=mActivity;            
				return act.getPreferences(Context.MODE_PRIVATE);   
            }            
	}
}

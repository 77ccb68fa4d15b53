/*
 * Handles connectivity broadcasts: it reads the wifi and mobile states and stores them in
 * ApplicationBase's InternetState as "10" when wifi is connected and mobile is not, "01" when
 * mobile is connected and wifi is not, and "00" otherwise. It then notifies AppCoreBase.maskCall
 * if one is set, and cancels all backup tasks through the backup binder when the state is "01" and
 * wifi-only backup is on.
 */
package dhq.filemanagerforandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dhq.base.AppCoreBase;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LogUtil;
import dhq.common.util.xlog.XLog;

public class BroadCastInternetState extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connec =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		/**获取wifi连接状态**/
		NetworkInfo wifiNetworkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		/**获取移动数据连接状态**/
		NetworkInfo nwinfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		/**判断无线网是否连接**/
		NetworkInfo.State wifiState = null;
		NetworkInfo.State GPRSState = null;
		// getNetworkInfo returns null for a network type the device lacks; the catch then leaves
		// the state null, and a null state never counts as connected below.
		try
		{
			wifiState = wifiNetworkInfo.getState();
		}
		catch(Exception e)
		{
			
		}
		
		try
		{
			GPRSState = nwinfo.getState();
		}
		catch(Exception e)
		{
			
		}
		
		// When both are connected, every branch fails and the result is "00". When wifi is null
		// and mobile is connected, the result is "01".
		if(NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == GPRSState)
		{
			ApplicationBase.getInstance().InternetState = "01";
		}
		else if(GPRSState!=null && NetworkInfo.State.CONNECTED == wifiState && NetworkInfo.State.CONNECTED != GPRSState)
		{
			ApplicationBase.getInstance().InternetState = "10";
		}
		else if(wifiState!=null &&GPRSState!=null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != GPRSState)
		{
			ApplicationBase.getInstance().InternetState= "00";
		}
		else if(GPRSState == null && wifiState == NetworkInfo.State.CONNECTED)
		{
			ApplicationBase.getInstance().InternetState = "10";
		}
		else
		{
			ApplicationBase.getInstance().InternetState = "00";
		}
		LogUtil.logNetStateInfoToFile("---BroadCastInternetState--- "+ApplicationBase.getInstance().InternetState);
		// The listener is called after InternetState is written, so it reads the new value.
		if(AppCoreBase.maskCall != null)
			AppCoreBase.maskCall.stateChange(0);			
		
        // Cancels only on mobile-only connectivity with a bound backup service; an unset wifi-only
        // setting is stored and treated as on, as in BackupWorker.
        if (AppBase.backup_binder != null && ApplicationBase.getInstance().InternetState.equalsIgnoreCase("01"))
        {
            String currentValue = SystemSettings.GetValueByKey("backuponlywifi");
            if (currentValue.equalsIgnoreCase(""))
            {
                SystemSettings.SetValueByKey("backuponlywifi", "on");
                currentValue = "on";
            }

			if(currentValue.equalsIgnoreCase("on"))
			{
				XLog.logINFOToFile(BroadCastInternetState.class.getName(),"cancelAllTask :: backupWifiOnly");
				AppBase.backup_binder.cancelAllTask();
				LogUtil.logBackUpInfoToFile("cancelAllTask 5");
			}
        }
	}

}

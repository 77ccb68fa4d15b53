/*
 * Network callback that keeps the app-wide InternetState code current and notifies
 * AppBase.maskCall. onCapabilitiesChanged sets the code from the transport of an internet-capable
 * network and calls maskCall.stateChange(0). On cellular it may also cancel all backup tasks,
 * depending on the "backuponlywifi" setting. onAvailable and onLost log, then call
 * NetworkManager.checkNetwork and send the same notification; onUnavailable only logs. The
 * remaining overrides just call super.
 */
package dhq.filemanagerforandroid;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.xlog.Terminal;
import dhq.common.util.xlog.XLog;

public class NetWorkCallBackInternetState extends ConnectivityManager.NetworkCallback {

    /**
     * The callback holds no fields; all state lives in ApplicationBase and AppBase statics.
     */
    NetWorkCallBackInternetState()
    {

    }
    @Override
    public void onLosing(Network network, int maxMsToLive)
    {
        super.onLosing(network, maxMsToLive);
    }

    @Override
    public void onUnavailable()
    {
        LogUtil.logNetStateInfoToFile("---onUnavailable---");
        // Logs the code as it stands; no recheck is done when no network is available.
        LogUtil.logNetStateInfoToFile("Net state -- UnAvail "+ApplicationBase.getInstance().InternetState);

        super.onUnavailable();
    }

    @Override
    public void onLost(Network network)
    {
        LogUtil.logNetStateInfoToFile("---onLost---");
        LogUtil.logNetStateInfoToFile("Net state -- onLost "+ApplicationBase.getInstance().InternetState);

        super.onLost(network);
        // Runs after the log lines, so the logs show the state from before this recheck.
        checkNetworkState();
    }

    @Override
    public void onAvailable(Network network)
    {
        super.onAvailable(network);
        LogUtil.logNetStateInfoToFile("---onAvailable---");
        LogUtil.logNetStateInfoToFile("Net state -- Available "+ApplicationBase.getInstance().InternetState);
        checkNetworkState();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities)
    {
        super.onCapabilitiesChanged(network, capabilities);
        // Networks without internet capability leave InternetState unchanged and trigger neither
        // the notification nor the backup check.
        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            // "10" = wifi, "01" = cellular, "00" = other
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                XLog.log("NetWorkCallBackInternetState",Terminal.Console,4,"---wifi");
                // Wifi is tested first, so a network that reports both wifi and cellular
                // transports is recorded as "10".
                ApplicationBase.getInstance().InternetState="10";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                XLog.log("NetWorkCallBackInternetState",Terminal.Console,4,"---TRANSPORT_CELLULAR");
                ApplicationBase.getInstance().InternetState="01";
            } else {
                ApplicationBase.getInstance().InternetState="00";
            }

            if(AppBase.maskCall!=null){
                LogUtil.logNetStateInfoToFile("---onCapabilitiesChanged--- (maskCall!=null) -- "+ApplicationBase.getInstance().InternetState);
                // Exceptions from the listener are caught and printed so they do not leave the
                // system callback.
                try {
                    AppBase.maskCall.stateChange(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                LogUtil.logNetStateInfoToFile("---onCapabilitiesChanged--- (maskCall==null) --"+ApplicationBase.getInstance().InternetState);
            }



            // On cellular, stop backups when backup is restricted to wifi (default on)
            if(AppBase.backup_binder !=null&&ApplicationBase.getInstance().InternetState.equalsIgnoreCase("01")){

                LogUtil.logNetStateInfoToFile("---onCapabilitiesChanged--- "+ApplicationBase.getInstance().InternetState);

                // An empty setting counts as "on" and is written back, so the first cellular
                // change saves the default. For example, "" becomes "on" and the backups are
                // cancelled, while "off" leaves them running.
                String onLyWifi= SystemSettings.GetValueByKey("backuponlywifi") ;
                if(onLyWifi.equalsIgnoreCase("")){
                    onLyWifi = "on";
                    SystemSettings.SetValueByKey("backuponlywifi", onLyWifi);
                }
                if(onLyWifi.equalsIgnoreCase("on")){
                    XLog.log("NetWorkCallBackInternetState",Terminal.Console,4,"---cancelAllTask...networkcall");
                    AppBase.backup_binder.cancelAllTask(true,"NetWorkCallBackInternetState") ;
                }
            }

        }
    }

    /**
     * Shared by onAvailable and onLost: calls NetworkManager.checkNetwork, then notifies maskCall
     * the same way onCapabilitiesChanged does.
     */
    private void checkNetworkState(){
        NetworkManager.checkNetwork();
        if(AppBase.maskCall!=null){
            try {
                AppBase.maskCall.stateChange(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties)
    {
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean b)
    {
        super.onBlockedStatusChanged(network, b);
    }




}

/*
 * Sets up application-wide services when the process starts: name-based resource lookup,
 * network-state listening, two periodic background jobs and the image loader. On API 26 and later
 * the network listener is a default-network callback, and the transfer and backup jobs are
 * scheduled through WorkManager. Older versions get a connectivity broadcast receiver and no jobs.
 * The listener stored in a field here is the one removed again in onTerminate. A local HTTP proxy
 * cache for streamed media is built lazily on the first getProxy call and names its files with
 * MyFileNameGenerator.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.danikula.videocache.core.HttpProxyCacheServer;
import com.danikula.videocache.customsets.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import dhq.base.AppCoreBase;
import dhq.common.ui.gallerywidget.ImageLoaderWithCookie;
import dhq.common.ui.gallerywidget.MyImageDecoder;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.TransWorker;
import dhq.data.Commonparams;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AppBase extends AppCoreBase {
    private BroadCastInternetState networkChangeReceiver;
    NetWorkCallBackInternetState networkCallback=null;
    static BackupService.BackupBinder backup_binder;

    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate(){
        super.onCreate();
        //Add Local Resource
        LocalResource.getInstance().Initlize(this.getResources());
        // Registers the generated R classes with LocalResource, so screens such as AuthViaThirdOrg
        // can resolve layouts, ids and strings by name through it.
        LocalResource.getInstance().SetupII(new Class[]{R.color.class, R.drawable.class, R.id.class, R.layout.class, R.string.class, R.style.class, R.styleable.class, R.attr.class, R.mipmap.class, R.anim.class});
        registerNetworkStateChangeListener();

        // WorkManager jobs are scheduled only on API 26 and later; below that, no periodic
        // transfer or backup work is queued.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addBackupWorkManager();
            addTransWorkManager();
        }
        initImageLoader();
    }

    private void addTransWorkManager() {
        // Work runs only while the device is charging and has a connected network; the other three
        // constraints are explicitly turned off.
        Constraints workConstraint=new Constraints.Builder()
                        .setRequiresCharging(true)
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(false)
                        .setRequiresDeviceIdle(false)
                        .setRequiresStorageNotLow(false).build();

        // 900000 ms is 15 minutes, the shortest period WorkManager allows for periodic work.
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(TransWorker.class, 900000L, TimeUnit.MILLISECONDS)
                .addTag(Commonparams.trans_bg_worker).setConstraints(workConstraint).build();
        WorkManager instance = WorkManager.getInstance(getApplicationContext());
        // REPLACE under a unique name means each app start cancels any queued transfer request and
        // enqueues this one, so only one such job exists.
        instance.enqueueUniquePeriodicWork(Commonparams.trans_bg_worker, ExistingPeriodicWorkPolicy.REPLACE, myWorkRequest);
    }

    private void addBackupWorkManager() {
        Constraints workConstraint=new Constraints.Builder()
                .setRequiresCharging(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresDeviceIdle(false )
                .setRequiresStorageNotLow(false)
                .build();

        // Uses the same constraints and 15-minute period as the transfer job, under its own unique
        // name, so each job replaces only itself.
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(BackupWorker.class,
                900000L, TimeUnit.MILLISECONDS)
                .addTag(Commonparams.backup_bg_worker)
                .setConstraints(workConstraint)
                .build();
        WorkManager instance = WorkManager.getInstance(getApplicationContext());
                instance.enqueueUniquePeriodicWork(Commonparams.backup_bg_worker, ExistingPeriodicWorkPolicy.REPLACE, myWorkRequest);
    }



    private void registerNetworkStateChangeListener() {
        // This branch must match RemoveNetworkStateChangeListener, which removes the callback on
        // API 26+ and the receiver otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            networkCallback = new NetWorkCallBackInternetState();
            ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager !=null){
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }

        } else{
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkChangeReceiver=new BroadCastInternetState();
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.TIRAMISU){
                registerReceiver(networkChangeReceiver,intentFilter,Context.RECEIVER_EXPORTED) ;
            } else {
                registerReceiver(networkChangeReceiver,intentFilter) ;
            }
        }
    }

    /**
     * Unregisters whichever listener registration created, with null checks so nothing happens if
     * registration never took place.
     */
    private void RemoveNetworkStateChangeListener() {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager !=null){
                if(networkCallback !=null){
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        }else{
            if(networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        RemoveNetworkStateChangeListener();
    }

    //Handle Cache Begin////////////////////////////////////////////////////////////////////////////
    public static HttpProxyCacheServer getProxy(Context context) {
        // Builds the proxy on the first call and returns the same instance afterwards; the cast
        // requires the application object to be an AppBase.
        AppBase app = (AppBase) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)// 1 gigabyte
                .maxCacheFilesCount(50)
                .fileNameGenerator(new MyFileNameGenerator())
                .build();
    }

    /**
     * Names a cache file after a hash of the "filepath" query value followed by its last backslash
     * segment. For example, "a\b\c.mp4" becomes "&lt;hash&gt;_c.mp4". If the value is missing or
     * empty, the whole URL is used.
     */
    public static class MyFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String url) {
            Uri uri = Uri.parse(url);
            String filepath = uri.getQueryParameter("filepath");
            if(filepath!=null && !"".equalsIgnoreCase(filepath)) {
                // The hash is taken from the full path before trimming, so "a\b\c.mp4" and
                // "x\c.mp4" both end in "c.mp4" but still get different prefixes.
                String prefix = Integer.toHexString(filepath.hashCode()) + "_";
                if(filepath.contains("\\")){
                    filepath = filepath.substring(filepath.lastIndexOf("\\")+1);
                }
                return prefix + filepath;
            }else return url;
        }
    }


    private void initImageLoader() {
        String folder_name_long_term_chache ="thumbnailCache";
        // Thumbnails go to a "thumbnailCache" folder under the temporary folder, which is created
        // here if it is missing.
        String folderPath = PathUtil.GetTemporaryFolder(folder_name_long_term_chache);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // ImageLoader ignores a second init while it is already initialised, so any earlier
        // instance is destroyed first to let this configuration take effect.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(folder, folder, new HashCodeFileNameGenerator()) )
                .diskCacheFileCount(80000)
                .imageDownloader(new ImageLoaderWithCookie(getApplicationContext()))
                .imageDecoder(new MyImageDecoder(true))
                .writeDebugLogs() // 这里你能通过logcat看见加载耗时
                .build();

        ImageLoader.getInstance().init(configuration);
    }
}

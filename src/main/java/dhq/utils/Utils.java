/*
 * Logging helpers that write each message both to the XLog file and to logcat, plus a
 * transfer-speed estimator that keeps its last sample in static fields shared by every caller.
 */
package dhq.utils;

import dhq.common.util.xlog.XLog;

public class Utils {


    public static void log(String tag, String logMsg){
        try {
            XLog.logINFOToFile(tag,logMsg);//写入文本
            android.util.Log.d(tag, logMsg);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void logE(String tag, String logMsg){
        try {
            // The error variant only adds an "Error:: " prefix and still uses the INFO file writer
            // and debug-level logcat.
            XLog.logINFOToFile(tag,"Error:: "+logMsg);//写入文本
            android.util.Log.d(tag, "Error:: "+logMsg);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    private static long lastSizeTotal = 0;
    private static long lastTimeCalTime = 0;
    private static float averageSpeed = 0;

    /**
     *
     * @param fileSizeTotal 字节数
     */

    public static String CalculateSpeed(long fileSizeTotal){
        String speedStr = "";
        long curTime = System.currentTimeMillis();
        // Whole seconds since the last sample; at 2 s or less, an empty string is returned and the
        // state is left unchanged.
        long timeDiff = (curTime - lastTimeCalTime)/1000;
        if(timeDiff > 2){
            // New KB/s weighted 0.8 plus about 0.2 of the previous value, rounded to two decimals
            // by adding 0.005 and truncating. For example, 3072 more bytes over 3 s with previous
            // 0 gives 0.805, then 80.5, cast to 80, which yields 0.8.
            float curSpeed = (int)(((fileSizeTotal-lastSizeTotal)/1024f/(timeDiff*1f)*0.8f+0.19999999f*averageSpeed+0.005f)*100)*1.0f/100 ;
            averageSpeed = curSpeed;
            lastSizeTotal = fileSizeTotal;
            lastTimeCalTime = curTime;
            // Speeds of 0.001 KB/s or less, including negative ones, produce an empty string.
            if(averageSpeed > 0.001){
                speedStr = averageSpeed+"KB/S";
            }
        }
        return speedStr;
    }

}

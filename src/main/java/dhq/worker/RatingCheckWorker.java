/*
 * Background job that reads two flags from shared preferences and, while the rating UI is enabled
 * and no positive check is stored, sends a request tagged with "version.versionCode"; a true reply
 * is saved so later runs skip the request.
 */
package dhq.worker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dhq.common.api.APICheckComment;
import dhq.common.data.CommonParams;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PackageUtil;

public class RatingCheckWorker extends Worker {

    public RatingCheckWorker(
            Context context,
            WorkerParameters params) {

        super(context, params);
    }

    @Override
    public Result doWork() {
        SharedPreferences sp = ApplicationBase.getInstance().getSharedPreferences(CommonParams.DHQ_SP_NAME, Context.MODE_PRIVATE);
        boolean isEnable = sp.getBoolean("ShowRatingUI", true);
        boolean lastCheckValue = sp.getBoolean("RatingLastCheckValue", false);

        // With neither key stored, the defaults (true, false) make a fresh install send the
        // request.
        if(isEnable && !lastCheckValue){
            APICheckComment apiCheckComment = new APICheckComment(PackageUtil.getVersion() + "." + PackageUtil.getVersionCode());
            FuncResult rlt = apiCheckComment.StartRequest();
            // A failed request returns failure and leaves the stored flag unchanged.
            if(!rlt.Result) return Result.failure();
            else{
                // ObjValue is cast to boolean; commit writes synchronously before success is
                // returned.
                if((boolean)rlt.ObjValue)
                    sp.edit().putBoolean("RatingLastCheckValue", true).commit();
            }
        }

        return Result.success();
    }
}

/*
 * Holds the state of the text editor screen and outlives a single Activity instance. Plain public
 * fields carry the file being edited: path, names, the parent folder, the caller and whether it is
 * new. Lazily created observables carry the visibility of the save button and the locked tip, the
 * red progress state and the request to close the screen. Callers should read these only through
 * their getters, because the backing fields stay null until the first getter call.
 */
package dhq.txtutils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import dhq.common.data.ObjItem;

public class TextEditorVM extends AndroidViewModel {
    public String format = "UTF-8";

    public ObjItem currentItem;
    public String fPath = "";
    public String realName = "";
    public String parentPath = "";
    public String requestFrom = "";

    public String upName;
    public boolean isNewAFile = false;

    private ObservableField<Integer> mSaveBtnVisible;
    private ObservableField<Integer> mLockedByOtherVisible;

    //red进度条
    private MutableLiveData<Boolean> mRedProcessState;

    //关闭界面
    private MutableLiveData<Boolean> mActivityFinish;

    /**
     * Holds the Application, so keeping it in the ViewModel does not pin an Activity.
     */
    private final Context mCtx;

    /**
     * The first call uses setValue, which LiveData allows only on the main thread, so the first
     * call must happen there.
     */
    public MutableLiveData<Boolean> getActivityFinish(){
        if(mActivityFinish == null){
            mActivityFinish = new MutableLiveData<>();
            mActivityFinish.setValue(false);
        }
        return mActivityFinish;
    }

    public TextEditorVM(@NonNull Application aplication){
        super(aplication);
        mCtx = aplication;

    }

    /**
     * Holds a View visibility constant and starts as View.GONE until a caller sets View.VISIBLE.
     */
    public ObservableField<Integer> getSaveBtnVisible(){
        if(mSaveBtnVisible == null) {
            mSaveBtnVisible = new ObservableField<>();
            mSaveBtnVisible.set(View.GONE);
        }
        return mSaveBtnVisible;
    }

    public ObservableField<Integer> getLockedByOtherVisible(){
        if(mLockedByOtherVisible == null){
            mLockedByOtherVisible = new ObservableField<>();
            mLockedByOtherVisible.set(View.GONE);
        }
        return mLockedByOtherVisible;
    }

    /**
     * Starts at false. Observers registered after the first call see that initial value.
     */
    public MutableLiveData<Boolean> getRedProcessOK(){
        if(mRedProcessState == null){
            mRedProcessState = new MutableLiveData<>();
            mRedProcessState.setValue(false);
        }
        return mRedProcessState;
    }

    /**
     * Whether the current item is a cloud object (its path starts with a backslash).
     */
    public boolean isCloud(){
        // For example, ObjPath "\\Docs\\a.txt" gives true, while "/sdcard/a.txt", an empty path or
        // a null currentItem gives false.
        return (currentItem != null
                && !TextUtils.isEmpty(currentItem.ObjPath)
                && currentItem.ObjPath.startsWith("\\"));
    }

}

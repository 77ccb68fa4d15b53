/*
 * Binds the outer layout of a text-editor screen: it finds the layout's views, tracks two integer
 * visibility values from a TextEditorVM, and routes taps on sixteen views to an ActionRequest
 * handler. Setters and observed-field changes OR bits into mDirtyFlags and request a rebind, and
 * executeBindings later reads and clears those bits and updates only the views they cover. Bit 0x1
 * marks the locked-by-other value, 0x2 the save-button value, 0x4 a new TEVM, 0x8 a new
 * ClickRequest, and 0x10 a full rebind. Click callbacks read the handler at tap time, so they need
 * no rebind to see a new one.
 */
package dhq.txtutils.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dhq.txtutils.BR;
import dhq.txtutils.R;

/**
 * Implements the OnClickListener.Listener interface so that each numbered click callback created
 * below reports back to _internalCallbackOnClick with its own source id.
 */
public class NeweditfileouterBindingImpl extends NeweditfileouterBinding implements dhq.txtutils.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout includes no other layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 18 to 24 of the bindings array, so mapBindings can place views that
     * have ids but no bound expression or listener here. Views in slots 0 to 17 are located some
     * other way.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbarViewOuter, 18);
        sViewsWithIds.put(R.id.toolbarView, 19);
        sViewsWithIds.put(R.id.allActions, 20);
        sViewsWithIds.put(R.id.offlineTip, 21);
        sViewsWithIds.put(R.id.neweditfile_text_filepath, 22);
        sViewsWithIds.put(R.id.neweditfile_filename, 23);
        sViewsWithIds.put(R.id.neweditfile_content, 24);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback15;
    private final android.view.View.OnClickListener mCallback11;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback16;
    private final android.view.View.OnClickListener mCallback12;
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback13;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback10;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback3;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Lets mapBindings fill a 25-slot array (indices 0 to 24) with the views under root, then
     * hands that array to the private constructor. The array must be that long because the private
     * constructor reads slots up to 24.
     */
    public NeweditfileouterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each array slot to its view type, so a slot that holds a different view would fail
     * here with a ClassCastException.
     */
    private NeweditfileouterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed fields, matching registration slots 0 and 1 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[1]
            , (dhq.common.ui.IconTextView) bindings[2]
            , (android.widget.ProgressBar) bindings[17]
            , (android.widget.RelativeLayout) bindings[16]
            , (dhq.common.ui.IconTextView2) bindings[15]
            , (android.widget.EditText) bindings[24]
            , (android.widget.LinearLayout) bindings[9]
            , (dhq.common.ui.IconTextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.EditText) bindings[23]
            , (dhq.common.ui.IconTextView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[12]
            , (dhq.common.ui.IconTextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[22]
            , (android.widget.LinearLayout) bindings[6]
            , (dhq.common.ui.IconTextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (dhq.common.ui.IconTextView2) bindings[21]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[18]
            );
        // Clears the tags on the views that carry bindings, leaving them untagged once mapBindings
        // has found them.
        this.backLl.setTag(null);
        this.backTv.setTag(null);
        this.loading.setTag(null);
        this.loadingbar.setTag(null);
        this.lockedByOtherTip.setTag(null);
        // The root RelativeLayout is kept only in this class, in slot 0, and is not passed to the
        // superclass.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.neweditfileDetail.setTag(null);
        this.neweditfileDetailItv.setTag(null);
        this.neweditfileDetailTv.setTag(null);
        this.neweditfilePrintItv.setTag(null);
        this.neweditfilePrintLl.setTag(null);
        this.neweditfilePrintTv.setTag(null);
        this.neweditfileSave.setTag(null);
        this.neweditfileSaveItv.setTag(null);
        this.neweditfileSaveTv.setTag(null);
        this.neweditfileUpload.setTag(null);
        this.neweditfileUploadItv.setTag(null);
        this.neweditfileUploadTv.setTag(null);
        // Tags the root view with this binding so the binding can be looked up again from the
        // view.
        setRootTag(root);
        // listeners
        mCallback15 = new dhq.txtutils.generated.callback.OnClickListener(this, 15);
        // Each callback carries a fixed source id that the click switch uses to choose the action.
        // Ids 1 to 16 each appear once.
        mCallback11 = new dhq.txtutils.generated.callback.OnClickListener(this, 11);
        mCallback6 = new dhq.txtutils.generated.callback.OnClickListener(this, 6);
        mCallback2 = new dhq.txtutils.generated.callback.OnClickListener(this, 2);
        mCallback16 = new dhq.txtutils.generated.callback.OnClickListener(this, 16);
        mCallback12 = new dhq.txtutils.generated.callback.OnClickListener(this, 12);
        mCallback9 = new dhq.txtutils.generated.callback.OnClickListener(this, 9);
        mCallback5 = new dhq.txtutils.generated.callback.OnClickListener(this, 5);
        mCallback1 = new dhq.txtutils.generated.callback.OnClickListener(this, 1);
        mCallback13 = new dhq.txtutils.generated.callback.OnClickListener(this, 13);
        mCallback8 = new dhq.txtutils.generated.callback.OnClickListener(this, 8);
        mCallback4 = new dhq.txtutils.generated.callback.OnClickListener(this, 4);
        mCallback14 = new dhq.txtutils.generated.callback.OnClickListener(this, 14);
        mCallback10 = new dhq.txtutils.generated.callback.OnClickListener(this, 10);
        mCallback7 = new dhq.txtutils.generated.callback.OnClickListener(this, 7);
        mCallback3 = new dhq.txtutils.generated.callback.OnClickListener(this, 3);
        // Called last, after all fields and callbacks exist, so the first binding pass can attach
        // the callbacks and read the view model.
        invalidateAll();
    }

    /**
     * Assigns 0x10 rather than ORing it in, which replaces the all-ones starting value of
     * mDirtyFlags. Since each mask tested in executeBindings includes 0x10, the next pass runs
     * every branch.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Reports true while any dirty bit is set, whether it came from a setter, an observed field or
     * invalidateAll. The flags are read under the same lock that writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the BR id and returns false for any other id, so a caller can tell that this
     * layout has no such variable. A value of the wrong type makes the cast throw.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.TEVM == variableId) {
            setTEVM((dhq.txtutils.TextEditorVM) variable);
        }
        else if (BR.ClickRequest == variableId) {
            setClickRequest((dhq.txtutils.TxtEditor.ActionRequest) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Marks 0x4 so the next pass re-reads both observable fields from the new model and moves
     * registrations 0 and 1 onto them. A null model is accepted.
     */
    public void setTEVM(@Nullable dhq.txtutils.TextEditorVM TEVM) {
        this.mTEVM = TEVM;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.TEVM);
        super.requestRebind();
    }
    /**
     * Marks 0x8, but executeBindings tests no mask that holds 0x8, because clicks read
     * mClickRequest when they happen. The call still notifies listeners and requests a rebind.
     */
    public void setClickRequest(@Nullable dhq.txtutils.TxtEditor.ActionRequest ClickRequest) {
        this.mClickRequest = ClickRequest;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.ClickRequest);
        super.requestRebind();
    }

    /**
     * Receives change events for fields registered by updateRegistration. Slot 0 is
     * lockedByOtherVisible and slot 1 is saveBtnVisible. Any other slot returns false and marks
     * nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTEVMLockedByOtherVisible((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeTEVMSaveBtnVisible((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-field notification (BR._all), which ObservableField sends when its value is
     * set, marks 0x1 and returns true to ask for a rebind. Other property ids are ignored.
     */
    private boolean onChangeTEVMLockedByOtherVisible(androidx.databinding.ObservableField<java.lang.Integer> TEVMLockedByOtherVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as for the locked-by-other value, but it marks 0x2, which the pass maps to the
     * save button's visibility.
     */
    private boolean onChangeTEVMSaveBtnVisible(androidx.databinding.ObservableField<java.lang.Integer> TEVMSaveBtnVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies pending changes to the views, running only the branches whose mask meets the dirty
     * bits captured at the start.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the bits and clears them in one locked step. A change that arrives while views are
        // being updated sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.Integer> TEVMLockedByOtherVisible = null;
        androidx.databinding.ObservableField<java.lang.Integer> TEVMSaveBtnVisible = null;
        int TEVMLockedByOtherVisibleGet = 0;
        int TEVMSaveBtnVisibleGet = 0;
        // Copies the variables once, so every branch of this pass sees the same model and handler
        // even if a setter runs meanwhile.
        dhq.txtutils.TextEditorVM TEVM = mTEVM;
        dhq.txtutils.TxtEditor.ActionRequest ClickRequest = mClickRequest;
        java.lang.Integer TEVMLockedByOtherVisibleJavaLangObjectNull = null;
        java.lang.Integer TEVMSaveBtnVisibleJavaLangObjectNull = null;

        // 0x17 is 0x1, 0x2, 0x4 and 0x10 combined, which is every cause that needs a value read
        // from the model. A pass caused only by 0x8 skips all reads.
        if ((dirtyFlags & 0x17L) != 0) {


                // 0x15 is 0x1, 0x4 and 0x10 combined. For example, a new TEVM (0x4) re-reads this
                // value, but a change in saveBtnVisible alone (0x2) does not.
                if ((dirtyFlags & 0x15L) != 0) {

                    if (TEVM != null) {
                        // read TEVM.lockedByOtherVisible
                        TEVMLockedByOtherVisible = TEVM.getLockedByOtherVisible();
                    }
                    // Runs even when the field is null, so registration slot 0 always tracks the
                    // current model's field, or none when TEVM is null.
                    updateRegistration(0, TEVMLockedByOtherVisible);


                    if (TEVMLockedByOtherVisible != null) {
                        // read TEVM.lockedByOtherVisible.get()
                        TEVMLockedByOtherVisibleJavaLangObjectNull = TEVMLockedByOtherVisible.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(TEVM.lockedByOtherVisible.get())
                    TEVMLockedByOtherVisibleGet = androidx.databinding.ViewDataBinding.safeUnbox(TEVMLockedByOtherVisibleJavaLangObjectNull);
                }
                // 0x16 is 0x2, 0x4 and 0x10 combined, so this value is refreshed on its own field
                // change, on a new model, or on a full rebind.
                if ((dirtyFlags & 0x16L) != 0) {

                    if (TEVM != null) {
                        // read TEVM.saveBtnVisible
                        TEVMSaveBtnVisible = TEVM.getSaveBtnVisible();
                    }
                    // Points registration slot 1 at the current field, or clears it for a null
                    // model. Later changes to that field reach onFieldChange with slot 1.
                    updateRegistration(1, TEVMSaveBtnVisible);


                    if (TEVMSaveBtnVisible != null) {
                        // read TEVM.saveBtnVisible.get()
                        TEVMSaveBtnVisibleJavaLangObjectNull = TEVMSaveBtnVisible.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(TEVM.saveBtnVisible.get())
                    TEVMSaveBtnVisibleGet = androidx.databinding.ViewDataBinding.safeUnbox(TEVMSaveBtnVisibleJavaLangObjectNull);
                }
        }
        // The click callbacks are final and never replaced, so they are attached only on a full
        // rebind (0x10), which the constructor's invalidateAll guarantees once.
        if ((dirtyFlags & 0x10L) != 0) {

            this.backLl.setOnClickListener(mCallback1);
            this.backTv.setOnClickListener(mCallback2);
            this.loading.setOnClickListener(mCallback16);
            this.loadingbar.setOnClickListener(mCallback15);
            this.neweditfileDetail.setOnClickListener(mCallback9);
            this.neweditfileDetailItv.setOnClickListener(mCallback10);
            this.neweditfileDetailTv.setOnClickListener(mCallback11);
            this.neweditfilePrintItv.setOnClickListener(mCallback4);
            this.neweditfilePrintLl.setOnClickListener(mCallback3);
            this.neweditfilePrintTv.setOnClickListener(mCallback5);
            this.neweditfileSave.setOnClickListener(mCallback12);
            this.neweditfileSaveItv.setOnClickListener(mCallback13);
            this.neweditfileSaveTv.setOnClickListener(mCallback14);
            this.neweditfileUpload.setOnClickListener(mCallback6);
            this.neweditfileUploadItv.setOnClickListener(mCallback7);
            this.neweditfileUploadTv.setOnClickListener(mCallback8);
        }
        // Applies the unboxed value directly as a View visibility. safeUnbox turns a null model,
        // field or value into 0, which equals View.VISIBLE, so with no TEVM the tip is shown.
        if ((dirtyFlags & 0x15L) != 0) {

            this.lockedByOtherTip.setVisibility(TEVMLockedByOtherVisibleGet);
        }
        // Works the same way for the save view: a null value gives 0, so the save view stays
        // visible until the model supplies another code such as View.GONE.
        if ((dirtyFlags & 0x16L) != 0) {

            this.neweditfileSave.setVisibility(TEVMSaveBtnVisibleGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // ClickRequest
        dhq.txtutils.TxtEditor.ActionRequest ClickRequest = mClickRequest;



        // Several views map to one action, so the whole row responds to a tap: the container, its
        // icon and its label. Back is 1 and 2, print 3 to 5, upload 6 to 8, properties 9 to 11,
        // save 12 to 14, and the loading views 15 and 16. A null handler makes every click a
        // no-op.
        switch(sourceId) {
            // Both loading views call consumeACT, so taps on the loading overlay go to the
            // handler.
            case 15: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.consumeACT()
                    ClickRequest.consumeACT();
                }
                break;
            }
            case 11: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.showProperty()
                    ClickRequest.showProperty();
                }
                break;
            }
            case 6: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.uploadOperation()
                    ClickRequest.uploadOperation();
                }
                break;
            }
            case 2: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.backClick()
                    ClickRequest.backClick();
                }
                break;
            }
            case 16: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.consumeACT()
                    ClickRequest.consumeACT();
                }
                break;
            }
            // The three save views pass the tapped view itself and true, so the handler receives
            // whichever of them was tapped.
            case 12: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.saveFileOnly(callbackArg_0, true)
                    ClickRequest.saveFileOnly(callbackArg_0, true);
                }
                break;
            }
            case 9: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.showProperty()
                    ClickRequest.showProperty();
                }
                break;
            }
            case 5: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.printTxtContent()
                    ClickRequest.printTxtContent();
                }
                break;
            }
            case 1: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.backClick()
                    ClickRequest.backClick();
                }
                break;
            }
            case 13: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.saveFileOnly(callbackArg_0, true)
                    ClickRequest.saveFileOnly(callbackArg_0, true);
                }
                break;
            }
            case 8: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.uploadOperation()
                    ClickRequest.uploadOperation();
                }
                break;
            }
            // Ids 3 and 4 share one branch while 5 has its own, but all three call printTxtContent
            // in the same way.
            case 3:
            case 4: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.printTxtContent()
                    ClickRequest.printTxtContent();
                }
                break;
            }
            case 14: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.saveFileOnly(callbackArg_0, true)
                    ClickRequest.saveFileOnly(callbackArg_0, true);
                }
                break;
            }
            case 10: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.showProperty()
                    ClickRequest.showProperty();
                }
                break;
            }
            case 7: {
                // ClickRequest != null
                if ((ClickRequest) != (null)) {
                    // ClickRequest.uploadOperation()
                    ClickRequest.uploadOperation();
                }
                break;
            }
        }
    }
}

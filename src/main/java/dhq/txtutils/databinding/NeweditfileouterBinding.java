/*
 * Declares the binding type for the neweditfileouter layout and the API that callers use to get
 * it. It exposes one final reference per view that has an id, each filled once in the constructor.
 * It also holds two bindable variables, TEVM (BR id 2) and ClickRequest (BR id 1), whose setters
 * are left to the concrete NeweditfileouterBindingImpl. The static inflate and bind methods pass
 * the layout id to ViewDataBinding, which reaches DataBinderMapperImpl, checks the root view's tag
 * and returns the concrete binding.
 */
package dhq.txtutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import dhq.common.ui.IconTextView;
import dhq.common.ui.IconTextView2;
import dhq.txtutils.R;
import dhq.txtutils.TextEditorVM;
import dhq.txtutils.TxtEditor;

public abstract class NeweditfileouterBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout allActions;

  @NonNull
  public final LinearLayout backLl;

  @NonNull
  public final IconTextView backTv;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final RelativeLayout loadingbar;

  @NonNull
  public final IconTextView2 lockedByOtherTip;

  @NonNull
  public final EditText neweditfileContent;

  @NonNull
  public final LinearLayout neweditfileDetail;

  @NonNull
  public final IconTextView neweditfileDetailItv;

  @NonNull
  public final TextView neweditfileDetailTv;

  @NonNull
  public final EditText neweditfileFilename;

  @NonNull
  public final IconTextView neweditfilePrintItv;

  @NonNull
  public final LinearLayout neweditfilePrintLl;

  @NonNull
  public final TextView neweditfilePrintTv;

  @NonNull
  public final LinearLayout neweditfileSave;

  @NonNull
  public final IconTextView neweditfileSaveItv;

  @NonNull
  public final TextView neweditfileSaveTv;

  @NonNull
  public final TextView neweditfileTextFilepath;

  @NonNull
  public final LinearLayout neweditfileUpload;

  @NonNull
  public final IconTextView neweditfileUploadItv;

  @NonNull
  public final TextView neweditfileUploadTv;

  @NonNull
  public final IconTextView2 offlineTip;

  @NonNull
  public final RelativeLayout toolbarView;

  @NonNull
  public final LinearLayout toolbarViewOuter;

  /**
   * Null until setTEVM runs. getTEVM returns whatever was last stored here.
   */
  @Bindable
  protected TextEditorVM mTEVM;

  /**
   * Null until setClickRequest runs. getClickRequest returns whatever was last stored here.
   */
  @Bindable
  protected TxtEditor.ActionRequest mClickRequest;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable fields it tracks. The
   * view arguments are assigned by position, so the subclass must pass them in this exact order.
   */
  protected NeweditfileouterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout allActions, LinearLayout backLl, IconTextView backTv, ProgressBar loading,
      RelativeLayout loadingbar, IconTextView2 lockedByOtherTip, EditText neweditfileContent,
      LinearLayout neweditfileDetail, IconTextView neweditfileDetailItv,
      TextView neweditfileDetailTv, EditText neweditfileFilename,
      IconTextView neweditfilePrintItv, LinearLayout neweditfilePrintLl,
      TextView neweditfilePrintTv, LinearLayout neweditfileSave,
      IconTextView neweditfileSaveItv, TextView neweditfileSaveTv,
      TextView neweditfileTextFilepath, LinearLayout neweditfileUpload,
      IconTextView neweditfileUploadItv, TextView neweditfileUploadTv,
      IconTextView2 offlineTip, RelativeLayout toolbarView, LinearLayout toolbarViewOuter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allActions = allActions;
    this.backLl = backLl;
    this.backTv = backTv;
    this.loading = loading;
    this.loadingbar = loadingbar;
    this.lockedByOtherTip = lockedByOtherTip;
    this.neweditfileContent = neweditfileContent;
    this.neweditfileDetail = neweditfileDetail;
    this.neweditfileDetailItv = neweditfileDetailItv;
    this.neweditfileDetailTv = neweditfileDetailTv;
    this.neweditfileFilename = neweditfileFilename;
    this.neweditfilePrintItv = neweditfilePrintItv;
    this.neweditfilePrintLl = neweditfilePrintLl;
    this.neweditfilePrintTv = neweditfilePrintTv;
    this.neweditfileSave = neweditfileSave;
    this.neweditfileSaveItv = neweditfileSaveItv;
    this.neweditfileSaveTv = neweditfileSaveTv;
    this.neweditfileTextFilepath = neweditfileTextFilepath;
    this.neweditfileUpload = neweditfileUpload;
    this.neweditfileUploadItv = neweditfileUploadItv;
    this.neweditfileUploadTv = neweditfileUploadTv;
    this.offlineTip = offlineTip;
    this.toolbarView = toolbarView;
    this.toolbarViewOuter = toolbarViewOuter;
  }

  /**
   * Abstract, so the behaviour of storing a model and refreshing the views lies in the concrete
   * binding.
   */
  public abstract void setTEVM(@Nullable TextEditorVM TEVM);

  @Nullable
  public TextEditorVM getTEVM() {
    return mTEVM;
  }

  public abstract void setClickRequest(@Nullable TxtEditor.ActionRequest ClickRequest);

  @Nullable
  public TxtEditor.ActionRequest getClickRequest() {
    return mClickRequest;
  }

  /**
   * Passes the component registered on DataBindingUtil, which may be null, to the deprecated
   * overload below.
   */
  @NonNull
  public static NeweditfileouterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NeweditfileouterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.neweditfileouter under root. With attachToRoot true, the new view is also
    // added to root.
    return ViewDataBinding.<NeweditfileouterBinding>inflateInternal(inflater, R.layout.neweditfileouter, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so no parent layout params are applied to the root view.
   */
  @NonNull
  public static NeweditfileouterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NeweditfileouterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same path as above, but with a null root and attachToRoot false, so the view stays detached.
    return ViewDataBinding.<NeweditfileouterBinding>inflateInternal(inflater, R.layout.neweditfileouter, null, false, component);
  }

  /**
   * Only for a view already inflated from this layout. The lookup through the mappers throws if
   * the root has no tag or a tag other than "layout/neweditfileouter_0".
   */
  public static NeweditfileouterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NeweditfileouterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because DataBinderMapperImpl builds a NeweditfileouterBindingImpl for this
    // layout id.
    return (NeweditfileouterBinding)bind(component, view, R.layout.neweditfileouter);
  }
}

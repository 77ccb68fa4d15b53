package dhq.common.ui;

import android.widget.HorizontalScrollView;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileFolderList.java:91) */
public class HScrollTitleView {
    public HorizontalScrollView getChildAt(int i) { /* STUB */ return null; }
    public void setBindPathCallBack(HScrollTitleView.NewFullPathSetCallBack newFullPathSetCallBack) { /* STUB */ }
    public void setFullPath(String s) { /* STUB */ }
    public void setSpecificName(String s) { /* STUB */ }

    /** TODO-DOC interface (anonymous implementations) (e.g. by anon in FileFolderList) */
    public interface NewFullPathSetCallBack {
        void bindNewPath(String s);
        void copyTouchedPath(String s);
        void refreshPathView();
    }
}

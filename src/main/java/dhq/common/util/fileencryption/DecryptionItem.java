package dhq.common.util.fileencryption;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import dhq.common.ui.gallerywidget.TouchImageView_server_local;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.7.java:588) */
public class DecryptionItem {
    public DecryptionItemType itemType;
    public String fileName;
    public String filePath;
    public String uriPath;
    public DisplayImageOptions opt;
    public TouchImageView_server_local tiv;
    public DecryptionItem() {
    }
}

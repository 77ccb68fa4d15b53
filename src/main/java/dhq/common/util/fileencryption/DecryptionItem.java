package dhq.common.util.fileencryption;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import dhq.common.ui.gallerywidget.TouchImageView_server_local;

/** A file waiting to be decrypted for viewing or sharing: its kind, paths, and the image view to show it in. */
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

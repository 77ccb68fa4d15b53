package dhq.common.ui.gallerywidget;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/** The image loader's downloader: sends the session with each server image request. */
public class ImageLoaderWithCookie extends BaseImageDownloader {
    public ImageLoaderWithCookie(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException { /* STUB */ return super.getStreamFromNetwork(imageUri, extra); }
}

package dhq.common.ui.gallerywidget;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import dhq.common.util.ApplicationBase;
import dhq.common.util.StringUtil;

/**
 * The image loader's downloader: sends the session with each server image request. The image URLs are
 * built without the session (so the disk cache keeps them across log-ons); the current session goes in
 * as the sesID query parameter and the ASP.NET_SessionId cookie.
 */
public class ImageLoaderWithCookie extends BaseImageDownloader {
    public ImageLoaderWithCookie(Context context) {
        super(context);
    }

    private static String sessionID() {
        ApplicationBase app = ApplicationBase.getInstance();
        return app == null ? null : app.sessionID;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        // Cloud paths in the query keep their backslashes; they are sent encoded.
        String uri = imageUri.replace("\\", "%5C");
        String sid = sessionID();
        if (sid != null && !sid.equals("")) {
            if (uri.contains("sesID=")) {
                uri = StringUtil.replaceAccessTokenReg(uri, "sesID", sid);
            } else {
                uri += (uri.contains("?") ? "&" : "?") + "sesID=" + sid;
            }
        }
        return super.getStreamFromNetwork(uri, extra);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        String sid = sessionID();
        if (sid != null && !sid.equals("")) {
            conn.setRequestProperty("Cookie", "ASP.NET_SessionId=" + sid);
        }
        return conn;
    }
}

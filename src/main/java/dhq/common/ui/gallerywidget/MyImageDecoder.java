package dhq.common.ui.gallerywidget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/** The image loader's decoder (decodes encrypted and large images too). */
public class MyImageDecoder extends BaseImageDecoder {
    public MyImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException { /* STUB */ return super.decode(decodingInfo); }
}

package dhq.common.ui.gallerywidget;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/** The image loader's decoder (the library's decoding, with logging as the app sets it). */
public class MyImageDecoder extends BaseImageDecoder {
    public MyImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}

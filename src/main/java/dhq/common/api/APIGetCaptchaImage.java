package dhq.common.api;

import android.graphics.Bitmap;

import dhq.common.data.FuncResult;

/** Gets a captcha image for sign-up. */
public class APIGetCaptchaImage extends APIBase<Bitmap> {
    private final int width;
    private final int height;
    private final boolean refresh;

    public APIGetCaptchaImage(int width, int height, boolean refresh) {
        this.width = width;
        this.height = height;
        this.refresh = refresh;
    }

    @Override
    public FuncResult<Bitmap> StartRequest() { /* STUB */ return null; }
}

package dhq.common.api;

import android.graphics.Bitmap;

import dhq.common.data.FuncResult;

/** Gets a captcha image for sign-up. */
public class APIGetCaptchaImage extends APIBase<Bitmap> {
    public APIGetCaptchaImage(int width, int height, boolean refresh) {
    }

    @Override
    public FuncResult<Bitmap> StartRequest() { /* STUB */ return null; }
}

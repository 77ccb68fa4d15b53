package dhq.common.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;

/**
 * Gets a captcha image for sign-up (API_getCaptcha) for the sign-up session
 * (FMSettings.signUp_session); ObjValue is the image as a Drawable.
 */
public class APIGetCaptchaImage extends APIBase<Drawable> {
    private final int height;
    private final int width;
    private final boolean refresh;

    /** An image height x width pixels (the sign-up screen asks for 80 x 240); refresh: a new code. */
    public APIGetCaptchaImage(int height, int width, boolean refresh) {
        this.height = height;
        this.width = width;
        this.refresh = refresh;
    }

    @Override
    public FuncResult<Drawable> StartRequest() {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        String session = FMSettings.signUp_session == null ? "" : FMSettings.signUp_session;
        FuncResult<String> sent = SendApi("API_getCaptcha", false, Param("sesID", session) + Param("width", width)
                + Param("height", height) + Param("refresh", refresh), image);
        FuncResult<Drawable> result = new FuncResult<>();
        result.status = sent.status;
        result.Description = sent.Description;
        byte[] bytes = image.toByteArray();
        Bitmap bitmap = sent.Result && bytes.length > 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        result.Result = bitmap != null;
        if (bitmap != null) result.ObjValue = new BitmapDrawable(ApplicationBase.getInstance().getResources(), bitmap);
        return result;
    }
}

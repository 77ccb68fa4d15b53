package dhq.common.util.sso;

import android.app.Activity;

/** Google sign-in for the logon and sign-up screens: gets an identity token and hands it to SignInCallBack. */
public class CredentialManagerCenter {
    private final Activity activity;
    private SignInCallBack signInCallBack;

    public CredentialManagerCenter(Activity activity) {
        this.activity = activity;
    }

    /** Starts Google's sign-in screen for a result (requestCode). */
    public static void startGoogleSignUp(Activity activity, int requestCode) { /* STUB */ }

    public void setSignInCallBack(SignInCallBack signInCallBack) {
        this.signInCallBack = signInCallBack;
    }

    /** Signs in with Google for the API set; autoSelect picks a known account without asking. */
    public void signInViaGoogle(ApiSet apiSet, boolean autoSelect) { /* STUB */ }

    /** The server client ids to ask tokens for. */
    public enum ApiSet {
        FileManager
    }

    /** Results of the sign-in. */
    public interface SignInCallBack {
        /** Got an identity token: sign in with it (msg: a status text; confirmEmail: the account's e-mail). */
        void trySignIn(String msg, String googleIdToken, String confirmEmail);

        void showAlert(String reason, boolean backUpCredential, boolean isCanceled, boolean disabledFeature);

        void hideProgressMessage();
    }
}

package dhq.common.util.sso;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import dhq.common.ui.R;

/**
 * Google sign-in for the logon and sign-up screens: gets an identity token of the account signed in with Google
 * on the device and hands it to SignInCallBack. With no such account (no Google service, or the user never
 * signed in) the callback's showAlert reports it as "no account", and the screen may start Google's sign-in
 * (startGoogleSignUp) and try again with its result.
 */
public class CredentialManagerCenter {
    private final Activity activity;
    private SignInCallBack signInCallBack;

    public CredentialManagerCenter(Activity activity) {
        this.activity = activity;
    }

    /** Starts Google's sign-in screen for a result (requestCode), asking for the app's identity token. */
    public static void startGoogleSignUp(Activity activity, int requestCode) {
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options(activity, ApiSet.FileManager)).getSignInIntent(),
                requestCode);
    }

    private static GoogleSignInOptions options(Activity activity, ApiSet apiSet) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        String clientId = activity.getString(apiSet.clientIdRes);
        if (clientId.length() > 0) {
            builder.requestIdToken(clientId);
        }
        return builder.build();
    }

    public void setSignInCallBack(SignInCallBack signInCallBack) {
        this.signInCallBack = signInCallBack;
    }

    /**
     * Signs in with the Google account of the device for the API set: its identity token goes to trySignIn.
     * autoSelect takes the account already signed in without asking; otherwise, or without one, showAlert
     * tells that there is no account.
     */
    public void signInViaGoogle(ApiSet apiSet, boolean autoSelect) {
        GoogleSignInAccount account = autoSelect ? GoogleSignIn.getLastSignedInAccount(activity) : null;
        if (signInCallBack == null) {
            return;
        }
        signInCallBack.hideProgressMessage();
        if (account != null && !account.isExpired() && account.getIdToken() != null) {
            signInCallBack.trySignIn(activity.getString(R.string.ui_sso_signing_in), account.getIdToken(), account.getEmail());
        } else {
            signInCallBack.showAlert(activity.getString(R.string.ui_sso_no_account), true, false, false);
        }
    }

    /** The server client ids to ask tokens for (string resources). */
    public enum ApiSet {
        FileManager(R.string.ui_sso_google_client_id);

        final int clientIdRes;

        ApiSet(int clientIdRes) {
            this.clientIdRes = clientIdRes;
        }
    }

    /** Results of the sign-in. */
    public interface SignInCallBack {
        /** Got an identity token: sign in with it (msg: a status text; confirmEmail: the account's e-mail). */
        void trySignIn(String msg, String googleIdToken, String confirmEmail);

        /** No token: reason; backUpCredential (no account), isCanceled (by the user), disabledFeature (turned off). */
        void showAlert(String reason, boolean backUpCredential, boolean isCanceled, boolean disabledFeature);

        void hideProgressMessage();
    }
}

package dhq.common.util.sso;

import dhq.filemanagerforandroid.LoginBase;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/LoginBase.java:325) */
public class CredentialManagerCenter {
    public CredentialManagerCenter(LoginBase loginBase) { // ?LoginBase|Signup
    }
    public static void startGoogleSignUp(LoginBase loginBase, int i) { /* STUB */ } // ?LoginBase|Signup
    public void setSignInCallBack(CredentialManagerCenter.SignInCallBack signInCallBack) { /* STUB */ }
    public void signInViaGoogle(CredentialManagerCenter.ApiSet apiSet, boolean b) { /* STUB */ }

    /** TODO-DOC utility class (static members only) (e.g. dhq/filemanagerforandroid/LoginBase.java:378) */
    public enum ApiSet {
        DriveHQ
    }

    /** TODO-DOC interface (anonymous implementations) (e.g. by anon in LoginBase) */
    public interface SignInCallBack {
        void hideProgressMessage();
        void showAlert(String s, boolean b, boolean b2, boolean b3);
        void trySignIn(String s, String s2, String s3);
    }
}

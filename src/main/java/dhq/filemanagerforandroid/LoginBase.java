/*
 * Runs the app's sign-in screen and sends a signed-in user on to the file list. onCreate wires the
 * form, reloads remembered credentials from SystemSettings and handles launch extras. TryLogon
 * checks the fields, then signs in on a background thread, and TryLogonThirdPart does the same
 * with a Google or Apple token. Both post results to MessageListener, which runs on the UI thread,
 * saves credentials and shows errors or a confirm dialog. The static username and password fields
 * carry typed text across onPause, onResume and the Signup screen.
 */
package dhq.filemanagerforandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import dhq.InterFace.DialogFragmentDataCallbackWithActions;
import dhq.base.AppCoreBase;
import dhq.base.FMActivityBase;
import dhq.base.SmsScureActivityByWebInterface;
import dhq.common.api.APISSOSignIn;
import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.EyeEditText;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.Utils;
import dhq.common.util.sso.CredentialManagerCenter;
import dhq.common.util.xlog.XLog;
import dhq.data.MenuActionTypes;
import dhq.fragment.ConfirmThirdSignupDialogFragment;
import dhq.provider.MyCloudProviderUtil;

public abstract class LoginBase extends FMActivityBase implements DialogFragmentDataCallbackWithActions {
    /**
     * Fixed masking text put in the password box when a remembered encrypted password is loaded.
     * While the box still holds exactly this text, TryLogon sends encryptedPassword in place of
     * the box contents.
     */
    private final String wrappedPassword = "abc**234";
    /**
     * Created in onCreate on the main thread, so posts from the worker threads are handled on the
     * UI thread.
     */
    protected MessageListener messageListener = null;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the Apple
     * result apart from the Google sign-up result.
     */
    protected static int signInApple_continue = 23333455;
    protected static int signInGoogle_continue = 23333451;
    /**
     * When true the screen is shown again over a signed-in session: onCreate does not skip to the
     * file list, and onResume hides two sections and shows the biometric/PIN button.
     */
    public static boolean Loginshowpartly = false;
    /**
     * Kept in static fields by trySignInWithResponseInfo so a later doAction(confirmCreate) can
     * retry the third-party sign-in with confirm=true without asking for a new token.
     */
    public static String confirmEmail = "";
    public static String idTokenStr = "";
    private EditText editboxUsername = null;
    private EyeEditText editboxPassword = null;
    /**
     * Typed credentials kept across screens: written in onPause and before opening Signup, read
     * back in onResume and TryLogon.
     */
    static String staticusername = "";
    static String staticpassword = "";
    private CheckBox checkboxRemember = null;
    private TextView textview = null;
    public static boolean ifromuploadout = false;
    private Button bio_btn;

    /**
     * Stored encrypted password from KEEP_USER_PWD, loaded only when the remember box was on. The
     * key listeners set it to "" as soon as the user edits the username or replaces the masking
     * text.
     */
    private String encryptedPassword = "";
    /**
     * Username that encryptedPassword belongs to; TryLogon only uses the encrypted value when the
     * typed name matches it (case-insensitive).
     */
    private String rememberedUsername = "";
    public Context mContext = null;
    /**
     * True while the password box masks its text; the eye icon flips it.
     */
    private boolean isHidden = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(LocalResource.getInstance().GetLayoutID("login"));
        messageListener = new MessageListener(this);
        this.setTitle(this.getResources().getString(LocalResource.getInstance().GetStringID("login_title")));

        editboxUsername = (EditText) this.getDelegate().findViewById(LocalResource.getInstance().GetIDID("login_username"));
        editboxPassword = (EyeEditText) this.getDelegate().findViewById(LocalResource.getInstance().GetIDID("login_password"));
        textview = (TextView) this.getDelegate().findViewById(LocalResource.getInstance().GetIDID("login_tip"));
        checkboxRemember = (CheckBox) this.getDelegate().findViewById(LocalResource.getInstance().GetIDID("login_rememberme"));
        bio_btn = (Button) this.findViewById(LocalResource.getInstance().GetIDID("bio_btn"));

        // Eye icon: swaps between plain and masked text and the matching icon. The selection is
        // then moved to the end of the text so the cursor stays after the last character when the
        // transformation changes.
        editboxPassword.setDrawableClick(new EyeEditText.IMyRightDrawableClick() {
            @Override
            public void rightDrawableClick() {
                if (isHidden){
                    editboxPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editboxPassword.setRightDrawable( getResources().getDrawable(R.drawable.biyan) );
                }else{
                    editboxPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editboxPassword.setRightDrawable( getResources().getDrawable(R.drawable.zhengyan) );
                }
                isHidden = !isHidden;
                editboxPassword.postInvalidate();
                CharSequence charSequence = editboxPassword.getText();
                if (charSequence instanceof Spannable){
                    Spannable spanText= (Spannable)charSequence;
                    Selection.setSelection(spanText,charSequence.length());
                }
            }
        });
        if(checkboxRemember != null){
            checkboxRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Checking stores KEEP_INFO "1" under the current user. Unchecking writes
                    // KEEP_INFO "0" and clears KEEP_USER_PWD through the variant without a user
                    // id, so a remembered password is dropped at once, not only at the next
                    // sign-in.
                    if (isChecked) {
                        SystemSettings systemSettings = new SystemSettings(LoginBase.this);
                        SystemSettings.SetValueByKey("KEEP_INFO", "1");
                        systemSettings.Close();
                    } else {
                        SystemSettings systemSettings = new SystemSettings(LoginBase.this);
                        SystemSettings.SetValueByKeyWithNoUserID("KEEP_INFO", "0");
                        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", "");
                        systemSettings.Close();
                    }
                }
            });
        }

        Button button = (Button) this.getDelegate().findViewById(LocalResource.getInstance().GetIDID("login_btnReg"));
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Copies the typed values into the static fields before opening Signup, so
                    // onResume can put them back when the user returns.
                    staticpassword = editboxPassword.getText().toString().trim();
                    staticusername = editboxUsername.getText().toString().trim();
                    Intent intent = ActivityBase.GetDestActiIntent("Signup");
                    startActivity(intent);
                }
            });
        }

        Button linklocalfiles = (Button) this.getDelegate().findViewById(LocalResource.getInstance().GetIDID("login_localfiles"));
        if (linklocalfiles != null) {
            linklocalfiles.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = ActivityBase.GetDestActiIntent("FileFolderList");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The "from_login_to" extra tells FileFolderList which browse mode to open
                    // without signing in: "local" here, "ftp" for the FTP button below.
                    intent.putExtra("from_login_to", "local");
                    LoginBase.this.startActivity(intent);
                }
            });
        }

        Button linking1 = (Button) this.getDelegate().findViewById(LocalResource.getInstance().GetIDID("login_FtpServer"));
        if (linking1 != null) {
            linking1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = ActivityBase.GetDestActiIntent("FileFolderList");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from_login_to", "ftp");
                    LoginBase.this.startActivity(intent);
                }
            });
        }

        // Editing the username drops the remembered encrypted password
        editboxUsername.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                encryptedPassword = "";
                return false;
            }
        });
        // Editing the password placeholder drops the remembered encrypted password
        editboxPassword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                String text = editboxPassword.getText().toString();
                // The case-insensitive compare means any change that leaves the box not equal to
                // the masking text drops the remembered password.
                if (!text.equalsIgnoreCase(wrappedPassword)) {
                    encryptedPassword = "";
                }

                // Returning false lets the key reach the EditText, so the typed character still
                // appears after encryptedPassword is cleared.
                return false;
            }
        });

        // An already signed-in customer goes straight to the file list unless Loginshowpartly is
        // set. In that case the login button is not wired and remembered credentials are not
        // loaded.
        if (customer != null && customer.IsLogon() && !Loginshowpartly) {
            Intent intent = GetDestActiIntent("FileFolderList");
            startActivity(intent);
        } else {
            Button btnlogin = (Button) this.getDelegate().findViewById(LocalResource.getInstance().GetIDID("login_btnlogin"));
            if (btnlogin != null) {
                btnlogin.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        TryLogon();
                    }
                });
            }

            // KEEP_INFO is read without a user id, while KEEP_USER and KEEP_USER_PWD are read with
            // id 0L. The username is filled in even when remember-me is off.
            SystemSettings system = new SystemSettings(this);

            String keepInfo = SystemSettings.GetValueByKeyWithNoUserID("KEEP_INFO");
            String keepUser = system.GetValue("KEEP_USER", 0L);

            editboxUsername.setText(keepUser);
            editboxPassword.requestFocus();
            String keepuserpwd = system.GetValue("KEEP_USER_PWD", 0L);
            system.Close();
            if (keepInfo.equalsIgnoreCase("1")) {
                if (!keepUser.equalsIgnoreCase("")) {

                    // KEEP_USER_PWD has the form "user|secret". Example: keepUser "ann" and stored
                    // "ann|X9" give array ["ann","X9"]: the box shows the masking text,
                    // encryptedPassword becomes "X9" and the checkbox is ticked. An empty stored
                    // value splits to [""], which never equals a non-empty keepUser.
                    String[] array = keepuserpwd.split("\\|");
                    if (array[0].equalsIgnoreCase(keepUser)) {
                        checkboxRemember.setChecked(true);
                        if (array.length == 2) {
                            // The stored second part is only taken as a password when it differs
                            // from the username.
                            if (!keepUser.equalsIgnoreCase(array[1])) {
                                editboxPassword.setText(wrappedPassword);
                                encryptedPassword = array[1];
                                rememberedUsername = keepUser;
                            }
                        }
                    }
                }
            } else if (keepInfo.equalsIgnoreCase("0")) {
                checkboxRemember.setChecked(false);
            }
            // Starts this branch with a fresh, not-signed-in Customers object on the application.
            ApplicationBase.getInstance().Customer = new Customers();
        }

        TextView tvforgotpwd = (TextView) this.getDelegate().findViewById(
                LocalResource.getInstance().GetIDID("login_forgetpassword"));
        if (tvforgotpwd != null) {
            tvforgotpwd.setClickable(true);
            tvforgotpwd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The reset page is the server base URL with the API_ForgetPassword path
                    // appended, opened outside the app.
                    String forgetPwdUrl = ApplicationBase.getInstance().GetUrlBase() + getString(LocalResource.getInstance().GetStringID("API_ForgetPassword"));
                    Intent i = new Intent();
                    i.setData(Uri.parse(forgetPwdUrl));
                    i.setAction(Intent.ACTION_VIEW);
                    openLinksByOutBrowser(i, forgetPwdUrl);
                }
            });
        }

        TextView tvintro = (TextView) this.getDelegate().findViewById(
                LocalResource.getInstance().GetIDID("login_intro"));
        if (tvintro != null) {
            tvintro.setClickable(true);
            tvintro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = ActivityBase.GetDestActiIntent("Instruction_");
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", "LOGIN");
                    intent.putExtras(bundle);
                    // Request code 2; onActivityResult here has no branch for it and only passes
                    // it to super.
                    startActivityForResult(intent, 2);
                }
            });
        }

        // Launch extras can pre-fill the form. All three of username, password and needconfirm
        // must be present (needconfirm not -1). Only needconfirm 0 signs in at once; any other
        // value just fills the fields.
        Intent intent = this.getIntent();
        if (intent != null) {
            String user = intent.getStringExtra("username");
            String pwd = intent.getStringExtra("password");
            int needadditianal = intent.getIntExtra("needconfirm", -1);
            if (user != null && pwd != null && needadditianal != -1) {
                editboxUsername.setText(user);
                editboxPassword.setText(pwd);
                staticpassword = pwd;
                staticusername = user;
                if (needadditianal == 0) {
                    TryLogon();
                }
            }
        }

        findViewById(LocalResource.getInstance().GetIDID("login_NoAccount")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                staticpassword = editboxPassword.getText().toString().trim();
                staticusername = editboxUsername.getText().toString().trim();
                Intent intent = ActivityBase.GetDestActiIntent("Signup");
                startActivity(intent);
            }
        });


        findViewById(LocalResource.getInstance().GetIDID("login_aboutDHQ")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = ActivityBase.GetDestActiIntent("About");
                startActivity(intent);
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("aboutus_copyright")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.filehost.example"));
                startActivity(intent);
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("login_watchTutorial")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                playTutorial(null);
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("login_publiccams")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = ActivityBase.GetDestActiIntent("FileFolderList");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_login_to", "local");
                LoginBase.this.startActivity(intent);
            }
        });

        // Google sign-in: the auth source is set first because TryLogonThirdPart later reads
        // authSource. A bottom-placed, non-cancelable spinner stays up until the credential center
        // calls hideProgressMessage.
        LinearLayout google = findViewById(LocalResource.getInstance().GetIDID("login_google_outer"));
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityBase.authSource = APISSOSignIn.SupplyType.Google;
                CredentialManagerCenter theCenter = new CredentialManagerCenter(LoginBase.this);

                ProgressDialog pdialog= new ProgressDialog(LoginBase.this,com.example.filemanagermobileui.R.style.TransparentProgressDialog);
                pdialog.setMessage("");
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.setIndeterminate(true);
                pdialog.setCancelable(false);

                //// 设置dialog显示的位置
                Window window = pdialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.BOTTOM;  // 此处为底部
                    window.setAttributes(params);
                }
                pdialog.show();
                // Callbacks may arrive off the UI thread, so the hide and alert handlers post
                // their UI work with runOnUiThread.
                theCenter.setSignInCallBack(new CredentialManagerCenter.SignInCallBack() {
                    @Override
                    public void trySignIn(String msg,String googleIdToken,String confirmEmail) {
                        trySignInWithResponseInfo(msg,googleIdToken,confirmEmail);
                    }

                    @Override
                    public void hideProgressMessage() {
                        LoginBase.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginBase.this.DestroyProgressBar();
                                try {
                                    pdialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void showAlert(String reason,boolean backUpCredential,boolean isCanceled,boolean disabledFeature) {
                        LoginBase.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the center asks for a backup credential, Play Services is
                                // available and no Google account is signed in, the Google sign-up
                                // flow is started. Its result comes back to onActivityResult under
                                // signInGoogle_continue, which clicks this button again. Otherwise
                                // a non-canceled failure shows the tips dialog, using a fixed
                                // message when the credential feature is disabled.
                                if (backUpCredential && Utils.isGooglePlayServicesAvailable(LoginBase.this)
                                        && !Utils.isGoogleAccountLoggedIn(backUpCredential, LoginBase.this)){
                                    CredentialManagerCenter.startGoogleSignUp(LoginBase.this,signInGoogle_continue);
                                }else if (!isCanceled){
                                    showSignInViaThirdTips("Continue to CameraFTP", disabledFeature ?
                                            LoginBase.this.getString(R.string.userDisabledCredentialFeature) : reason);
                                }
                            }
                        });
                    }
                });
                // Starts the flow. On success the callback's trySignIn leads to
                // trySignInWithResponseInfo and then the server-side third-party sign-in.
                theCenter.signInViaGoogle(CredentialManagerCenter.ApiSet.FileManager,true);
            }
        });

        // visi counts the third-party buttons that stay visible, starting at 2 (Google and Apple).
        // The "other sign-in" section is hidden only when the count reaches zero.
        int visi = 2;
        LinearLayout apple = findViewById(LocalResource.getInstance().GetIDID("login_apple_outer"));
        // The Apple flow is only offered from API level N (24) upward. It opens the
        // AuthViaThirdOrg screen, whose id token comes back under signInApple_continue.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            apple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityBase.authSource = APISSOSignIn.SupplyType.Apple;
                    Intent intent = ApplicationBase.GetDestActiIntent("AuthViaThirdOrg");
                    LoginBase.this.startActivityForResult(intent,signInApple_continue);
                }
            });
        }else{
            visi--;
            apple.setVisibility(View.GONE);
        }
        findViewById(LocalResource.getInstance().GetIDID("login_other_signin")).setVisibility(visi > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Refills the form each time the screen returns, in order: stored KEEP_USER_PWD, then the
     * Signup screen's static values, then the saved KEEP_USER name. It also refreshes the
     * upload-from-outside flag, the partial-display mode and the re-verify alert.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (staticusername == null || staticusername.equalsIgnoreCase("") || staticpassword == null || "".equalsIgnoreCase(staticpassword)) {
            SystemSettings systemSettings = new SystemSettings(getApplicationContext());
            String userandpass = systemSettings.GetValue("KEEP_USER_PWD", 0L);
            systemSettings.Close();
            // When no typed credentials are held, a stored "user|secret" pair fills the static
            // fields and the username box. The password box is cleared, so the secret is not
            // shown.
            String[] split = userandpass.split("\\|");
            if (split.length == 2) {
                staticusername = split[0];
                staticpassword = split[1];
                editboxUsername.setText(split[0]);
                editboxPassword.setText("");
            }
        }

        // Takes what was typed on the Signup screen when nothing is held here yet.
        if (staticusername == null || "".equals(staticusername)) {
            editboxUsername.setText(Signup.staticusername);
            editboxPassword.requestFocus();
            LoginBase.staticusername = Signup.staticusername;
        }

        if (staticpassword == null || "".equals(staticpassword)) {
            editboxPassword.setText(Signup.staticpassword);
            LoginBase.staticpassword = Signup.staticpassword;
        }

        // If both values are still empty, the saved KEEP_USER name is shown and focused.
        if (LoginBase.staticusername.equalsIgnoreCase("") && LoginBase.staticpassword.equalsIgnoreCase("")) {
            SystemSettings system = new SystemSettings(this);
            String keepUser = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER");
            editboxUsername.setText(keepUser);
            editboxUsername.requestFocus();
            system.Close();
        }

        // ifromuploadout is true only when the launch extras carry from="uploadfromout"; TryLogon
        // checks it again before choosing where to go after sign-in.
        ifromuploadout = false;
        if (getIntent() == null) {
        } else {
            Bundle bc = getIntent().getExtras();
            if (bc == null) {
            } else {
                String send = bc.getString("from");
                if (send == null) {
                } else {
                    if (send.equalsIgnoreCase("uploadfromout")) {
                        ifromuploadout = true;
                    }
                }
            }
        }

        // Partial mode: the password is cleared, a timestamp is recorded on AppCoreBase, sections
        // 5 and 6 are hidden and the biometric button is shown. Its label changes when the PIN UI
        // is enabled for the most recent customer id, which defaults to 0 if none is stored.
        if (Loginshowpartly) {
            editboxPassword.setText("");
            AppCoreBase.BOnBgTime = System.currentTimeMillis();

            findViewById(R.id.section5).setVisibility(View.GONE);
            findViewById(R.id.section6).setVisibility(View.GONE);
            bio_btn.setVisibility(View.VISIBLE);

            Long customID = getSharedPreferences("CameraFTPViewer", 0).getLong("recentcustomid", 0);
            SystemSettings systemSettings = new SystemSettings(this);
            if (systemSettings.GetValue("isPinUIOpened", customID).equalsIgnoreCase("yes")) {
                bio_btn.setText(R.string.bionertics3);
            }
            systemSettings.Close();

            textview.setText("");
        }

        if (getIntent() == null) {
        } else {
            String from = getIntent().getStringExtra("from");
            if (from == null) {
            } else if (from.equalsIgnoreCase("APIBase")) {
                new AlertDialog.Builder(mContext).setTitle("Tips")
                        .setIcon(R.drawable.icon)
                        .setMessage(LocalResource.getInstance().GetString("login_needverifyagain"))
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();//显示对话框
                textview.setText("");
            }
        }
    }

    /**
     * Opens the number-lock screen in type 1 with fromto "needlogon", but only if the PIN UI is
     * enabled for the most recent customer id; otherwise the click does nothing.
     */
    public void bio_btnClick(View v) {
        Long customID = getSharedPreferences("CameraFTPViewer", 0).getLong("recentcustomid", 0);
        SystemSettings systemSettings = new SystemSettings(this);
        if (systemSettings.GetValue("isPinUIOpened", customID).equalsIgnoreCase("yes")) {
            Intent intent = GetDestActiIntent("numlock.numlockMainActivity");
            intent.putExtra("type", 1);
            intent.putExtra("fromto", "needlogon");
            startActivity(intent);
        }
        systemSettings.Close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the typed values so onResume restores them after another screen or a configuration
        // change.
        staticpassword = editboxPassword.getText().toString().trim();
        staticusername = editboxUsername.getText().toString().trim();
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Back opens the file list; the login activity itself is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
        startActivity(intent);
    }

    /**
     * Returning false lets no key press be consumed at the activity level.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Chooses the password to send. Example: remembered user "ann" with encryptedPassword "X9",
     * and the box still shows the masking text or is empty: typing "ann" (any case) sends "X9".
     * Typing "bob", or any real password, sends the box text. The static fields get the raw box
     * text either way.
     */
    private void TryLogon() {
        String username = editboxUsername.getText().toString().trim();
        staticpassword = editboxPassword.getText().toString().trim();
        staticusername = username;
        String password = staticpassword;
        if (!encryptedPassword.equalsIgnoreCase("") && username.equalsIgnoreCase(rememberedUsername)
                && (staticpassword.equals(wrappedPassword) || staticpassword.equals(""))) {
            password = encryptedPassword;
        }

        TryLogon(username, password);
    }

    /**
     * Opens the in-app web view with the tutorial URL from the API_videoforuser string.
     */
    public void playTutorial(View view) {
        Intent intent = new Intent().setClass(LoginBase.this, WatchTutorialByWebview.class);
        intent.putExtra("TutorialURL", LocalResource.getInstance().GetString("API_videoforuser"));
        startActivity(intent);
    }

    /**
     * Shared entry for the Google callback and the Apple result. It keeps the token and email for
     * a later confirm retry and shows the progress message on the UI thread. Then it runs the
     * third-party sign-in on a new thread, because TryLogonThirdPart starts its network work from
     * there.
     */
    private void trySignInWithResponseInfo(final String msg,final String googleIdToken,final String confirmEmail) {
        LoginBase.confirmEmail = confirmEmail;
        idTokenStr = googleIdToken;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginBase.this.ShowProgressBar(msg);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                TryLogonThirdPart(authSource, googleIdToken, APISSOSignIn.ClientName.fm,false);
            }
        }).start();
    }

    /**
     * Builds the failure dialog for third-party sign-in. A reason containing "temporarily blocked"
     * or "many canceled" adds a Settings button that opens the app-details page of the
     * com.google.android.gms package, and picks the second content string that goes with it.
     */
    private void showSignInViaThirdTips(String title,String reason) {
        AlertDialog.Builder create = new AlertDialog.Builder(this);
        create.setTitle(title);
        boolean shouldConfigSet = false;
        if (!TextUtils.isEmpty(reason) && (reason.contains("temporarily blocked") || reason.contains("many canceled"))){
            shouldConfigSet = true;
            create.setNeutralButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    String pkg = "package:";
                    pkg += "com.google.android.gms";
                    intent.setData(Uri.parse(pkg));
                    startActivity(intent);
                }
            });
        }
        // The dialog shows the text returned by extractSubstring, not the raw reason.
        String message = extractSubstring(reason);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.signinthirderror,null);
        create.setView(dialogView);
        reason = message;
        TextView tview11 = dialogView.findViewById(R.id.content1);
        tview11.setText(R.string.signIn_third_issue_content1);
        TextView tview22 = dialogView.findViewById(R.id.contentMSG);
        tview22.setText(reason);
        TextView tview33 = dialogView.findViewById(R.id.content2);
        if (shouldConfigSet)
            tview33.setText(R.string.signIn_third_issue_content2_1);
        else
            tview33.setText(R.string.signIn_third_issue_content2);

        create.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Sign up clears the held credentials so the Signup form opens empty, and marks the launch
        // with from="L".
        create.setNegativeButton("Sign up", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                staticpassword = "";
                staticusername = "";
                Intent intent = ActivityBase.GetDestActiIntent("Signup");
                intent.putExtra("from","L");
                startActivity(intent);
            }
        });
        AlertDialog signupComfirm = create.create();
        // Button text case is set only after show, because the dialog buttons do not exist before
        // then. The neutral lookup is wrapped in try since that button is only added for the
        // blocked case.
        signupComfirm.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = signupComfirm.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setAllCaps(false);
                Button negativeButton = signupComfirm.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setAllCaps(false);
                try {
                    Button neutralButton = signupComfirm.getButton(DialogInterface.BUTTON_NEUTRAL);
                    neutralButton.setAllCaps(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        signupComfirm.show();
    }

    /**
     * Password sign-in. Empty username or password stops early with a tip and no network call.
     * Otherwise a worker thread calls Login and then fetches settings from the server. It posts
     * the outcome to MessageListener and starts the next screen itself. The thread is added to
     * threadContainer.
     */
    private void TryLogon(final String username, final String password) {
        if (username.equalsIgnoreCase("")) {
            textview.setText(LocalResource.getInstance().GetStringID("login_requireusername"));
            return;
        }
        if (password.equalsIgnoreCase("")) {
            textview.setText(LocalResource.getInstance().GetStringID("login_requirepassword"));
            return;
        }
        String content = getString(LocalResource.getInstance().GetStringID("login_logon_tip"));
        ShowProgressBar("Logon", LocalResource.getInstance().GetDrawableID("icon"), content);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                Log.e("ApiBase","Moniter logon -- pre:: " + 8);
                FuncResult rResult = ApplicationBase.getInstance().apiUtil.Login(username, password);
                ApplicationBase.getInstance().apiUtil.getFMSetingsFromServer();
                // A failed login posts what=3, so the server's description is shown in the tip
                // text.
                if (!rResult.Result) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = rResult.Description;
                    messageListener.sendMessage(message);
                } else {
                    if (rResult.Description == null) {
                    } else if (rResult.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_two_factor"))) {
                        Message message = new Message();
                        message.what = 0;
                        message.arg1 = 1;
                        message.obj = username + "|" + password;
                        // what=0 with arg1=1 and obj "username|password" tells the handler to save
                        // KEEP_USER and, if remember-me is ticked, KEEP_USER_PWD. The password
                        // part is exactly the string sent to Login, so a remembered login saves
                        // the encrypted value again.
                        FileFolderList.navigation = 0;
                        messageListener.sendMessage(message);

                        SmsScureActivityByWebInterface.fromto = "login";
                        Intent intent = FMActivityBase.GetDestActiIntent("SmsScureActivityByWeb");
                        startActivity(intent);
                        return;
                    }
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = 1;
                    message.obj = username + "|" + password;
                    FileFolderList.navigation = 0;

                    // The PSD, Dropbox and favorites lists load on their own thread so the
                    // navigation below does not wait for them; their failures are only printed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.e("test87", "pos:: " + 3);
                                ApplicationBase.getInstance().apiUtil.getPSDList();
                                ApplicationBase.getInstance().apiUtil.getDropboxList();
                                ApplicationBase.getInstance().apiUtil.getFavoritesDB(LoginBase.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    messageListener.sendMessage(message);
                    SystemSettings systemSettings = new SystemSettings(getApplicationContext());
                    systemSettings.UpdateKey("ISLOGIN", "1", 0L);
                    String isPinUIOpened = SystemSettings.GetValueByKey("isPinUIOpened");
                    String code = SystemSettings.GetValueByKey("code");

                    systemSettings.Close();
                    // With the PIN UI on and no code set, the user goes to the number-lock screen
                    // (type 0, then FileFolderList). A launch from "uploadfromout" goes straight
                    // to the file list instead. Without the PIN UI both cases open FileFolderList.
                    if ("yes".equals(isPinUIOpened) && ("".equals(code) || code == null)) {
                        ifromuploadout = false;
                        if (getIntent() == null) {
                        } else {
                            Bundle bc = getIntent().getExtras();
                            if (bc == null) {
                            } else {
                                String send = bc.getString("from");
                                if (send == null) {
                                } else {
                                    if (send.equalsIgnoreCase("uploadfromout")) {
                                        ifromuploadout = true;
                                    }
                                }
                            }
                        }
                        if (ifromuploadout) {
                            Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                            startActivity(intent);
                        } else {
                            Intent intent = FMActivityBase.GetDestActiIntent("numlock.numlockMainActivity");
                            intent.putExtra("type", 0);
                            intent.putExtra("fromto", "FileFolderList");
                            startActivity(intent);
                        }
                    } else {
                        ifromuploadout = false;
                        if (getIntent() == null) {
                        } else {
                            Bundle bc = getIntent().getExtras();
                            if (bc == null) {
                            } else {
                                String send = bc.getString("from");
                                if (send == null) {
                                } else {
                                    if (send.equalsIgnoreCase("uploadfromout")) {
                                        ifromuploadout = true;
                                    }
                                }
                            }
                        }

                        if (ifromuploadout) {
                            Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                            startActivity(intent);
                        } else {
                            Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                            startActivity(intent);
                        }
                    }
                    // After any non-two-factor success, finished transfer tasks for the customer
                    // are deleted and the rest set to paused. The transfer manager is marked
                    // logged on and the cloud provider root is told it changed.
                    TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                    transferTaskDBOperate.deleteCompletedTask();
                    transferTaskDBOperate.changeAllStateToPaused();
                    ApplicationBase.getInstance().transTskManager.setLoggedOff(false);
                    MyCloudProviderUtil.notifyRootChanged(mContext);
                }
            }
        });
        thread.start();
        threadContainer.add(thread);
    }

    /**
     * Third-party sign-in with a Google or Apple token, run off the UI thread. Server status "3"
     * posts what=5, so the user is asked to confirm creating an account. Any other failure posts
     * what=2 for an alert. Success follows the same save, PIN routing and transfer cleanup as
     * TryLogon.
     */
    private void TryLogonThirdPart(APISSOSignIn.SupplyType provider, String nativeToken,APISSOSignIn.ClientName appName,boolean confirm) {
        // ShowProgressBar touches views, so it is posted to the UI thread because callers run this
        // method on a background thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String content2 = LoginBase.this.getString(LocalResource.getInstance().GetStringID("login_logon_tip"));
                LoginBase.this.ShowProgressBar("Logon", LocalResource.getInstance().GetDrawableID("icon"), content2);
            }
        });

        Thread thread = new Thread(new Runnable() {
            public void run() {
                FuncResult rResult = ApplicationBase.getInstance().apiUtil.signInWithThirdPart(provider,nativeToken,appName,confirm);
                if (!rResult.Result) {
                    XLog.logINFOToFile("Sign in Third",rResult.Description);
                    if (rResult.status != null && rResult.status.equalsIgnoreCase("3")) {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = rResult.Description;
                        messageListener.sendMessage(message);
                        return;
                    }

                    Message message = new Message();
                    message.what = 2;
                    message.obj = rResult.Description;
                    messageListener.sendMessage(message);
                } else {
                    XLog.logINFOToFile("Sign in Third","---OK---");
                    ApplicationBase.getInstance().apiUtil.getFMSetingsFromServer();
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = 1;
                    // The saved pair comes from the Customer object filled by the server sign-in,
                    // not from the form.
                    message.obj = ApplicationBase.getInstance().Customer.Username + "|" + ApplicationBase.getInstance().Customer.Password;
                    FileFolderList.navigation = 0;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.e("test87","pos:: " + 3);
                                ApplicationBase.getInstance().apiUtil.getPSDList();
                                ApplicationBase.getInstance().apiUtil.getDropboxList();
                                ApplicationBase.getInstance().apiUtil.getFavoritesDB(LoginBase.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    messageListener.sendMessage(message);
                    SystemSettings systemSettings = new SystemSettings(getApplicationContext());
                    systemSettings.UpdateKey("ISLOGIN", "1", 0L);
                    String isPinUIOpened = SystemSettings.GetValueByKey("isPinUIOpened");
                    String code = SystemSettings.GetValueByKey("code");

                    systemSettings.Close();
                    // Same routing as the password path: number lock when the PIN UI is on without
                    // a code, unless launched from "uploadfromout"; otherwise FileFolderList.
                    if ("yes".equals(isPinUIOpened) && ("".equals(code) || code == null))
                    {
                        ifromuploadout = false;
                        if (getIntent() == null)
                        {
                        }
                        else
                        {
                            Bundle bc = getIntent().getExtras();
                            if (bc == null)
                            {
                            }
                            else
                            {
                                String send = bc.getString("from");
                                if (send == null)
                                {
                                }
                                else
                                {
                                    if (send.equalsIgnoreCase("uploadfromout"))
                                    {
                                        ifromuploadout = true;
                                    }
                                }
                            }
                        }
                        if(ifromuploadout)
                        {
                            Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = FMActivityBase.GetDestActiIntent("numlock.numlockMainActivity");
                            intent.putExtra("type", 0);
                            intent.putExtra("fromto", "FileFolderList");
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        ifromuploadout = false;
                        if (getIntent() == null)
                        {
                        }
                        else
                        {
                            Bundle bc = getIntent().getExtras();
                            if (bc == null)
                            {
                            }
                            else
                            {
                                String send = bc.getString("from");
                                if (send == null)
                                {
                                }
                                else
                                {
                                    if (send.equalsIgnoreCase("uploadfromout"))
                                    {
                                        ifromuploadout = true;
                                    }
                                }
                            }
                        }

                        if (ifromuploadout)
                        {
                            Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                            startActivity(intent);
                        }
                    }

                    // Same transfer-task reset and provider notification as after a password
                    // sign-in.
                    TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                    transferTaskDBOperate.deleteCompletedTask();
                    transferTaskDBOperate.changeAllStateToPaused();
                    ApplicationBase.getInstance().transTskManager.setLoggedOff(false);
                    MyCloudProviderUtil.notifyRootChanged(mContext);
                }
            }
        });
        thread.start();
        threadContainer.add(thread);
    }

    /**
     * Handles results from the worker threads on the UI thread. msg.what picks the case: 0 and 10
     * save credentials, 1 and 3 show tip text, 2 and 11 show a dialog or popup, 4 only hides
     * progress, 5 asks to confirm a third-party account.
     */
    protected class MessageListener extends Handler {
        Context mContext;

        MessageListener(Context c) {
            mContext = c;
        }

        @Override
        public void handleMessage(Message msg) {
            // Button label for the case 2 alert, read for every message.
            String confirmStr = getString(LocalResource.getInstance().GetStringID("signup_result_button"));
            switch (msg.what) {
                case 0://登录成功
                    DestroyProgressBar();
                    if (msg.arg1 == 1) {
                        SystemSettings systemSettings = new SystemSettings(mContext);
                        // obj is "user|secret". A password containing "|" splits into more than
                        // two parts: KEEP_USER is then not updated, and with remember-me ticked
                        // the saved remember data is cleared.
                        String[] streams = msg.obj.toString().split("\\|");
                        if (streams.length == 2) {
                            systemSettings.UpdateKey("KEEP_USER", streams[0], 0L);
                        }
                        // Remember-me decides whether the pair is saved; without it KEEP_INFO is
                        // reset to "0" but the existing KEEP_USER_PWD is left as it is.
                        if (checkboxRemember.isChecked()) {
                            if (streams.length == 2) {
                                String mEncryptedPassword;
                                mEncryptedPassword = streams[1];
                                systemSettings.UpdateKey("KEEP_USER_PWD", streams[0] + "|" + mEncryptedPassword, 0L);
                                systemSettings.UpdateKey("KEEP_INFO", "1", 0L);
                            } else {
                                systemSettings.DeleteValue("KEEP_INFO", 0L);
                                systemSettings.UpdateKey("KEEP_INFO", "0", 0L);
                                systemSettings.UpdateKey("KEEP_USER_PWD", "", 0L);
                            }
                        } else {
                            systemSettings.DeleteValue("KEEP_INFO", 0L);
                            systemSettings.UpdateKey("KEEP_INFO", "0", 0L);
                        }
                        systemSettings.Close();
                    }
                    break;
                // Shows the generic invalid-credentials text instead of a server message.
                case 1://登录失败
                    DestroyProgressBar();
                    textview.setText(LocalResource.getInstance().GetStringID("login_invalidinfo"));
                    break;
                // Server message shown in a one-button alert; try keeps a dialog error from
                // stopping the handler.
                case 2:
                    DestroyProgressBar();
                    try {
                        String dialogMessage = (String) msg.obj;
                        new AlertDialog.Builder(LoginBase.this).setMessage(dialogMessage)
                                .setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    DestroyProgressBar();
                    break;
                case 3:
                    DestroyProgressBar();
                    String errormessage = "" + msg.obj;
                    textview.setText(errormessage);
                    break;
                // Opens the confirm dialog with the email kept from the sign-in response. Its
                // confirmCreate action comes back to doAction, which retries with confirm=true.
                case 5://// 需要额外确认
                        DestroyProgressBar();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DestroyProgressBar();
                                ConfirmThirdSignupDialogFragment fragment = new ConfirmThirdSignupDialogFragment();
                                Bundle arg = new Bundle();
                                arg.putString("userInfo",confirmEmail);
                                fragment.setArguments(arg);
                                try {
                                    fragment.show(getSupportFragmentManager(), "ConfirmThirdSignupDialogFragment");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    break;
                // Like case 0, but the pair is saved whatever the remember-me box shows, and the
                // file list is opened here.
                case 10:
                    DestroyProgressBar();
                    if (msg.arg1 == 1) {
                        SystemSettings systemSettings = new SystemSettings(mContext);
                        String[] streams = msg.obj.toString().split("\\|");
                        if (streams.length == 2) {
                            systemSettings.UpdateKey("KEEP_USER", streams[0], 0L);
                        }
                        if (streams.length == 2) {
                            String mEncryptedPassword;
                            mEncryptedPassword = streams[1];
                            systemSettings.UpdateKey("KEEP_USER_PWD", streams[0] + "|" + mEncryptedPassword, 0L);
                            systemSettings.UpdateKey("KEEP_INFO", "1", 0L);
                        } else {
                            systemSettings.DeleteValue("KEEP_INFO", 0L);
                            systemSettings.UpdateKey("KEEP_INFO", "0", 0L);
                            systemSettings.UpdateKey("KEEP_USER_PWD", "", 0L);
                        }
                        systemSettings.Close();

                        Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                        startActivity(intent);

                    }
                    break;
                // Shows the text both as a popup titled "Tips" and as a toast.
                case 11:
                    DestroyProgressBar();
                    String message = msg.obj.toString();
                    PopupMsg("Tips", message.toString());
                    showToast(message.toString());
                    break;
            }
        }
    }

    /**
     * Callback from the confirm dialog. Only confirmCreate acts: it retries the third-party
     * sign-in with the kept token and confirm=true on a new thread. Other action types are
     * ignored.
     */
    @Override
    public void doAction(MenuActionTypes menuActionType, int actionItem) {
        if (MenuActionTypes.confirmCreate == menuActionType){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginBase.this.ShowProgressBar("Logon...");
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TryLogonThirdPart(authSource, idTokenStr, APISSOSignIn.ClientName.fm,true);
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the Google sign-up started by showAlert. A valid, unexpired account clicks
        // the Google button again to restart the credential flow; an ApiException only prints.
        if (requestCode == signInGoogle_continue){
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                if (account!=null && !account.isExpired()){
                    LinearLayout google = findViewById(LocalResource.getInstance().GetIDID("login_google_outer"));
                    google.performClick();
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
        // Apple result: only RESULT_OK with a non-null "idToken" extra starts the sign-in. The
        // "email" extra becomes the confirm email.
        if (requestCode == signInApple_continue && resultCode == RESULT_OK){
            String token = data.getStringExtra("idToken");
            String confirmEmail = data.getStringExtra("email");
            if (token!=null){
                trySignInWithResponseInfo("Logon...",token,confirmEmail);
            }
        }
    }
}

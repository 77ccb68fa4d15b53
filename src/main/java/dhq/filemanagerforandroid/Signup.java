/*
 * Runs the account sign-up screen. It checks the username, email, password and, when the server
 * asks for one, a captcha. It then sends the sign-up request on a worker thread together with the
 * device ID and a keyed SHA hash of that ID. Each worker posts a Message whose what code tells
 * uiHandler which dialog or screen to show next. Google and Apple single sign-on also start here
 * and both end in TryLogonThirdPart, which reports back through the same handler. The static
 * username and password fields carry typed values between instances and to LoginBase: onPause
 * saves them and onResume refills empty fields from LoginBase.
 */
package dhq.filemanagerforandroid;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import dhq.InterFace.DialogFragmentDataCallbackWithActions;
import dhq.base.FMActivityBase;
import dhq.common.api.APIGetCaptchaImage;
import dhq.common.api.APISSOSignIn;
import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.CustomMenuItem;
import dhq.common.ui.EyeEditText;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.sso.CredentialManagerCenter;
import dhq.common.util.xlog.XLog;
import dhq.data.MenuActionTypes;
import dhq.fragment.ConfirmThirdSignupDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class Signup extends FMActivityBase implements DialogFragmentDataCallbackWithActions {
	/**
	 * Key spliced into ANDROID_ID before hashing; the hash is sent as the SecurityKey parameter of
	 * the sign-up request.
	 */
	static String SecretKey = "<SECRET_KEY>";

	/**
	 * Static, so shared by every Signup instance. Written by onPause, the buttons and the focus
	 * listeners, and copied to LoginBase when sign-up succeeds.
	 */
	static String staticpassword = "";
	static String staticusername = "";
	TextView textview = null;
	EditText etUsername = null;
	EditText etEmailAddress = null;
	EyeEditText etPassword = null;
	EditText etPassword_Confirm = null;
	EditText etCaptchaCode = null;
	LinearLayout llCaptchaCodeSet = null;
	/**
	 * True while the password is masked; each tap on the eye drawable flips it.
	 */
	private boolean isHidden = true;
	/**
	 * Starts false and becomes true only in handler case 3 (server status "6"). After that this
	 * instance keeps the captcha row visible and requires a captcha code.
	 */
	private boolean needCaptchaCode = false;
	/**
	 * Built during activity construction, so it runs on the main thread. Codes: 0 signed up, 1
	 * signed up but email confirmation needed, 2 error text, 3 captcha required, 4 close progress,
	 * 5 third-party account needs confirmation, 6 third-party sign-in succeeded.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(final Message msg) {
			final String title = Signup.this.getString(LocalResource.getInstance().GetStringID("signup_result_button"));
			Bundle bd = msg.getData();
			switch (msg.what) {
				case 0:
					new AlertDialog.Builder(Signup.this)
							.setIcon(LocalResource.getInstance().GetDrawableID("icon"))
							.setMessage(LocalResource.getInstance().GetString("signup_result_succ"))
							.setPositiveButton(title, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Passes the new credentials to LoginBase and blanks the saved
									// user and password keys, then opens Login with the worker's
									// bundle values and closes this screen.
									LoginBase.staticusername = Signup.staticusername;
									LoginBase.staticpassword = Signup.staticpassword;
									SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER", "");
									SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", "");
									Intent intent1 = FMActivityBase.GetDestActiIntent("Login");
									intent1.putExtra("username", bd.getString("username"));
									intent1.putExtra("password", bd.getString("password"));
									intent1.putExtra("descr", bd.getString("descr"));
									intent1.putExtra("needconfirm", bd.getInt("needconfirm"));
									startActivity(intent1);
									finish();
								}
							}).show();
					break;
				case 1:
					// Same hand-off to Login as case 0, with the needs-confirmation text and no
					// icon. A SystemSettings is created with this context before the keys are
					// written.
					String tip = LocalResource.getInstance().GetString("signup_result_needconfirm");
					new AlertDialog.Builder(Signup.this).setMessage(tip).setPositiveButton(title, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginBase.staticusername = Signup.staticusername;
							LoginBase.staticpassword = Signup.staticpassword;
							new SystemSettings(Signup.this);
							SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER", "");
							SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", "");
							Intent intent1 = FMActivityBase.GetDestActiIntent("Login");
							intent1.putExtra("username", bd.getString("username"));
							intent1.putExtra("password", bd.getString("password"));
							intent1.putExtra("descr", bd.getString("descr"));
							intent1.putExtra("needconfirm", bd.getInt("needconfirm"));
							startActivity(intent1);
							finish();
						}
					}).show();
					break;
				case 2:
					try {
						DestroyProgressBar();
						// Sign-up failures put the text in the bundle as descr. TryLogonThirdPart
						// sends no bundle, so getData is empty, descr is null, and the text comes
						// from msg.obj instead.
						String msgText = bd.getString("descr");
						boolean isTrue = true;
						if (TextUtils.isEmpty(msgText)) {
							isTrue = false;
							msgText = (String) msg.obj;
						}
						new AlertDialog.Builder(Signup.this).setMessage(msgText).setPositiveButton(title, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
						// Only server replies to the sign-up form reload the captcha. A
						// third-party sign-in error (descr empty) shows the dialog without
						// fetching a new image.
						if (isTrue) {
							loadCaptchaImage();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 3:
					// Server status "6": shows the captcha row, shows the server text, and always
					// fetches a fresh captcha image.
					needCaptchaCode = true;
					llCaptchaCodeSet.setVisibility(needCaptchaCode ? View.VISIBLE : View.GONE);

					try {
						String msgText = bd.getString("descr");
						if (TextUtils.isEmpty(msgText)) {
							msgText = (String) msg.obj;
						}
						new AlertDialog.Builder(Signup.this).setMessage(msgText).setPositiveButton(title, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					loadCaptchaImage();
					break;
				case 4:
					// Close the dialog
					DestroyProgressBar();
					break;
				case 5:
					// The third-party account needs confirmation
					DestroyProgressBar();
					// Shows the fragment that asks the user to confirm the email saved in
					// LoginBase.confirmEmail. Confirming comes back through doAction with
					// confirmCreate.
					Signup.this.runOnUiThread(new Runnable() {
						public void run() {
							DestroyProgressBar();
							// Ask the user to confirm the email for the new account.
							ConfirmThirdSignupDialogFragment dialog = new ConfirmThirdSignupDialogFragment();
							Bundle bundle = new Bundle();
							bundle.putString("userInfo", LoginBase.confirmEmail);
							dialog.setArguments(bundle);
							try {
								dialog.show(getSupportFragmentManager(), "ConfirmThirdSignupDialogFragment");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case 6:
					// Sigin OK, Goto the main list
					DestroyProgressBar();
					// arg1 1 and the obj "username|password" are set by TryLogonThirdPart. split
					// takes a regex, so the pipe is escaped. Example: "ann|pw" splits into two
					// parts, giving KEEP_USER=ann, KEEP_USER_PWD="ann|pw" and KEEP_INFO=1. A
					// password that itself contains '|' yields three or more parts and takes the
					// else branch.
					if (msg.arg1 == 1) {
						SystemSettings system = new SystemSettings(mContext);
						String[] user = msg.obj.toString().split("\\|");
						if (user.length == 2)
							system.UpdateKey("KEEP_USER", user[0], 0);
						if (user.length == 2) {
							system.UpdateKey("KEEP_USER_PWD", user[0] + "|" + user[1], 0);
							system.UpdateKey("KEEP_INFO", "1", 0);
						} else {
							system.DeleteValue("KEEP_INFO", 0);
							system.UpdateKey("KEEP_INFO", "0", 0);
							system.UpdateKey("KEEP_USER_PWD", "", 0);
						}
						system.Close();
						// Opens the file list only after the keep-user keys are written and the
						// settings store is closed.
						Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
						startActivity(intent);
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout, string and view IDs are looked up by name through LocalResource, not through R
		// constants.
		setContentView(LocalResource.getInstance().GetLayoutID("signup"));
		String signup = getResources().getString(LocalResource.getInstance().GetStringID("signup_title"));
		setTitle(signup);

		Button btnRegist = (Button) findViewById(LocalResource.getInstance().GetIDID("signup_register"));
		Button btnGoBack = (Button) findViewById(LocalResource.getInstance().GetIDID("signup_btnGoBack"));
		etUsername = (EditText) findViewById(LocalResource.getInstance().GetIDID("signup_username"));
		etEmailAddress = (EditText) findViewById(LocalResource.getInstance().GetIDID("signup_emailaddress"));
		etPassword = (EyeEditText) findViewById(LocalResource.getInstance().GetIDID("signup_password"));
		etPassword_Confirm = (EditText) findViewById(LocalResource.getInstance().GetIDID("signup_password_confirm"));
		etCaptchaCode = (EditText) findViewById(LocalResource.getInstance().GetIDID("captchacodeet"));
		llCaptchaCodeSet = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("refreshcode_set"));
		// needCaptchaCode is still false here, so the captcha row starts hidden.
		llCaptchaCodeSet.setVisibility(needCaptchaCode ? View.VISIBLE : View.GONE);
		textview = (TextView) findViewById(LocalResource.getInstance().GetIDID("login_tip"));
		final CheckBox cbAgree = (CheckBox) findViewById(LocalResource.getInstance().GetIDID("agreeBox"));

		etPassword.setDrawableClick(new EyeEditText.IMyRightDrawableClick() {
			@Override
			public void rightDrawableClick() {
				// Masked → plain text with the closed-eye icon; plain → masked with the open-eye
				// icon. The flag flips after the swap, so the next tap reverses it.
				if (isHidden) {
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					etPassword.setRightDrawable(getResources().getDrawable(R.drawable.biyan));
				} else {
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					etPassword.setRightDrawable(getResources().getDrawable(R.drawable.zhengyan));
				}
				isHidden = !isHidden;
				// Changing the transformation method can move the cursor, so the selection is put
				// back at the end below.
				etPassword.postInvalidate();
				// Keep the cursor at the end of the text
				Editable editable = etPassword.getText();
				if (editable instanceof Spannable) {
					Spannable sp = (Spannable) editable;
					Selection.setSelection(sp, editable.length());
				}
			}
		});

		btnRegist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every value is trimmed, so a password of only spaces counts as empty and outer
				// spaces are never sent.
				final String username = etUsername.getText().toString().trim();
				final String emailAddress = etEmailAddress.getText().toString().trim();
				final String password = etPassword.getText().toString().trim();
				final String captchaCode = etCaptchaCode.getText().toString().trim();
				final String password_confirm = etPassword_Confirm.getText().toString().trim();
				// The user must accept the agreement first.
				if (!cbAgree.isChecked()) {
					textview.setText(getString(LocalResource.getInstance().GetStringID("needAgree")));
					return;
				}
				// Saved before validation, so the typed values survive navigation even when a
				// check below fails.
				staticpassword = password;
				staticusername = username;
				textview.setText("");
				// Checks run in this order and the first failure writes its message to the tip
				// line and stops. checkEmail also writes its own message.
				if (username.equalsIgnoreCase("")) {
					textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_username")));
					return;
				}
				if (!StringUtil.CheckUsername(username)) {
					textview.setText(LocalResource.getInstance().GetStringID("signup_usernameinvalid"));
					return;
				}
				if (emailAddress.equalsIgnoreCase("")) {
					textview.setText(LocalResource.getInstance().GetStringID("signup_req_email"));
					return;
				}
				if (!checkEmail(emailAddress)) {
					textview.setText(LocalResource.getInstance().GetStringID("signup_emailinvalid"));
					return;
				}

				if (password.equalsIgnoreCase("")) {
					textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_password")));
					return;
				}
				if (!password.equals(password_confirm)) {
					textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_confirmpass")));
					return;
				}
				// An empty captcha is rejected only after the server has asked for one.
				if (captchaCode.equalsIgnoreCase("") && needCaptchaCode) {
					textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_captcha")));
					return;
				}
				String descr = LocalResource.getInstance().GetString("signup_for");
				// This progress bar is closed both by the worker after it posts and by handler
				// case 2.
				ShowProgressBar("Sign up", 0, descr + " " + username + "...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on a worker thread because Signup makes a blocking network call. If
						// ANDROID_ID is empty, deviceStr is only the captcha parameter, starting
						// with '&'.
						String androidId = Settings.Secure.getString(
								getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
						String deviceStr = "";
						if (!androidId.equals("")) {
							// Insert the key after the first <month> characters, then hash
							int m = Calendar.getInstance().getTime().getMonth() + 1;
							String DeviceID = androidId;
							if (androidId.length() > m) {
								DeviceID = androidId.substring(0, m) + SecretKey + androidId.substring(m);
							}
							DeviceID = StringUtil.EncrptyBySHA(DeviceID);
							// The raw ID and its keyed hash are both URL-encoded into a
							// query-style string. The UTF-8 charset always exists, so the catch
							// leaves deviceStr empty only in theory.
							try {
								deviceStr = "DeviceID=" + URLEncoder.encode(androidId, "utf-8")
										+ "&SecurityKey=" + URLEncoder.encode(DeviceID, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						// The captcha text is appended exactly as typed and is empty when no
						// captcha was asked for.
						deviceStr += "&captchaTxt=" + captchaCode;
						FuncResult fr = apiUtil.Signup(username, emailAddress, password, deviceStr);

						Message msg = new Message();
						Bundle bd = new Bundle();
						bd.putString("username", username);
						bd.putString("password", password);
						bd.putString("descr", fr.Description);
						// On success ObjValue is read as a Boolean: true → code 0 (needconfirm 0),
						// false → code 1 (needconfirm 1). On failure, status "6" → code 3,
						// anything else → code 2, with the description in both the bundle and obj.
						if (fr.Result) {
							if ((Boolean) fr.ObjValue) {
								bd.putInt("needconfirm", 0);
								msg.what = 0;
							} else {
								bd.putInt("needconfirm", 1);
								msg.what = 1;
							}
						} else {
							if (fr.status != null && fr.status.equalsIgnoreCase("6"))
								msg.what = 3;
							else
								msg.what = 2;
							msg.obj = fr.Description;
						}
						msg.setData(bd);

						uiHandler.sendMessage(msg);
						DestroyProgressBar();
					}
				}).start();
			}
		});

		btnGoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the typed values so Login can prefill them. This activity is not finished,
				// so Back returns here.
				staticpassword = etPassword.getText().toString().trim();
				staticusername = etUsername.getText().toString().trim();
				Intent intent = ActivityBase.GetDestActiIntent("Login");
				startActivity(intent);
			}
		});

		findViewById(LocalResource.getInstance().GetIDID("login_alreadyAccount")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the back button: save the values and open Login without finishing this
				// screen.
				staticpassword = etPassword.getText().toString().trim();
				staticusername = etUsername.getText().toString().trim();
				Intent intent = ActivityBase.GetDestActiIntent("Login");
				startActivity(intent);
			}
		});

		etUsername.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus clears the tip. Losing focus re-runs the checks for this field
				// only.
				if (hasFocus) {
					textview.setText("");
				}
				if (!hasFocus) {
					String username = etUsername.getText().toString().trim();
					staticusername = username;
					if (username.equalsIgnoreCase("")) {
						textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_username")));
						return;
					}
					if (!StringUtil.CheckUsername(username)) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_usernameinvalid"));
						return;
					}
				}
			}
		});

		etEmailAddress.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textview.setText("");
				}
				// Each later field's listener repeats the checks of the fields above it, so the
				// tip always names the first problem in form order.
				if (!hasFocus) {
					String username = etUsername.getText().toString().trim();
					String emailAddress = etEmailAddress.getText().toString().trim();
					staticusername = username;
					if (username.equalsIgnoreCase("")) {
						textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_username")));
						return;
					}
					if (!StringUtil.CheckUsername(username)) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_usernameinvalid"));
						return;
					}
					if (emailAddress.equalsIgnoreCase("")) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_req_email"));
						return;
					}
					if (!checkEmail(emailAddress)) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_emailinvalid"));
						return;
					}
				}
			}
		});

		etPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textview.setText("");
				}
				// Also saves the password and username so they survive a pause.
				if (!hasFocus) {
					String username = etUsername.getText().toString().trim();
					String emailAddress = etEmailAddress.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					staticpassword = password;
					staticusername = username;
					if (username.equalsIgnoreCase("")) {
						textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_username")));
						return;
					}
					if (!StringUtil.CheckUsername(username)) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_usernameinvalid"));
						return;
					}
					if (emailAddress.equalsIgnoreCase("")) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_req_email"));
						return;
					}
					if (!checkEmail(emailAddress)) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_emailinvalid"));
						return;
					}
					if (password.equalsIgnoreCase("")) {
						textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_password")));
						return;
					}
				}
			}
		});
		etPassword_Confirm.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textview.setText("");
				}
				// Runs the complete form check minus the captcha, ending with the password match.
				if (!hasFocus) {
					String username = etUsername.getText().toString().trim();
					String emailAddress = etEmailAddress.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					String password_confirm = etPassword_Confirm.getText().toString().trim();
					staticpassword = password;
					staticusername = username;
					if (username.equalsIgnoreCase("")) {
						textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_username")));
						return;
					}
					if (!StringUtil.CheckUsername(username)) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_usernameinvalid"));
						return;
					}
					if (emailAddress.equalsIgnoreCase("")) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_req_email"));
						return;
					}
					if (!checkEmail(emailAddress)) {
						textview.setText(LocalResource.getInstance().GetStringID("signup_emailinvalid"));
						return;
					}
					if (password.equalsIgnoreCase("")) {
						textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_password")));
						return;
					}
					if (!password.equals(password_confirm)) {
						textview.setText(getString(LocalResource.getInstance().GetStringID("signup_req_confirmpass")));
						return;
					}
				}
			}
		});

		ImageView btnabout = (ImageView) findViewById(LocalResource.getInstance().GetIDID("login_aboutus"));
		btnabout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ActivityBase.GetDestActiIntent("About");
				startActivity(intent);
			}
		});
		// Tapping the refresh area fetches a new captcha image on demand.
		findViewById(R.id.refreshcode_LL).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCaptchaImage();
			}
		});

		// Clearing the session makes the next loadCaptchaImage fetch settings from the server
		// before it requests the image.
		FMSettings.signUp_session = "";
		findViewById(LocalResource.getInstance().GetIDID("login_aboutDHQ")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ActivityBase.GetDestActiIntent("About");
				startActivity(intent);
			}
		});

		findViewById(LocalResource.getInstance().GetIDID("aboutus_copyright")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.filehost.example"));
				startActivity(intent);
			}
		});

		findViewById(LocalResource.getInstance().GetIDID("login_watchTutorial")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playTutorial(null);
			}
		});

		// Opens the file list in local mode without signing in, as a new task.
		findViewById(LocalResource.getInstance().GetIDID("login_publiccams")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ActivityBase.GetDestActiIntent("FileFolderList");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from_login_to", "local");
				startActivity(intent);
			}
		});

		findViewById(LocalResource.getInstance().GetIDID("goAgreement")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms page URL is the app's server base plus a path from a string resource.
				Uri uri = Uri.parse(ApplicationBase.getInstance().GetUrlBase() + getString(LocalResource.getInstance().GetStringID("API_terms")));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		LinearLayout llgoogle = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("login_google_outer"));
		llgoogle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// authSource is read later by trySignInWithResponseInfo and doAction to choose the
				// provider.
				authSource = APISSOSignIn.SupplyType.Google;
				CredentialManagerCenter cmc = new CredentialManagerCenter(Signup.this);

				// Show a progress dialog
				final ProgressDialog progressDialog = new ProgressDialog(Signup.this, com.example.filemanagermobileui.R.style.TransparentProgressDialog);
				progressDialog.setMessage("");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false); // Prevent user from dismissing it
				Window window = progressDialog.getWindow();
				if (window != null) {
					WindowManager.LayoutParams params = window.getAttributes();
					params.gravity = Gravity.BOTTOM;
					window.setAttributes(params);
				}
				progressDialog.show();

				cmc.setSignInCallBack(new CredentialManagerCenter.SignInCallBack() {
					@Override
					public void trySignIn(final String msg, final String idToken, final String confirmEmail) {
						// The callback receives the ID token and the email to confirm, and hands
						// them to the shared third-party sign-in path.
						trySignInWithResponseInfo(msg, idToken, confirmEmail);
					}

					@Override
					public void hideProgressMessage() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DestroyProgressBar();
								try {
									progressDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void showAlert(String msg, boolean noAccount, boolean cancelled, boolean locked) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// No account, Play services available and no Google account signed
								// in: start Google's own sign-up with the signInGoogle_continue
								// request code. onActivityResult then clicks this button again.
								// Otherwise show the tips dialog unless the user cancelled; a
								// locked credential feature replaces the message.
								if (noAccount && Utils.isGooglePlayServicesAvailable(Signup.this) && !Utils.isGoogleAccountLoggedIn(noAccount, Signup.this)) {
									CredentialManagerCenter.startGoogleSignUp(Signup.this, LoginBase.signInGoogle_continue);
								} else {
									if (!cancelled)
										showSignInViaThirdTips("Continue to CloudApp", locked ? getString(R.string.userDisabledCredentialFeature) : msg);
								}
							}
						});
					}
				});
				cmc.signInViaGoogle(CredentialManagerCenter.ApiSet.FileManager, true);
			}
		});
		LinearLayout llapple = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("login_apple_outer"));
		// Counts the visible third-party options, Google and Apple. Below API 24 Apple is hidden
		// and the count drops to 1, so the section stays visible; it hides only at 0.
		int maxAuth = 2;
		if (Build.VERSION.SDK_INT >= 24) {// Android 7.0 and above
			llapple.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Apple flow runs in a separate activity. It returns the token and email
					// through onActivityResult with signInApple_continue.
					authSource = APISSOSignIn.SupplyType.Apple;
					Intent intent = ApplicationBase.GetDestActiIntent("AuthViaThirdOrg");
					startActivityForResult(intent, LoginBase.signInApple_continue);
				}
			});
		} else {
			llapple.setVisibility(View.GONE);
			maxAuth--;
		}
		findViewById(LocalResource.getInstance().GetIDID("login_other_signin")).setVisibility(maxAuth <= 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fetches a captcha image off the UI thread. It shows a toast and does nothing else when there
	 * is no network connection.
	 */
	private void loadCaptchaImage() {

		if (!NetworkManager.GetInternetState()) {
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			return;
		}

		ShowProgressBar("", 0, "Loading...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// set session
				long sngTime = System.currentTimeMillis();
				// With no sign-up session recorded, server settings are loaded first, before the
				// captcha request.
				if (FMSettings.signUp_session == null || FMSettings.signUp_session.equalsIgnoreCase("")) {
					ApplicationBase.getInstance().apiUtil.getFMSetingsFromServer();
				}

				final FuncResult funcResult = new APIGetCaptchaImage(80, 240, true).StartRequest();
				DestroyProgressBar();

				// Success with a Drawable in ObjValue shows it; any other result shows the
				// verifybg placeholder. The view is changed on the UI thread in both cases.
				if (funcResult.Result && funcResult.ObjValue != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView imgVerify = (ImageView) findViewById(R.id.signup_verify);
							imgVerify.setImageDrawable((Drawable) funcResult.ObjValue);
						}
					});
				} else
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Drawable d = getResources().getDrawable(R.drawable.verifybg);
							ImageView imgVerify = (ImageView) findViewById(R.id.signup_verify);
							imgVerify.setImageDrawable(d);
						}
					});
			}
		}).start();
	}

	/**
	 * Returns whether StringUtil accepts the address and, on rejection, also writes the
	 * invalid-email tip itself.
	 */
	private boolean checkEmail(String email) {
		boolean result = false;
		if (StringUtil.CheckEmail(email))
			result = true;
		else {
			textview.setText(LocalResource.getInstance().GetStringID("signup_emailinvalid"));
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only empty values are refilled from LoginBase, so text carried from the Login screen
		// appears here, while values this screen saved are left alone.
		if (staticusername == null || "".equals(staticusername)) {
			etUsername.setText(LoginBase.staticusername);
			staticusername = LoginBase.staticusername;
		}
		if (staticpassword == null || "".equals(staticpassword)) {
			etPassword.setText(LoginBase.staticpassword);
			staticpassword = LoginBase.staticpassword;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Trimmed values are saved on every pause, so onResume finds them non-empty and does not
		// overwrite them.
		staticpassword = etPassword.getText().toString().trim();
		staticusername = etUsername.getText().toString().trim();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ScrollView svMain = (ScrollView) findViewById(LocalResource.getInstance().GetIDID("signup_container"));
		ArrayList<CustomMenuItem> options = new ArrayList<CustomMenuItem>();
		CustomMenuItem aboutItem = new CustomMenuItem();
		aboutItem.setCaption(getString(LocalResource.getInstance().GetStringID("menu_about")));
		aboutItem.setId(LocalResource.getInstance().GetIDID("sys_menu_aboutus"));
		aboutItem.setImageResourceId(LocalResource.getInstance().GetDrawableID("menu_aboutus"));
		options.add(aboutItem);
		CustomMenuItem presentationVideoItem = new CustomMenuItem();
		presentationVideoItem.setCaption(getString(LocalResource.getInstance().GetStringID("menu_tour")));
		presentationVideoItem.setId(LocalResource.getInstance().GetIDID("sys_menu_presentationvideo"));
		presentationVideoItem.setImageResourceId(LocalResource.getInstance().GetDrawableID("menu_tour"));
		options.add(presentationVideoItem);

		return false;
	}

	public void playTutorial(View view) {
		// Opens the tutorial web view with the video URL taken from a string resource.
		Intent intent = new Intent().setClass(this, WatchTutorialByWebview.class);
		intent.putExtra("TutorialURL", LocalResource.getInstance().GetString("API_videoforuser"));
		startActivity(intent);
	}

	public void toLogin(View view) {
		staticpassword = etPassword.getText().toString().trim();
		// Here the email field, not the username field, is stored as staticusername; then Login
		// opens and this screen finishes.
		staticusername = etEmailAddress.getText().toString().trim();
		Intent intent = FMActivityBase.GetDestActiIntent("Login");
		startActivity(intent);
		finish();
	}

	@Override
	public void toShowThumbnail() {

	}

	private void trySignInWithResponseInfo(final String msg, final String idToken, final String confirmEmail) {
		// Token and email are kept in LoginBase for doAction's retry and handler case 5.
		// TryLogonThirdPart starts its own worker, so this outer thread only launches it.
		LoginBase.confirmEmail = confirmEmail;
		LoginBase.idTokenStr = idToken;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowProgressBar(msg);
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				TryLogonThirdPart(authSource, idToken, APISSOSignIn.ClientName.fm, false);
			}
		});
		thread.start();
	}

	private void showSignInViaThirdTips(String title, String msg) {
		boolean show = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(Signup.this);
		builder.setTitle(title);
		if (!TextUtils.isEmpty(msg)) {
			// The Settings button appears only when the message mentions a temporary block or many
			// cancellations. It opens the system app-details page of Google Play services.
			show = msg.contains("temporarily blocked") || msg.contains("many canceled");
			if (show) {
				builder.setNeutralButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:com.google.android.gms"));
						startActivity(intent);
					}
				});
			}
		}
		// The trimmed text from extractSubstring fills the dialog body. The Settings check above
		// used the full message.
		msg = extractSubstring(msg);
		View layout = LayoutInflater.from(this).inflate(R.layout.signinthirderror, null);
		builder.setView(layout);
		((TextView) layout.findViewById(R.id.content1)).setText(R.string.signIn_third_issue_content1);
		((TextView) layout.findViewById(R.id.contentMSG)).setText(msg);
		if (show)
			((TextView) layout.findViewById(R.id.content2)).setText(R.string.signIn_third_issue_content2_1);
		else
			((TextView) layout.findViewById(R.id.content2)).setText(R.string.signIn_third_issue_content2);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});

		builder.setNegativeButton("Sign up", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Clears the saved credentials and starts a fresh Signup marked with from=L.
				staticpassword = "";
				staticusername = "";
				Intent intent = ActivityBase.GetDestActiIntent("Signup");
				intent.putExtra("from", "L");
				startActivity(intent);
			}
		});
		final AlertDialog alertDialog = builder.create();
		// Buttons exist only after the dialog is shown, so their caps style is changed in onShow.
		// The neutral button may be absent, which is why that call is guarded.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
				try {
					alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Signs in with the provider token on a worker thread and posts the outcome: status "3" → code
	 * 5 for account confirmation, any other failure → code 2, success → code 6. autoFix is false
	 * on the first try and true on the retry from doAction.
	 */
	private void TryLogonThirdPart(final APISSOSignIn.SupplyType auth_source, final String idToken, final APISSOSignIn.ClientName clientName, final boolean autoFix) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String descr = getString(LocalResource.getInstance().GetStringID("login_logon_tip"));
				ShowProgressBar("Logon", LocalResource.getInstance().GetDrawableID("icon"), descr);
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				FuncResult fr = ApplicationBase.getInstance().apiUtil.signInWithThirdPart(auth_source, idToken, clientName, autoFix);
				if (!fr.Result) {
					if (fr.status != null && fr.status.equalsIgnoreCase("3")) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = fr.Description;
						uiHandler.sendMessage(msg);
						XLog.logINFOToFile("Sign in Third", fr.Description);
						return;
					}
					Message msg = new Message();
					msg.what = 2;
					msg.obj = fr.Description;
					uiHandler.sendMessage(msg);
					XLog.logINFOToFile("Sign in Third", fr.Description);
					return;
				}
				XLog.logINFOToFile("Sign in Third", "---OK---");
				// Get Setting from server.
				ApplicationBase.getInstance().apiUtil.getFMSetingsFromServer();
				Message msg = new Message();
				msg.what = 6;
				msg.arg1 = 1;
				msg.obj = ApplicationBase.getInstance().Customer.Username + "|" + ApplicationBase.getInstance().Customer.Password;
				FileFolderList.navigation = 0;
				// Storage, Dropbox and favorites lists load on their own thread, so the code 6
				// message is not held up. Their exceptions are only printed.
				new Thread() {
					public void run() {
						try {
							// Personal storage
							Log.e("test87", "pos:: 3");
							ApplicationBase.getInstance().apiUtil.getPSDList();
							ApplicationBase.getInstance().apiUtil.getDropboxList();
							ApplicationBase.getInstance().apiUtil.getFavoritesDB(Signup.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				uiHandler.sendMessage(msg);
			}
		});
		thread.start();
		// The worker is also recorded in threadContainer from the base class.
		threadContainer.add(thread);
	}

	@Override
	public void toBindBackupService(int serverPosition) {

	}

	@Override
	public void doAction(MenuActionTypes actionType, int paramBool) {
		// After the user confirms account creation, sign-in is retried with autoFix true and the
		// token saved by trySignInWithResponseInfo.
		if (MenuActionTypes.confirmCreate == actionType) {
			// create an Account and login to fm
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShowProgressBar("Logon...");
				}
			});
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					TryLogonThirdPart(authSource, LoginBase.idTokenStr, APISSOSignIn.ClientName.fm, true);
				}
			});
			thread.start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from Google's sign-up with a valid, unexpired account clicks the Google button
		// again to restart the sign-in.
		if (requestCode == LoginBase.signInGoogle_continue) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				if (account != null && !account.isExpired()) {
					findViewById(LocalResource.getInstance().GetIDID("login_google_outer")).performClick();
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
		// The Apple activity must return RESULT_OK and a non-null idToken. Its email becomes the
		// confirm email for a later case 5.
		if (requestCode == LoginBase.signInApple_continue && resultCode == RESULT_OK) {
			String idToken = data.getStringExtra("idToken");
			String email = data.getStringExtra("email");
			if (idToken != null) {
				trySignInWithResponseInfo("Logon...", idToken, email);
			}
		}
	}
}

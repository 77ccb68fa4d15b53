/*
 * Full-screen four-digit PIN pad that either sets a new PIN or checks the saved one, driven by the
 * type passed in the intent. Keys from the BlurLockView go through input(), which fills, deletes
 * or resets the four PasswordTextView boxes, while the llState0 to llState4 layouts show how many
 * digits are in. Filling the fourth box fires its listener, which acts on the joined digits: mode
 * 0 keeps them and moves to confirm mode 2, mode 2 saves them as "code" on a match, and mode 1
 * compares them with the stored code and counts failures. After success, the "fromto" extra
 * decides where to go.
 */
package dhq.filemanagerforandroid.numlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.base.AppCoreBase;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.util.LocalResource;
import dhq.common.util.numlock.BlurLockView;
import dhq.common.util.numlock.PasswordTextView;
import dhq.filemanagerforandroid.LoginBase;
import dhq.filemanagerforandroid.LogonAutoBase;
import dhq.filemanagerforandroid.R;

public class numlock extends LogonAutoBase{
	public static final String keep_tag = "KEEP_INFO",keep_user = "KEEP_USER",keep_pwd = "KEEP_USER_PWD";
	private int type;   //0 启动EditText填写 , 1 已设置密码启动 , 2 再次输入确认
	private BlurLockView nk;                                                            //动态数字输入框
	private PasswordTextView et_pwd1, et_pwd2, et_pwd3, et_pwd4;       //四个输入框
	private Button logon,quit_all,quit_reset;
	private String input;                           //当前输入的密码
	/**
	 * Holds the first entry while the confirmation is typed; cleanTest empties it when setup
	 * restarts.
	 */
	private StringBuffer fBuffer = new StringBuffer();
	private LinearLayout llState0 = null, llState1 = null, llState2 = null, llState3 = null, llState4 = null;
	private TextView tv_info;  //提示语
	/**
	 * Counts down from 5 on each wrong PIN in mode 1; reaching 0 sends the user to the login
	 * screen.
	 */
	private int errorTimes = 5; //密码错误次数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LocalResource.getInstance().GetLayoutID("numlock"));
		// A missing "type" extra defaults to 1, so a launch without it asks for the existing PIN.
		type = getIntent().getIntExtra("type", 1);
		errorTimes = 5;
		initWidget();
		initListener();
	}

	private void initWidget() {
		nk = (BlurLockView) findViewById(LocalResource.getInstance().GetIDID("nk"));
		llState0 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton0"));
		llState1 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton1"));
		llState2 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton2"));
		llState3 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton3"));
		llState4 = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("statebutton4"));
		et_pwd1 = (PasswordTextView) findViewById(LocalResource.getInstance().GetIDID("et_pwd1"));
		et_pwd2 = (PasswordTextView) findViewById(LocalResource.getInstance().GetIDID("et_pwd2"));
		et_pwd3 = (PasswordTextView) findViewById(LocalResource.getInstance().GetIDID("et_pwd3"));
		et_pwd4 = (PasswordTextView) findViewById(LocalResource.getInstance().GetIDID("et_pwd4"));
		tv_info = (TextView) findViewById(LocalResource.getInstance().GetIDID("tv_info"));
		// Only the empty-state indicator shows at first; setText and deleteText then move the
		// visible one a step at a time.
		llState0.setVisibility(View.VISIBLE);
		llState1.setVisibility(View.GONE);
		llState2.setVisibility(View.GONE);
		llState3.setVisibility(View.GONE);
		llState4.setVisibility(View.GONE);
		logon = (Button) findViewById(R.id.logon_btn);
		quit_reset = (Button) findViewById(R.id.quit_reset_btn);
		quit_all = (Button) findViewById(R.id.quit_all_btn);

		SharedPreferences prefs = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
		// The stored PIN is kept per account id, read from preferences; the id defaults to 0 when
		// none was saved.
		long recentcustomid = prefs.getLong("recentcustomid", 0L);
		String p = (new SystemSettings(this)).GetValue("code", recentcustomid);

		//检查数据库中是否已设置密码       
		if(p.equals("") && type == 0){
			tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));  //请输入密码
			// This second call replaces the text set just above, so only the tip string is shown.
			tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));  //请输入密码
			tv_info.setTextColor(Color.rgb(255,255, 255));
			logon.setVisibility(View.GONE);
			quit_reset.setVisibility(View.GONE);
			quit_all.setVisibility(View.VISIBLE);
		}else{
			// Check mode offers only the logon button, which leads to the full login screen
			// instead.
			if(type == 1){  //已设置密码启动
				tv_info.setText(LocalResource.getInstance().GetString("please_input_login"));  //请输入登录密码
				tv_info.setTextColor(Color.rgb(255, 255, 255));
				logon.setVisibility(View.VISIBLE);
				quit_all.setVisibility(View.GONE);
				quit_reset.setVisibility(View.GONE);
			}else if(type == 0 && (!p.equals("") && p != null) ){
				tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));  //请输入密码
				tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));  //请输入密码
				tv_info.setTextColor(Color.rgb(255,255, 255));
				logon.setVisibility(View.GONE);
				quit_all.setVisibility(View.GONE);
				quit_reset.setVisibility(View.VISIBLE);
			}
		}
		// All three buttons share Quit, which tells them apart by view id.
		logon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Quit(v);
			}
		});
		quit_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Quit(v);
			}
		});
		quit_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Quit(v);
			}
		});
	}

	private void initListener() {
		//数字输入框，可通过set的方法，控制提示文字和文字大小等
		nk.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {

			@Override
			public void input(String str) {
				// In modes 0 and 2, Reset restarts the whole setup and drops any first entry. In
				// mode 1 it only empties the boxes, so the error count stays.
				if (str.equalsIgnoreCase("Reset")) {
					if(type==0 || type==2){
						cleanTest();
					}else if(type == 1){
						clearText();
					}
				} else if (str.equalsIgnoreCase("Clear")) {
					// Clear removes only the last digit entered.
					deleteText();
				} else {
					// Any other string is taken as one digit and put in the first empty box.
					setText(str);
				}
			}

			//以下为改组件提供的对状态监听，只需要获取input则知道当前输入的字符，使用时，以即时输入为反馈
			@Override
			public void correct(String inputPassword) {

			}

			@Override
			public void incorrect(String inputPassword) {

			}
		});
		
		// Only the fourth box is watched, so the PIN is acted on once all four digits are in.
		et_pwd4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
			@Override
			public void textChanged(String str) {
				AppCoreBase.appIsInBackGroundUnderScreenOff = false;
				// Joins the boxes in order; for example, digits 1, 2, 3, 4 give "1234".
				input = et_pwd1.getTextContent() + et_pwd2.getTextContent() + et_pwd3.getTextContent() + et_pwd4.getTextContent();
				if (type == 0) {
					tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_again"));
					tv_info.setTextColor(Color.rgb(255, 255, 255));
					// Switching to 2 here makes the next full entry be checked against fBuffer.
					type = 2;
					fBuffer.append(input);
					clearText();
				} else if (type == 1) {
					SharedPreferences prefs1 = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
					long recentcustomid = prefs1.getLong("recentcustomid", 0L);
					// The stored PIN is read again on every try, so a code saved after onCreate is
					// used.
					String p = (new SystemSettings(numlock.this)).GetValue("code", recentcustomid);
					if (p.equals(input)) {
						tv_info.setText(LocalResource.getInstance().GetString("please_input_login_success"));
						tv_info.setTextColor(Color.rgb(255, 255, 255));
						String fromValue = getIntent().getStringExtra(
								"fromto");
						// On a match, "fromto" decides what follows: needlogon starts
						// autoLogonRunnable on a new thread, UploadFileFromOut opens that screen
						// first, and FileFolderList or any other value just closes the lock.
						if (fromValue != null
								&& fromValue
										.equalsIgnoreCase("FileFolderList")) {
							numlock.this.finish();
						} else if (fromValue != null
								&& fromValue
										.equalsIgnoreCase("needlogon")) {
							new Thread(autoLogonRunnable).start();
						} else if (fromValue != null
								&& fromValue
										.equalsIgnoreCase("UploadFileFromOut")) {
							Intent intent = ActivityBase
									.GetDestActiIntent("UploadFileFromOut");
							startActivity(intent);
							numlock.this.finish();
						} else {
							 numlock.this.finish();
						}
						// This still runs after the finish() calls above, because finish only
						// schedules the close; it records the unlock time.
						AppCoreBase.BOnBgTime = System.currentTimeMillis();
					}else {
						// The guard keeps the count from going below 0.
						if (errorTimes > 0) {
							errorTimes--;
						}
						// Shows the remaining tries; for example, the first wrong PIN shows 4.
						tv_info.setText(String.format(getResources()
								.getString(R.string.please_input_login_failed),
								errorTimes));
						tv_info.setTextColor(Color.rgb(255, 0, 0));
						clearText();

						// On the fifth wrong PIN the count reaches 0, and the login screen opens
						// with "from" set to locker and LoginBase.Loginshowpartly set.
						if (errorTimes <= 0) {
							Intent intent = ActivityBase
									.GetDestActiIntent("Login");
							LoginBase.Loginshowpartly = true;
							intent.putExtra("from", "locker");
							startActivity(intent);
							numlock.this.finish();
						}
					}
				} else if (type == 2) {
					// The confirmation must equal the first entry exactly; on success it is stored
					// under "code".
					if (input.equals(fBuffer.toString())) {
						tv_info.setText(LocalResource.getInstance().GetString(
								"setting_pwd_success"));
						tv_info.setTextColor(Color.rgb(255, 255, 255));
						SystemSettings.SetValueByKey("code", input);

						// Coming from Account just closes. Otherwise needlogon goes on to
						// automatic logon, and anything else closes.
						if (numlock.this.getIntent().getStringExtra("fromto") != null && numlock.this.getIntent().getStringExtra("fromto").equalsIgnoreCase("Account")) {
							numlock.this.finish();
						} else {
							String fromValue = getIntent().getStringExtra(
									"fromto");
							if (fromValue != null
									&& fromValue
											.equalsIgnoreCase("needlogon")) {
								new Thread(autoLogonRunnable).start();
							} else {
								numlock.this.finish();
							}
						}

					} else {
						// On a mismatch, mode 2 and the first entry are kept, so only the
						// confirmation is retyped; Reset starts over.
						tv_info.setText(LocalResource.getInstance().GetString("not_equals"));
						tv_info.setTextColor(Color.rgb(255, 0, 0));
						clearText();
					}
				}
			}
		});
	}

	/**
	 * Fills the first empty box and ignores the digit when all four are full. Each step swaps the
	 * indicator; for example, the second digit hides llState1 and shows llState2.
	 */
	private void setText(String str) {
		if (TextUtils.isEmpty(et_pwd1.getTextContent())) {
			et_pwd1.setTextContent(str);
			llState0.setVisibility(View.GONE);
			llState1.setVisibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(et_pwd2.getTextContent())) {
			et_pwd2.setTextContent(str);
			llState1.setVisibility(View.GONE);
			llState2.setVisibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(et_pwd3.getTextContent())) {
			et_pwd3.setTextContent(str);
			llState2.setVisibility(View.GONE);
			llState3.setVisibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(et_pwd4.getTextContent())) {
			et_pwd4.setTextContent(str);
			llState3.setVisibility(View.GONE);
			llState4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empties all boxes and returns the indicators to llState0 without changing the mode or
	 * fBuffer.
	 */
	private void clearText() {
		et_pwd1.setTextContent("");
		et_pwd2.setTextContent("");
		et_pwd3.setTextContent("");
		et_pwd4.setTextContent("");
		llState0.setVisibility(View.VISIBLE);
		llState1.setVisibility(View.GONE);
		llState2.setVisibility(View.GONE);
		llState3.setVisibility(View.GONE);
		llState4.setVisibility(View.GONE);
	}
	/**
	 * Restarts PIN setup fully: back to mode 0 with no saved first entry.
	 */
	private void cleanTest() {
		clearText();
		type = 0;
		fBuffer.setLength(0);
		tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd"));
		tv_info.setText(LocalResource.getInstance().GetString("please_input_pwd_tip"));
		tv_info.setTextColor(Color.rgb(255, 255, 255));
	}

	/**
	 * Removes the rightmost filled digit and steps the indicator back by one; it does nothing when
	 * all boxes are empty.
	 */
	private void deleteText() {
		if (!TextUtils.isEmpty(et_pwd4.getTextContent())) {
			et_pwd4.setTextContent("");
			llState4.setVisibility(View.GONE);
			llState3.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(et_pwd3.getTextContent())) {
			et_pwd3.setTextContent("");
			llState3.setVisibility(View.GONE);
			llState2.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(et_pwd2.getTextContent())) {
			et_pwd2.setTextContent("");
			llState2.setVisibility(View.GONE);
			llState1.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(et_pwd1.getTextContent())) {
			et_pwd1.setTextContent("");
			llState1.setVisibility(View.GONE);
			llState0.setVisibility(View.VISIBLE);
		}
	}
	
	// 禁用返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back key events skip the superclass handler and are reported as unhandled; other keys
	    // get default handling.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private void Quit(View v){
		if (v.getId() == R.id.logon_btn) {
			// Logon gives up on the PIN and opens the login screen tagged "from" locker.
			Intent intent = ActivityBase.GetDestActiIntent("Login");
			LoginBase.Loginshowpartly = true;
			intent.putExtra("from", "locker");
			startActivity(intent);
			numlock.this.finish();
		} else if (v.getId() == R.id.quit_reset_btn) {
			this.finish();
		} else if (v.getId() == R.id.quit_all_btn) {
			SystemSettings mSystemSettings = new SystemSettings(this);
			// Quit-all stores "isPinUIOpened" as "no" before closing, unlike quit-reset, which
			// only closes.
			SystemSettings.SetValueByKey("isPinUIOpened", "no");
			mSystemSettings.Close();
			this.finish();
		}
	}
}

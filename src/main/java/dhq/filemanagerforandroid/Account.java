/*
 * Shows the signed-in user's account screen: profile, storage and balance figures, notification
 * and PIN settings, and links to account web pages. onCreate builds msgHandler, and every method
 * that later posts to it relies on that. Each onResume closes the screen when there is no session.
 * Otherwise it rebinds all listeners in setAccountTab and starts refreshAccount. A worker thread
 * fetches customer data and posts message 0 to render it, or message 1 with an error text. The
 * handler then fills two read-only ListViews from the shared Customer object and updates the
 * buy-button row.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.adapter.Adapter_GroupViewItem;
import dhq.base.AppCoreBase;
import dhq.base.FMActivityBase;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.VerdanaTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.NotificationUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Account extends FMActivityBase {
	/**
	 * The activity itself, kept so anonymous listeners can start activities and query notification
	 * permission without qualifying Account.this.
	 */
	private Context mContext;
	/**
	 * Created by initHandler on the UI thread; background threads post what 0 (render account
	 * data) or what 1 (error text in obj) to it.
	 */
	private Handler msgHandler;

	/**
	 * Runs before onResume, so initHandler must come first: setAccountTab and refreshAccount both
	 * post to msgHandler. The buy button is wired once here because, unlike the other views, it is
	 * not rebound on resume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);
		this.mContext = this;

		initHandler();

		Button buyButton= (Button) this.findViewById(LocalResource.getInstance().GetIDID("btnBuyCamera"));
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoUpgrade();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a session nothing can be fetched, so the screen closes. Otherwise listeners and
		// switch states are rebuilt on every resume, so returning from system notification
		// settings or the PIN screen shows current values.
		if( TextUtils.isEmpty(ApplicationBase.getInstance().sessionID)){
			this.finish();
		}else{
			setAccountTab();
			refreshAccount();
		}
	}

	/**
	 * Shows the buy row only when all of these hold: a logged-on customer whose user type is empty
	 * or starts with "Free"; a stored RETURN_USERTYPE that is empty or starts with F, H, T or G
	 * (case-sensitive); and a customer who is their own parent or has ParentID 0. For example,
	 * type "Free", setting "G..." and ParentID 0 shows it, while type "Pro" hides it.
	 */
	private void setBuyBtnVisibility(){
		LinearLayout buyLayout=(LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("btnBuyLL"));

		if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()
				&& (ApplicationBase.getInstance().Customer.GetUserType().equalsIgnoreCase("")
				|| ApplicationBase.getInstance().Customer.GetUserType().startsWith("Free")
		)
				&& (  SystemSettings.GetValueByKey("RETURN_USERTYPE").equalsIgnoreCase("")
				|| SystemSettings.GetValueByKey("RETURN_USERTYPE").startsWith("F")
				|| SystemSettings.GetValueByKey("RETURN_USERTYPE").startsWith("H")
				|| SystemSettings.GetValueByKey("RETURN_USERTYPE").startsWith("T")
				|| SystemSettings.GetValueByKey("RETURN_USERTYPE").startsWith("G")
		)
				&& (ApplicationBase.getInstance().Customer.CustomerID == ApplicationBase.getInstance().Customer.ParentID
				||ApplicationBase.getInstance().Customer.ParentID == 0)
		){
			buyLayout.setVisibility(View.VISIBLE);
		}else {
			buyLayout.setVisibility(View.GONE);
		}
	}

	private void setAccountTab() {

		// The notification section is made visible only on API level 26 and above; on older levels
		// it keeps the visibility set in the layout.
		if (Build.VERSION.SDK_INT >= 26) {
			this.findViewById(LocalResource.getInstance().GetIDID("notifySection")).setVisibility(View.VISIBLE);
		}

		SwitchCompat switchNotification = (SwitchCompat) this.findViewById(LocalResource.getInstance().GetIDID("pin_notify"));
		LinearLayout resetNotifyLayout = (LinearLayout) this.findViewById(LocalResource.getInstance().GetIDID("resetNotify"));
		TextView notifyDesText=(TextView)this.findViewById(LocalResource.getInstance().GetIDID("notify_des"));

		// Old listeners are cleared because this method runs on every resume. Tapping the switch
		// does not toggle anything itself; it only sends the user to the notification settings
		// page.
		switchNotification.setOnCheckedChangeListener(null);
		switchNotification.setOnClickListener(null);
		switchNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NotificationUtil.tryJumpSetNotifyPage(mContext);
			}
		});

		// The switch state and the description come from the actual permission on each call. The
		// reset row is offered only while permission is granted.
		if(!NotificationUtil.checkNotifyPermission(mContext)){
			notifyDesText.setText(LocalResource.getInstance().GetStringID("notify_des"));
			switchNotification.setChecked(false);
			resetNotifyLayout.setVisibility(View.GONE);
		}else{
			notifyDesText.setText(LocalResource.getInstance().GetStringID("notify_des2"));
			switchNotification.setChecked(true);
			resetNotifyLayout.setVisibility(View.VISIBLE);
		}


		resetNotifyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NotificationUtil
						.tryJumpSetNotifyPage(mContext);
			}
		});

		TextView tv_refresh = (TextView) findViewById(LocalResource.getInstance().GetIDID("neweditfile_refresh_account"));
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshAccount();
			}
		});

		findViewById(LocalResource.getInstance().GetIDID("toSignOut")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Logoff();
			}
		});

		findViewById(LocalResource.getInstance().GetIDID("buttonCancle_aboutus")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Message 0 with arg1 = 1 renders whatever Customer already holds straight away. It does
		// not dismiss the progress bar that refreshAccount shows right after this method returns.
		new Thread(CheckRemoteServer.getHostRunnable()).start();
		this.msgHandler.sendMessage(this.msgHandler.obtainMessage(0, 1, 0));

		//view site
		TextView photos = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("myaccount_viewsite"));
		photos.setClickable(true);
		photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The auto-logon URL is the URL base + API_AutoLogon + "?gotoURL=" + the target
				// page + "&sesID=" + the current session ID. The group, publishes, shares and
				// drop-box handlers below build it the same way with a different page key.
				String gotoURL = LocalResource.getInstance().GetString("myaccount_gotoURL");
				String urlAutoLogin = ApplicationBase.getInstance().GetUrlBase() +
						LocalResource.getInstance().GetString("API_AutoLogon") + "?gotoURL="
						+ gotoURL + "&sesID=" + ApplicationBase.getInstance().sessionID;
				//redirect
				Intent it = new Intent();
				it.setData(Uri.parse(urlAutoLogin));
				it.setAction(Intent.ACTION_VIEW);
				openLinksByOutBrowser(it, urlAutoLogin);

			}
		});


		//about us
		TextView aboutus=(TextView)this.findViewById(LocalResource.getInstance().GetIDID("myaccount_aboutus"));
		aboutus.setClickable(true);
		aboutus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it= GetDestActiIntent("About");
				mContext.startActivity(it);
			}
		});


		//feed back
		TextView feedBack = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("myaccount_feedback"));
		feedBack.setClickable(true);
		feedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it= GetDestActiIntent("FeedBackByWebInterface");
				mContext.startActivity(it);

			}
		});
		//my group
		TextView myGroup = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("myaccount_viewgroup"));
		myGroup.setClickable(true);
		myGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same auto-logon pattern; only the target page key differs.
				String gotoURL = LocalResource.getInstance().GetString("API_GroupAdmin");
				String urlAutoLogin = ApplicationBase.getInstance().GetUrlBase() +
						LocalResource.getInstance().GetString("API_AutoLogon") + "?gotoURL="
						+ gotoURL + "&sesID=" + ApplicationBase.getInstance().sessionID;
				//redirect
				Intent it = new Intent();
				it.setData(Uri.parse(urlAutoLogin));
				it.setAction(Intent.ACTION_VIEW);
				openLinksByOutBrowser(it, urlAutoLogin);
			}
		});
		//my publishes
		TextView myPublish = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("myaccount_viewpublishes"));
		myPublish.setClickable(true);
		myPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String gotoURL = LocalResource.getInstance().GetString("API_MyPublishes");
				String urlAutoLogin = ApplicationBase.getInstance().GetUrlBase() +
						LocalResource.getInstance().GetString("API_AutoLogon") + "?gotoURL="
						+ gotoURL + "&sesID=" + ApplicationBase.getInstance().sessionID;
				//redirect
				Intent it = new Intent();
				it.setData(Uri.parse(urlAutoLogin));
				it.setAction(Intent.ACTION_VIEW);
				openLinksByOutBrowser(it, urlAutoLogin);
			}
		});
		//my share
		TextView myShare = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("myaccount_viewshares"));
		myShare.setClickable(true);
		myShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String gotoURL = LocalResource.getInstance().GetString("API_MyShares");
				String urlAutoLogin = ApplicationBase.getInstance().GetUrlBase() +
						LocalResource.getInstance().GetString("API_AutoLogon") + "?gotoURL="
						+ gotoURL + "&sesID=" + ApplicationBase.getInstance().sessionID;
				//redirect
				Intent it = new Intent();
				it.setData(Uri.parse(urlAutoLogin));
				it.setAction(Intent.ACTION_VIEW);
				openLinksByOutBrowser(it, urlAutoLogin);
			}
		});
		//my drop boxes
		TextView dropboxes = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("myaccount_viewdropboxes"));
		dropboxes.setClickable(true);
		dropboxes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String gotoURL = LocalResource.getInstance().GetString("API_MyBoxes");
				String urlAutoLogin = ApplicationBase.getInstance().GetUrlBase() +
						LocalResource.getInstance().GetString("API_AutoLogon") + "?gotoURL="
						+ gotoURL + "&sesID=" + ApplicationBase.getInstance().sessionID;
				//redirect
				Intent it = new Intent();
				it.setData(Uri.parse(urlAutoLogin));
				it.setAction(Intent.ACTION_VIEW);
				openLinksByOutBrowser(it, urlAutoLogin);
			}
		});
		// Binds the PIN switch and reset row; like everything here it runs again on each resume.
		addAppSecurity();

		// A second refresh control that starts the same background fetch as the refresh text
		// above.
		final ImageButton balance=(ImageButton)findViewById(R.id.refreshdetail_account);
		balance.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						refreshAccount();
					}
				});


	}
	/**
	 * add App security
	 */
	private void addAppSecurity() {
		SwitchCompat switchPin = (SwitchCompat) this.findViewById(LocalResource.getInstance().GetIDID("pin_switch"));
		// Only the exact stored value "yes" counts as enabled; any other value, including an empty
		// one, shows the switch off.
		if ("yes".equals(SystemSettings.GetValueByKey("isPinUIOpened"))) {
			switchPin.setChecked(true);
		} else {
			switchPin.setChecked(false);
		}
		String code = SystemSettings.GetValueByKey("code");
		TextView setcodetxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("setcodetxt"));
		// An empty stored code means no PIN exists yet, so the label offers to set one instead of
		// resetting it.
		if (code.equals("")) {
			setcodetxt.setText("Set code");
		} else {
			setcodetxt.setText("Reset code");
		}

		// setChecked above runs while the previous listener is still attached. The isPressed guard
		// below keeps such programmatic changes from writing the setting.
		switchPin.setOnCheckedChangeListener(null);
		switchPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton check, boolean arg1) {
				if (!check.isPressed()) {
					return;
				}
				// Turning the switch on stores "yes" at once. If no code exists yet, the PIN entry
				// screen opens, tagged with fromto=Account. Turning it off only stores "no" and
				// keeps any existing code.
				if (arg1) {
					SystemSettings.SetValueByKey("isPinUIOpened", "yes");
					String code = SystemSettings.GetValueByKey("code");
					if (code.equals("")) {
						Intent it = ActivityBase.GetDestActiIntent("numlock.numlockMainActivity");
						it.putExtra("fromto", "Account");
						mContext.startActivity(it);
					}
				} else {
					SystemSettings.SetValueByKey("isPinUIOpened", "no");
				}
			}
		});
		LinearLayout resetpinLL = (LinearLayout) this.findViewById(LocalResource.getInstance().GetIDID("resetpin"));
		resetpinLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the PIN screen in reset mode (for=reset), started with
				// FLAG_ACTIVITY_NEW_TASK.
				Intent it = ActivityBase.GetDestActiIntent("numlock.numlockMainActivity");
				it.putExtra("fromto", "Account");
				it.putExtra("for", "reset");
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
			}
		});

	}

	/**
	 * Empty; this screen has no thumbnails to show.
	 */
	@Override
	public void toShowThumbnail() {

	}

	/**
	 * Empty; this screen binds no backup service.
	 */
	@Override
	public void toBindBackupService(int showThumb) {

	}

	/**
	 * Shows the progress bar, then calls the API on a worker thread so the UI thread is not
	 * blocked. A failed customer-info call posts what 1 and skips the balance call. Otherwise
	 * message 0 is posted after GetAcctbalance returns, whatever it returned, with arg1 = 0 so the
	 * handler dismisses the progress bar.
	 */
	private void refreshAccount() {
		ShowProgressBar("",0, LocalResource.getInstance().GetString("get_info"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				FuncResult ret = apiUtil
						.GetCustomerInfo();

				if (!ret.Result) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = ret.Description;
					msgHandler.sendMessage(msg);
					return;
				}
				apiUtil
						.GetAcctbalance();
				msgHandler.sendEmptyMessage(0);
			}
		}).start();

	}


private void initHandler() {

	// Built without an explicit Looper inside onCreate, so it binds to the main thread and all
	// view updates below run on the UI thread.
	msgHandler = new Handler(new Handler.Callback() {
							 @Override
							 public boolean handleMessage(Message msg) {
								 switch (msg.what) {
									 case 0:
										 // The avatar loads only when the customer has a head icon
										 // URL.
										 if (ApplicationBase.getInstance().Customer.headIcon != null) {
											 setImageViewOnUI(((ImageView) findViewById(R.id.accountIcon)),
													 ApplicationBase.getInstance().Customer.headIcon);
										 }


										 String nickName = ApplicationBase.getInstance().Customer.FirstName + " "
												 + ApplicationBase.getInstance().Customer.LastName, email = ApplicationBase
												 .getInstance().Customer.EmailAddress;
										 if ((nickName == null || nickName.trim().equalsIgnoreCase("") || nickName.equalsIgnoreCase("null") || nickName.equalsIgnoreCase("null null")) && StringUtil.CheckEmail(email)) {
											 nickName = email.substring(0, email.indexOf("@"));
										 }
										 if (nickName != null) {
											 VerdanaTextView tv = (VerdanaTextView) findViewById(R.id.nickname);
											 tv.setText(nickName);
										 }
										 if (email != null) {
											 VerdanaTextView nickTV = (VerdanaTextView) findViewById(R.id.emailAddress);
											 nickTV.setText(email);
										 }

										 // Each row is a map with "key" (the label) and "value",
										 // the shape passed to Adapter_GroupViewItem for both
										 // lists.
										 Resources resource = mContext.getResources();
										 List<Map<String, Object>> baseinfos = new ArrayList<Map<String, Object>>();
										 Map<String, Object> m_username = new HashMap<String, Object>();
										 m_username.put("key", resource.getString(LocalResource.getInstance().GetStringID("myaccount_text_username")));
										 m_username.put("value", AppCoreBase.getInstance().Customer.Username);
										 baseinfos.add(m_username);
										 Map<String, Object> m_usertype = new HashMap<String, Object>();
										 m_usertype.put("key", resource.getString(LocalResource.getInstance().GetStringID("myaccount_text_usertype")));
										 m_usertype.put("value", AppCoreBase.getInstance().Customer.GetUserType());
										 baseinfos.add(m_usertype);

										 Adapter_GroupViewItem vItemAdapter = new Adapter_GroupViewItem(mContext, LocalResource.getInstance().GetLayoutID("groupitem"), baseinfos, 240);
										 ListView baseInfo = (ListView) findViewById(LocalResource.getInstance().GetIDID("myaccount_baseinfo"));
										 baseInfo.setAdapter(vItemAdapter);
										 // Rows are display-only, and the list height is set from
										 // its children through Utils.
										 baseInfo.setEnabled(false);
										 Utils.setListViewHeightBasedOnChildren(baseInfo);

										 List<Map<String, Object>> accountBalance = new ArrayList<Map<String, Object>>();
										 Map<String, Object> balance = new HashMap<String, Object>();
										 balance.put("key", resource.getString(LocalResource.getInstance().GetStringID("myaccount_text_accountbalance")));
										 // Formatted with "#.00": a CashBalance of 12.5 shows as
										 // "$12.50". A missing acctBalance shows "$0.00", while
										 // the storage rows below show an empty value instead.
										 balance.put("value", AppCoreBase.getInstance().Customer.acctBalance != null ?
												 "$" + new DecimalFormat("#.00").format(AppCoreBase.getInstance().Customer.acctBalance.CashBalance) : "$0.00");
										 accountBalance.add(balance);

										 Map<String, Object> maxSpace = new HashMap<String, Object>();
										 maxSpace.put("key", resource.getString(LocalResource.getInstance().GetStringID("myaccount_text_maxspace")));
										 // StringUtil formats the raw MaxSpace value for display;
										 // this and the next three rows stay blank until the
										 // balance has been loaded.
										 maxSpace.put("value", AppCoreBase.getInstance().Customer.acctBalance != null ? StringUtil.FormatStorage(AppCoreBase.getInstance().Customer.acctBalance.MaxSpace) : "");
										 accountBalance.add(maxSpace);
										 Map<String, Object> usedSpace = new HashMap<String, Object>();
										 usedSpace.put("key", resource.getString(LocalResource.getInstance().GetStringID("myaccount_text_usedspace")));
										 usedSpace.put("value", AppCoreBase.getInstance().Customer.acctBalance != null ? StringUtil.FormatStorage(AppCoreBase.getInstance().Customer.acctBalance.UsedSpace) : "");
										 accountBalance.add(usedSpace);
										 Map<String, Object> maxdownloadbytes = new HashMap<String, Object>();
										 maxdownloadbytes.put("key", resource.getString(LocalResource.getInstance().GetStringID("myaccount_text_maxdownloadbytes")));
										 maxdownloadbytes.put("value", AppCoreBase.getInstance().Customer.acctBalance != null ? StringUtil.FormatStorage(AppCoreBase.getInstance().Customer.acctBalance.MaxDownloadBytes) : "");
										 accountBalance.add(maxdownloadbytes);
										 Map<String, Object> useddownloadbytes = new HashMap<String, Object>();
										 useddownloadbytes.put("key", resource.getString(LocalResource.getInstance().GetStringID("myaccount_text_useddownloadbytes")));
										 useddownloadbytes.put("value", AppCoreBase.getInstance().Customer.acctBalance != null ? StringUtil.FormatStorage(AppCoreBase.getInstance().Customer.acctBalance.UsedMaxDownloadBytes) : "");
										 accountBalance.add(useddownloadbytes);
										 Adapter_GroupViewItem acAdapter = new Adapter_GroupViewItem(mContext, LocalResource.getInstance().GetLayoutID("groupitem"), accountBalance, 240);
										 ListView acListView = (ListView) findViewById(LocalResource.getInstance().GetIDID("myaccount_accountBalance"));
										 acListView.setAdapter(acAdapter);
										 acListView.setEnabled(false);
										 Utils.setListViewHeightBasedOnChildren(acListView);

										 // arg1 separates the immediate render from setAccountTab
										 // (arg1 = 1, progress kept) from the one posted by
										 // refreshAccount (arg1 = 0, progress dismissed).
										 if (msg.arg1 == 0) {
											 DestroyProgressBar();
										 }
										 // Runs after every render, so the buy row follows the
										 // freshly loaded user type.
										 setBuyBtnVisibility();
										 break;

									 case 1:
										 // The toast and the progress-bar dismissal happen only
										 // when an error text is attached; a what 1 message with a
										 // null obj changes nothing.
										 if (msg.obj != null) {
											 showToast(msg.obj + "");
											 DestroyProgressBar();
											 break;
										 }
								 }
								 // Returning false lets the Handler also run its own handleMessage
								 // after this callback.
								 return false;
							 }
						 }
	);
}
	/**
	 * Does nothing when either argument is null. Otherwise it posts to the UI thread and hands the
	 * URL to the Universal Image Loader, which loads and shows the image in the view.
	 */
	public void setImageViewOnUI(final ImageView iv, final String url) {
		if (iv != null && url != null)
			Account.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ImageLoader mImageLoader = ImageLoader.getInstance();
					mImageLoader.displayImage(url, iv);
				}
			});
	}

	// Plays the tutorial video
	public void playTutorial(View v) {
		// Opens the tutorial web view with the API_videoforuser resource string as the URL extra.
		Intent it = new Intent().setClass(this, WatchTutorialByWebview.class);
		it.putExtra("TutorialURL",LocalResource.getInstance().GetString("API_videoforuser") );
		startActivity(it);
	}

}

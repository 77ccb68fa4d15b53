/*
 * Picks the PIN screen mode for the current account. It looks up the "code" setting under the
 * "recentcustomid" saved in the "CameraFTPViewer" preferences. It then launches numlock in mode 0
 * when no code is stored or a reset is asked for, or in mode 1 otherwise, and finishes.
 */
package dhq.filemanagerforandroid.numlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import dhq.common.data.SystemSettings;

public class numlockMainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//检查数据库中是否已设置密码       
		SharedPreferences prefs = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
		// Defaults to 0 when no account id has been saved, so the lookup then uses id 0.
		long recentcustomid = prefs.getLong("recentcustomid", 0L);
		
		SystemSettings mSystemSettings = new SystemSettings(this);
		String password = mSystemSettings.GetValue("code", recentcustomid);
		
		if(password==null || "".equals(password)){
			//未设置密码
			gotoActivity(numlock.class,0);
		}else{
			if(password == null && password == "" || "reset".equals(getIntent().getStringExtra("for"))){
				//未设置密码 或者 动作为设置新密码
				gotoActivity(numlock.class,0);
			}else{
				//已设置密码启动
				gotoActivity(numlock.class,1);
			}
		}
		
		numlockMainActivity.this.finish();
	}
	
	// 禁用返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 界面跳转
	 * @param cls  要跳转的Activity
	 */
	private void gotoActivity(Class cls,int type){
		Intent intent = new Intent(this, cls);
		intent.putExtra("type", type); //0 启动填写密 ， 1 已设置密码启动
		// Passing "fromto" and "for" through lets numlock choose where to go after the PIN step.
		intent.putExtra("fromto", getIntent().getStringExtra("fromto"));
		intent.putExtra("for", getIntent().getStringExtra("for"));
		startActivity(intent);
	}
}

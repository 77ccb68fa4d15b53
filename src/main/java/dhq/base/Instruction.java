/*
 * Shows a full-screen, swipeable sequence of instruction pages with a row of page-indicator dots,
 * one per page. The pager's screen-switch listener moves the highlighted dot and shows the start
 * button. quit closes the screen and opens the file list unless the FROM extra says it was
 * launched from the account or login flow. The start button calls quit, and so does a second
 * switch reported on the last page.
 */
package dhq.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dhq.common.util.LocalResource;
import dhq.ui.HorizontalPager;

public class Instruction extends Activity
{

	private ImageView[] imageViews;
	String fromWhere = "";	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		currentScreen = 0;
		Intent intent = getIntent();
		// fromWhere stays "" without the extra, and quit then opens the file list.
		if (intent.hasExtra("FROM")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromWhere = bundle.getString("FROM");
			}
		}
		
		View instructionView = getLayoutInflater().inflate(LocalResource.getInstance().GetLayoutID("instruction"), null);
		setContentView(instructionView);
		
		HorizontalPager pager = (HorizontalPager) instructionView.findViewById(LocalResource.getInstance().GetIDID("real_view_switcher1"));
		pager.setOnScreenSwitchListener(onScreenSwitchListener);
		btnStart = (Button)instructionView.findViewById(LocalResource.getInstance().GetIDID("btnStart"));

		ViewGroup group = (ViewGroup) instructionView.findViewById(LocalResource.getInstance().GetIDID("viewGroup"));
		imageViews = new ImageView[imagenum];
		for (int i = 0; i < imageViews.length; i++)
		{
			ImageView imageView = new ImageView(this);
			// Each dot is 20 by 20 pixels with 10-pixel side margins, and the first starts
			// highlighted.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(params);
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0)
			{
				imageView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("page_indicator_focused1"));
			}
			else
			{
				imageView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("page_indicator1"));
			}
			group.addView(imageViews[i]);
		}
		
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
			
		});
	}

	private void quit() {
		finish();
		if(!fromWhere.equals("ACCOUNT") && !fromWhere.equals("LOGIN"))
			startActivity(FMActivityBase.GetDestActiIntent("FileFolderList"));
	}

	private Button btnStart;
	/**
	 * Must equal the pager's page count, since the listener indexes imageViews by the reported
	 * screen.
	 */
	private static final int imagenum = 5;
	int currentScreen = 0;

	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(int screen) {
			if(screen == 4){
				btnStart.setVisibility(View.VISIBLE);
				// Quits only when the last page is reported again while already current, because
				// currentScreen is updated after this check.
				if (currentScreen == 4){
					quit();
				}
			}else{
				btnStart.setVisibility(View.VISIBLE);
			}
			currentScreen = screen;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[screen]
						.setBackgroundResource(LocalResource.getInstance().GetDrawableID("page_indicator_focused1"));
				if (screen != i) {
					imageViews[i].setBackgroundResource(LocalResource.getInstance().GetDrawableID("page_indicator1"));
				}
			}
			Log.d("HorizontalPager", "switched to screen: " + screen);
		}
	};
}

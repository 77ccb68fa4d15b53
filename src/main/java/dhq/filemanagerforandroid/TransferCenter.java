/*
 * Hosts the transfer screen: a ViewPager2 of transfer-list fragments tied to a TabLayout whose
 * tabs carry custom title and badge views. The fragments call back into the activity to set the
 * selected tab's badge, to open a finished item or to raise the conflict dialog, and that dialog
 * calls back with the chosen resolution. On creation it opens the transfer-task database for the
 * current customer and starts on the second page when no uncompleted task exists. Opening a
 * shortcut item downloads the shortcut file in the background, parses its server path and user ID,
 * saves them to default preferences and starts the file list activity.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import dhq.adapter.TransferCenterPagerAdapter;
import dhq.base.FMActivityBase;
import dhq.common.api.APILocalFileUtil;
import dhq.common.api.APIUtil;
import dhq.common.data.CommonParams;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.data.Commonparams;
import dhq.fragment.TransFinishedFragment;
import dhq.fragment.TransFragment;
import dhq.ui.BadgeView;

public class TransferCenter extends FileFolderListADESBase implements TransFragment.DoSomeCallBack, TransFinishedFragment.DoCallBack, ResoveConflictDialogFragment.DialogFragmentResolveCallbackWithActions{

    TabLayout tabLayout;
    /**
     * Created lazily in onCreate for the customer ID held by the application instance; in this
     * class it is used only to pick the default tab.
     */
    TransferTaskDBOperate transferTaskDBOperate;
    ViewPager2 viewPager;
    /**
     * Every override only forwards to the base class; the callback is registered in onCreate and
     * unregistered in onDestroy.
     */
    ViewPager2.OnPageChangeCallback changeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transcenter);

        initHandler();
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);

        TransferCenterPagerAdapter adapter = new TransferCenterPagerAdapter(getSupportFragmentManager(), getLifecycle());
        // -1 is ViewPager2's default offscreen limit, so pages are created and kept the way its
        // RecyclerView normally caches them.
        viewPager.setOffscreenPageLimit(-1);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(changeCallback);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Inflates the custom tab layout only when the tab has none yet; both
                        // tagged text views get the same title from TAB_TITLES, so every page
                        // position must have an entry in that array.
                        if (tab.getCustomView() == null) {
                            tab.setCustomView(R.layout.trans_cus_tab_layout);
                            View view = tab.getCustomView();
                            TextView titleText = view.findViewWithTag("tabtitle");
                            titleText.setText(TransferCenterPagerAdapter.TAB_TITLES[position]);
                            TextView titleText2 = view.findViewWithTag("tabtitle2");
                            titleText2.setText(TransferCenterPagerAdapter.TAB_TITLES[position]);
                        }
                    }
                }
        );


        if (transferTaskDBOperate == null) {
            transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
        }

        // With no uncompleted record (a null cursor, or one already past its last row), the second
        // page (index 1) is shown. The pager is set first: the tabs exist only once the mediator
        // attaches below, so selecting tab 1 here fails (only printed).
        try {
            //decide the default tab
            Cursor cousor = transferTaskDBOperate.loadUncompletedRecord();
            // An empty cursor also reports isAfterLast, so zero uncompleted rows opens page 1 just
            // as a null cursor does.
            boolean noUncompleted = cousor == null || cousor.isAfterLast();
            // The cursor is closed once the flag is read, since only its emptiness matters here.
            if (cousor != null) {
                cousor.close();
            }
            if (noUncompleted) {
                viewPager.setCurrentItem(1);
                tabLayout.getTabAt(1).select();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Attach builds one tab per adapter page and selects the tab matching the pager's current
        // item, so page 1 chosen above also becomes the selected tab.
        tabLayoutMediator.attach();

        // The cancel button only closes this activity.
        findViewById(LocalResource.getInstance().GetIDID("buttonCancle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (viewPager!=null){
            viewPager.unregisterOnPageChangeCallback(changeCallback);
        }

        super.onDestroy();
    }

    @Override
    public void toShowThumbnail() {

    }

    @Override
    public void refreshSubTitle(String subTitleText) {
        // Writes into the badge of whichever tab is selected at call time, not necessarily the tab
        // of the calling fragment; the badge is found by tag in the custom view the mediator set
        // up.
        if (tabLayout != null) {
            int index = tabLayout.getSelectedTabPosition();
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            View view = tab.getCustomView();

            BadgeView badgeView = view.findViewWithTag("tabbadge");
            badgeView.setText(subTitleText);

        }
    }

    @Override
    public void toBindBackupService(int autoBackupRecordID) {

    }

    @Override
    public void showConflictResolveFragment(String cloudPath, long taskTag, int errorType) {
        showResolveConflict(cloudPath, taskTag, errorType);
    }


    public void showResolveConflict(String cloudPath, long taskTag, int errorType) {
        // The tag lookup keeps a second conflict dialog from opening while one is already added; a
        // fragment found under the tag but not added is replaced by a new one.
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("ResolveConflictFragment");
        if (prev == null || !prev.isAdded()) {
            SharedPreferences preferences = ApplicationBase.getInstance().getSharedPreferences(CommonParams.DHQ_SP_NAME, Context.MODE_PRIVATE);
            String hasShowed = preferences.getString(Commonparams.RatingHasShowedStr,"");

            ResoveConflictDialogFragment df = new ResoveConflictDialogFragment();
            // The dialog receives the task tag, cloud path and error type under these keys.
            Bundle bundle = new Bundle();
            bundle.putLong("mTaskTag", taskTag);
            bundle.putString("cloud_path",cloudPath);
            bundle.putInt("errorType",errorType);
            df.setArguments(bundle);

            try {

                // show commits a fragment transaction, which throws once the activity state is
                // saved; the exception is printed and no dialog appears.
                df.show(getSupportFragmentManager(), "ResolveConflictFragment");

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void viewFile(ObjItem item) {
        // The suffix test is case-sensitive; every other item is opened through Goto.
        if (item.ObjName.endsWith(".DHQshortcut")) {
            //direct to another list of server
            gotoByShortcutFromCenter(item);

        } else {
            Goto(item);
        }
    }

    private void gotoByShortcutFromCenter(ObjItem item) {
        // The download runs under a progress message, and the result is handled in a runnable
        // posted to mHandler_FMABase.
        AsyncRun(ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("fflist_list_gettingremotefiles")), new Runnable() {
            @Override
            public void run() {

                // fileAPI is created once, local or remote according to the item's data source,
                // and then kept for later calls.
                if (fileAPI==null){
                    if (item.DataSource == DataSourceType.LocalStorage){
                        fileAPI = new APILocalFileUtil();
                    }
                    else {
                        fileAPI = new APIUtil(mContext);
                    }
                }

                // On success ObjValue holds the full local path of the downloaded shortcut file,
                // which is then read as UTF-16 text.
                final FuncResult fRet = fileAPI.DownloadFileWithCache(item, "", null, null);
                DestroyProgressBar();
                mHandler_FMABase.post(new Runnable() {
                    public void run() {
                        DestroyProgressBar();
                        if (fRet.Result) {
                            String fileFullName = (String) fRet.ObjValue;
                            String shortCutpath = readFileSdcardWithutf16(fileFullName);
                            if (shortCutpath == null || "".equalsIgnoreCase(shortCutpath)) {
                                return;
                            }
                            // Any text before the first <ServerPath> tag is dropped.
                            if (!shortCutpath.startsWith("<ServerPath>") && shortCutpath.contains("<ServerPath>")) {
                                shortCutpath = shortCutpath.substring(shortCutpath.indexOf("<ServerPath>"));
                            }

                            // Closing tags become separators, e.g.
                            // <ServerPath>\\host\dir</ServerPath><UserID>42</UserID><App>a</App>
                            // turns into \\host\dir##@##42##@##a, which splits into path
                            // \\host\dir, ID 42 and a.
                            shortCutpath = shortCutpath.replace("<ServerPath>", "").replace("</ServerPath>", "##@##")
                                    .replace("<UserID>", "").replace("</UserID>", "##@##").replace("<App>", "").replace("</App>", "");
                            String[] contents = shortCutpath.split("##@##");
                            if (contents.length < 2) {
                                return;
                            }
                            shortCutpath = contents[0];
                            String filetype = "local";

                            // The Java literal \\\\ is two backslashes: a leading pair marks a
                            // share path, a single backslash a storage path, and anything else
                            // stays local.
                            if (shortCutpath.startsWith("\\\\")) {
                                filetype = "share";
                            } else if (shortCutpath.startsWith("\\")) {
                                filetype = "storage";
                            }

                            // contents[1] must be a decimal number for Long.valueOf.
                            long cusid = Long.valueOf(contents[1]);

                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext());
                            // apply updates the in-memory default preferences at once, so all four
                            // values can be read in this process when FileFolderList starts.
                            sharedPref.edit().putString("fromshortcut", "addShortcut").apply();
                            sharedPref.edit().putString("shorcut_path", shortCutpath).apply();
                            sharedPref.edit().putString("shorcut_type", filetype).apply();
                            sharedPref.edit().putLong("cusid", cusid).apply();
                            Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");

                            TransferCenter.this.startActivity(intent);
                        } else {
                            // A failed download shows a centered toast saying the shortcut target
                            // cannot be found.
                            String notexist = getString(LocalResource.getInstance().GetStringID("shortcut_cannotfind"));
                            showToastInCenter(notexist);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void resolveConflicts(ResoveConflictDialogFragment.ResolveType type, int TaskID, String cloudPath) {
        // Only the abandon choice is handled; other resolve types do nothing here.
        if (type == ResoveConflictDialogFragment.ResolveType.abandon) {
            // The view lookup and the click must run on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The static flag is set before the click so that the delete handling runs
                    // with it set; the button is found by the tag Del plus task ID, so that page's
                    // views must be in the pager's hierarchy.
                    TransFragment.deleteDirectly = true;

                    View buttonview = viewPager.findViewWithTag("Del" + TaskID);
                    buttonview.performClick();
                }
            });

        }
    }

}

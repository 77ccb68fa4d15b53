package dhq.filemanagerforandroid;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import dhq.InterFace.DoActionStateCallBack;
import dhq.base.FMActivityBase;
import dhq.common.data.ILogOff;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.ui.BadgeView;

public class FileFolderList extends FileFolderListADESBase implements ILogOff, View.OnTouchListener, ShowStateCallBack,
        DoActionStateCallBack, TransferTaskListInterface {

    /**
     * This binds the right toolbar button. Each click builds a new popup and menu, so the upgrade
     * visibility and the transfer badge reflect the state at that moment.
     */
    private void btnRightViewAndListener() {
        btnRight = (Button) findViewById(LocalResource.getInstance().GetIDID(
                "btnRight_FFlist"));

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Resources resources = getResources();
                // This menu comes from R.menu.main. Its item handler is set further down in this
                // click.
                final PopupMenu menu1 = new PopupMenu(mContext, btnRight);
                menu1.getMenuInflater().inflate(R.menu.main, menu1.getMenu());

                // The layout is inflated with a null parent because the popup window supplies its
                // own container.
                View localView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.nvother, null, false);
                TextView transfersTV = (TextView) localView
                        .findViewById(R.id.transfersTV);
                // Passing true makes the popup focusable, so it takes touches, and an outside tap
                // can close it (see setOutsideTouchable below).
                popWindow = new PopupWindow(localView,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);

                // The upgrade entry shows only when all of these hold: a customer is logged on,
                // the customer's user type is empty or starts with "Free", the stored
                // RETURN_USERTYPE is empty or starts with F, H, T or G, and the customer is its
                // own parent or has ParentID 0. In every other case, including no customer, it is
                // hidden.
                if (ApplicationBase.getInstance().Customer != null
                        && ApplicationBase.getInstance().Customer.IsLogon()
                        && (ApplicationBase.getInstance().Customer
                        .GetUserType().equalsIgnoreCase("")
                        || ApplicationBase.getInstance().Customer.GetUserType()
                        .startsWith("Free"))
                        && (SystemSettings.GetValueByKey("RETURN_USERTYPE")
                        .equalsIgnoreCase("")
                        || SystemSettings.GetValueByKey("RETURN_USERTYPE")
                        .startsWith("F")
                        || SystemSettings.GetValueByKey("RETURN_USERTYPE")
                        .startsWith("H")
                        || SystemSettings.GetValueByKey("RETURN_USERTYPE")
                        .startsWith("T") || SystemSettings
                        .GetValueByKey("RETURN_USERTYPE").startsWith("G"))
                        && (ApplicationBase.getInstance().Customer.CustomerID == ApplicationBase
                        .getInstance().Customer.ParentID || ApplicationBase
                        .getInstance().Customer.ParentID == 0)) {
                    localView.findViewById(R.id.myupgrade).setVisibility(View.VISIBLE);
                } else {
                    localView.findViewById(R.id.myupgrade).setVisibility(View.GONE);
                }
                popWindow.setContentView(localView);


                localView.findViewById(R.id.transfers).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                Transfers_manage();
                            }
                        });
                localView.findViewById(R.id.favoritefolders_LL).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                // Favorites need the network. Without a connection, a centered
                                // error toast is shown and nothing opens.
                                if (!NetworkManager.GetInternetState()) {
                                    //无网络提示
                                    showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                    return;
                                }
                                showFavoriteList();
                            }
                        });

                localView.findViewById(R.id.ftpServer_LL).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View paramView) {
                                gotoFtpServer();
                            }
                        });

                localView.findViewById(R.id.myaccount).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                // The account page also needs the network, with the same toast
                                // when offline.
                                if (!NetworkManager.GetInternetState()) {
                                    //无网络提示
                                    showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                    return;
                                }
                                goAccount();
                            }
                        });

                localView.findViewById(R.id.myupgrade).setOnClickListener(
                        new View.OnClickListener() {
                            // The popup is closed after the upgrade screen is opened. The null
                            // check covers the case where popWindow has already been replaced.
                            public void onClick(View paramView) {
                                gotoUpgrade();
                                if (popWindow != null) {
                                    popWindow.dismiss();
                                }
                            }
                        });

                localView.findViewById(R.id.clearCache).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                cleanCache();
                            }
                        });
                localView.findViewById(R.id.clearDecPWD).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Both the stored decrypt and encrypt passwords are reset to empty
                                // strings before the popup closes.
                                SystemSettings.SetValueByKey("DecryptPwd", "");
                                SystemSettings.SetValueByKey("EncryptPwd", "");
                                popWindow.dismiss();
                            }
                        });
                localView.findViewById(R.id.manageDecPWD).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                gotoENCFolder();
                            }
                        });

                localView.findViewById(R.id.aboutus).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                gotoAbout();
                            }
                        });

                localView.findViewById(R.id.feedback).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                feed_back();
                            }
                        });

                localView.findViewById(R.id.rateOuter).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                showRatingUI(false);
                            }
                        });

                localView.findViewById(R.id.feedbackTV).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                feed_back();
                            }
                        });

                localView.findViewById(R.id.Watchtutorial).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                // The tutorial page gets its URL from the API_videoforuser string
                                // resource through the TutorialURL extra.
                                Intent intent = new Intent().setClass(
                                        getApplicationContext(),
                                        WatchTutorialByWebview.class);
                                intent.putExtra(
                                        "TutorialURL",
                                        LocalResource.getInstance().GetString(
                                                "API_videoforuser"));
                                startActivity(intent);
                            }
                        });

                localView.findViewById(R.id.logout).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                // The static password copies kept by the login and sign-up screens
                                // are blanked before logging off.
                                LoginBase.staticpassword = "";
                                Signup.staticpassword = "";
                                logoff_App();
                            }
                        });

                popWindow.setBackgroundDrawable(resources.getDrawable(
                        R.drawable.shadow, getTheme()));
                popWindow.setFocusable(true);
                popWindow.setOutsideTouchable(true);
                popWindow.update();
                popWindow.setAnimationStyle(R.style.popwindow_anim_style);

                popWindow.showAsDropDown(v);

                // When the popup closes, for any reason, setStateOfMoreNow runs so the state of
                // the "more" button is refreshed.
                popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        popWindow.dismiss();
                        setStateOfMoreNow();
                    }
                });

                //设置正在备份未上传的数目
                try {
                    // The badge shows how many uncompleted transfer tasks are still waiting for
                    // this customer. With no rows, or a null cursor, no badge is added. Any
                    // exception is printed and swallowed, so the popup still works without a
                    // count.
                    TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                    Cursor cursor = transferTaskDBOperate.loadUncompletedRecordWithStateWaiting();
                    if (cursor != null && cursor.getCount() > 0) {
                        BadgeView badge = new BadgeView(mContext);
                        badge.setTargetView(transfersTV);
                        badge.setBadgeCount(cursor.getCount());
                    }
                    // The cursor is closed whether or not a badge was set.
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                menu1.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Each menu choice first brings back the tab strip and hides the left
                        // button. Only the FTP choice below reverses this again.
                        if (hsb != null && btnLeft != null) {
                            hsb.setVisibility(View.VISIBLE);
                            btnLeft.setVisibility(View.GONE);
                        }

                        if (item.getItemId() == R.id.menu_server) {
                            FMActivityBase.navigation = 0;
                            tab = 0;
                            // The tab strip scrolls 121 dip per tab index before conversion to
                            // pixels. For example, tab 3 scrolls to 363 dip. Each tab branch keeps
                            // navigation, tab and the scroll index equal.
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);
                        }
                        if (item.getItemId() == R.id.menu_share) {
                            FMActivityBase.navigation = 1;
                            tab = 1;
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);
                        }
                        if (item.getItemId() == R.id.menu_local) {
                            FMActivityBase.navigation = 2;
                            tab = 2;
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);
                        }
                        if (item.getItemId() == R.id.menu_sync) {
                            FMActivityBase.navigation = 3;
                            tab = 3;
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);
                        }
                        // Transfers open as a separate activity with request code 9. The progress
                        // bar is shown before launch, and navigation and tab stay unchanged.
                        if (item.getItemId() == R.id.menu_transfer) {
                            // 显示进度条

                            ShowProgressBar(getString(LocalResource.getInstance()
                                    .GetStringID("TransferListBase_load_tip")));

                            Intent intent = (Intent) ActivityBase.GetDestActiIntent("TransferCenter");
                            startActivityForResult(intent, 9);
                        }
                        if (item.getItemId() == R.id.menu_account) {
                            FMActivityBase.navigation = 4;
                            tab = 4;
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);

                        }
                        // Switching to FTP hides the album, search and sync views. It also resets
                        // the search paging counters and spinner, so no search state carries over.
                        if (item.getItemId() == R.id.menu_ftp) {

                            if (hsb != null && btnLeft != null) {
                                hsb.setVisibility(View.INVISIBLE);
                                btnLeft.setVisibility(View.VISIBLE);
                            }

                            serverLocalAlbum = (LinearLayout) ((FileFolderList) mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
                            oneFolderFragment.clearCover();
                            serverLocalAlbum.setVisibility(View.GONE);
                            toolbarAlbum.setVisibility(View.GONE);
                            toolbarAlbum_server.setVisibility(View.GONE);
                            toolbarTitlePath.setVisibility(View.GONE);
                            mSearchBarLayout.setVisibility(View.GONE);
                            toolbarTxt_search_FFList.setVisibility(View.GONE);
                            toolbarTxtSub_search.setVisibility(View.GONE);
                            toolbarTxtSub_search2.setVisibility(View.GONE);
                            searchTitleSub2.setVisibility(View.GONE);
                            totalSearchedNum = 0;
                            nowPage = 0;

                            mSpinner.setSelection(0);// 重置

                            search_back_FFList.setVisibility(View.GONE);
                            result_search.setVisibility(View.GONE);
                            toolbarSync.setVisibility(View.GONE);
                            // Message 0 makes the handler recount the selected items.
                            selectHandler.sendEmptyMessage(0);// 改变选择的个数

                            isNeedSeedMsg = false;

                            DestroyProgressBar();
                            // 设置ftp 相关视图
                            SetFtpServerView();

                            /* 根据state 动态设置 title*/
                            setNavigationState(5);
                            setTitle(LocalResource.getInstance().GetString("menu_ftp"));
                            // This must run before tab is set to 5 below, because it saves the tab
                            // the user came from so the left button can return there. If the FTP
                            // view is already showing (5), it falls back to tab 0 rather than
                            // saving 5 as its own way back.
                            if (preTabOfBtnLeft != 5) {
                                preTabOfBtnLeft = tab;
                            } else { // //如果 本身就在ftp界面 preTabOfBtnLeft=0
                                preTabOfBtnLeft = 0;
                            }
                            // Value 5 marks the FTP server view. It is set in both tab and
                            // navigation, as the other tabs do.
                            tab = 5;// 区别其他界面 表示当前在ftpserver 界面
                            FMActivityBase.navigation = 5;
                            if (bottom_toolbar != null) {
                                bottom_toolbar.setVisibility(View.GONE);
                            }
                            // FtpServerControl is created only on the first FTP selection. Later
                            // selections just refresh its UI. The storage permission check
                            // (request code 101) also runs only on that first creation.
                            if (ftpServerControl == null) {
                                ftpServerControl = new FtpServerControl(mContext);

                                //检查是否有磁盘读写权限
                                AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this, 101);
                                // This is true when storage permission is not yet granted, so the
                                // permission result path can tell the request came from here.
                                fromRequestPermission = !AppBase.canUseLocalStorage;

                            } else {
                                ftpServerControl.updateUi();
                            }
                        }

                        if (item.getItemId() == R.id.menu_clearcache) {
                            CacheClear();
                        }
                        if (item.getItemId() == R.id.menu_about) {
                            Intent intent = (Intent) ActivityBase.GetDestActiIntent("About");
                            startActivity(intent);
                        }

                        if (item.getItemId() == R.id.menu_quit) {
                            ((FileFolderList) mContext).Logoff();
                        }

                        // Every item, including unmatched ones, is reported as handled.
                        return true;

                    }
                });
            }

        });
    }

}

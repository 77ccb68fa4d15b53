/*
 * Builds the About screen from a layout and strings looked up by name through LocalResource, then
 * wires each row to its action. onCreate puts the app version into the brand text and hides the
 * feedback row when there is no session. The rows open named screens through
 * ActivityBase.GetDestActiIntent, the inherited rating UI or an external browser. initClickAction
 * adds the back and quick-introduction handlers and must run after setContentView, because it
 * looks up views. The empty overrides turn off base-class thumbnail and backup-binding behaviour,
 * and returning false hides the options menu.
 */
package dhq.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.TextUtils;

/**
 * 关于
 */
public class AboutBase extends dhq.base.FMActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below; otherwise they find no views and the listener
        // calls fail.
        setContentView(dhq.common.util.LocalResource.getInstance().GetLayoutID("about"));

        // 显示版本号
        TextView tv_aboutus_brandname = (TextView) findViewById(LocalResource.getInstance().GetIDID("aboutus_brandname"));
        String appversionName = ApplicationBase.getInstance().GetAppVersion();
        String aboutusText = this.getString(dhq.common.util.LocalResource.getInstance().GetStringID("aboutus_brandname"));
        // The resource text carries a "{VERSION}" placeholder; for example "Brand {VERSION}" with
        // version "3.2" becomes "Brand 3.2". Text without the placeholder is shown unchanged.
        aboutusText = aboutusText.replace("{VERSION}", appversionName);
        tv_aboutus_brandname.setText(aboutusText);

        ImageView iv_aboutus_playvideo = findViewById(dhq.common.util.LocalResource.getInstance().GetIDID("aboutus_playvideo"));

        iv_aboutus_playvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is left to the inherited startVideo_ijk.
                startVideo_ijk();
            }
        });

        initClickAction();

        // 未登录时，隐藏意见反馈功能
        if (TextUtils.isEmpty(ApplicationBase.getInstance().sessionID)) {
            // When the session ID is empty, the feedback row is removed from layout entirely
            // rather than just made invisible.
            findViewById(LocalResource.getInstance().GetIDID("aboutus_feedbackset")).setVisibility(View.GONE);
        }

        // 显示事件日志
        findViewById(LocalResource.getInstance().GetIDID("aboutus_eventlog")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ActivityBase.GetDestActiIntent("SendMSG");
                startActivity(intent);
            }
        });

        // bug 反馈
        findViewById(LocalResource.getInstance().GetIDID("aboutus_feedback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the inherited rating UI, passing false.
                showRatingUI(false);
            }
        });

        // Instruction
        findViewById(LocalResource.getInstance().GetIDID("aboutus_intro")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens Instruction_ with no extras. The quick-introduction button in
                // initClickAction instead passes FROM=ACCOUNT and waits for a result.
                Intent intent = ActivityBase.GetDestActiIntent("Instruction_");
                startActivity(intent);
            }
        });

        // 产品网站
        findViewById(LocalResource.getInstance().GetIDID("aboutus_copyright3")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that handles ACTION_VIEW for this URI opens it; with no such app,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example"));
                startActivity(intent);
            }
        });

    }

    public void initClickAction() {

        // 返回
        findViewById(LocalResource.getInstance().GetIDID("buttonCancle_RL_aboutus")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The container and the button inside it both finish the screen, so a tap on either one
        // goes back.
        findViewById(LocalResource.getInstance().GetIDID("buttonCancle_aboutus")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Quick Introduction
        findViewById(LocalResource.getInstance().GetIDID("toIntro_aboutus")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentIns = ActivityBase.GetDestActiIntent("Instruction_");
                Bundle bundleIns = new Bundle();
                bundleIns.putString("FROM", "ACCOUNT");
                intentIns.putExtras(bundleIns);
                // Request code 2 lets onActivityResult tell this launch apart from others.
                startActivityForResult(intentIns, 2);
            }
        });

    }

    @Override
    public void toShowThumbnail() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void toBindBackupService(int checkSign) {}
}

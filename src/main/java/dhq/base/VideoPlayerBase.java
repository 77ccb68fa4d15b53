package dhq.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import dhq.common.ui.ActivityBase;
import dhq.common.util.LocalResource;
import dhq.filemanagerforandroid.AppBase;

/**
 * The video player screen: plays the video the Intent names (extra "url", or the Intent's data) with
 * the platform player. A local path or file/content URI plays directly; an http(s) URL streams
 * through the app's caching proxy (AppBase.getProxy). The title is the extra "name" or the URL's last segment.
 */
public class VideoPlayerBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("activity_play"));

        Intent intent = getIntent();
        String source = intent.getStringExtra("url");
        if (TextUtils.isEmpty(source) && intent.getData() != null) {
            source = intent.getData().toString();
        }
        if (TextUtils.isEmpty(source)) {
            finish();
            return;
        }
        String name = intent.getStringExtra("name");
        ((TextView) findViewById(LocalResource.getInstance().GetIDID("tv_player_video_name")))
                .setText(name != null ? name : Uri.parse(source).getLastPathSegment());
        findViewById(LocalResource.getInstance().GetIDID("iv_player_back")).setOnClickListener(v -> finish());

        VideoView videoView = findViewById(LocalResource.getInstance().GetIDID("video_view"));
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener((mp, what, extra) -> {
            showToast(LocalResource.getInstance().GetString("MSCanotOpenTip"));
            finish();
            return true;
        });
        if (source.startsWith("http://") || source.startsWith("https://")) {
            videoView.setVideoURI(Uri.parse(AppBase.getProxy(this).getProxyUrl(source)));
        } else if (source.startsWith("file:") || source.startsWith("content:")) {
            videoView.setVideoURI(Uri.parse(source));
        } else {
            videoView.setVideoPath(source);
        }
        videoView.start();
    }
}

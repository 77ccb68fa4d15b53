/*
 * Test screen for HScrollTitleView: it sets a long sample path, shows toasts for the copy and
 * path-selection callbacks, and scrolls the title sideways.
 */
package dhq.filemanagerforandroid;

import android.os.Bundle;
import android.widget.HorizontalScrollView;

import dhq.common.ui.ActivityBase;
import dhq.common.ui.HScrollTitleView;

public class MainActivity extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        HScrollTitleView hsTitle = (HScrollTitleView) findViewById(R.id.album_title_FFlist);
        hsTitle.setBindPathCallBack(new HScrollTitleView.NewFullPathSetCallBack() {
            @Override
            public void copyTouchedPath(String clipboard) {
                showToastInCenter("Copied: " + clipboard);
            }

            @Override
            public void bindNewPath(String newPath) {
                showToastInCenter(newPath);
            }

            @Override
            public void refreshPathView() {

            }
        });

        // A backslash-separated path of 23 segments, long enough that the title cannot fit on
        // screen.
        hsTitle.setFullPath("\\aa\\bb\\cc\\dd\\ee\\ff\\gg\\hh\\ii\\jj\\kk\\ll\\mm\\nn\\oo\\pp\\qq\\rr\\ss\\tt\\uu\\vv\\ww");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // This assumes the title's first child is its HorizontalScrollView. onCreate
                // already runs on the main thread, so runOnUiThread runs this at once, shifting it
                // 100 pixels right.
                HorizontalScrollView hScrollView = (HorizontalScrollView) hsTitle.getChildAt(0);
                hScrollView.scrollBy(100,0);//X代表横向，Y代表竖向
            }
        });

    }
}

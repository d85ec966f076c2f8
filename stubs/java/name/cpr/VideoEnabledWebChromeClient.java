// Stand-in for the VideoEnabledWebView library (name.cpr): shows a web page's full-screen video
// view in the given video container and hides the normal content meanwhile.
package name.cpr;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public class VideoEnabledWebChromeClient extends WebChromeClient {
    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private View videoView;
    private CustomViewCallback videoViewCallback;

    /**
     * @param activityNonVideoView the content hidden while a video is shown full screen
     * @param activityVideoView    the (full screen) container the video view is put into
     * @param loadingView          shown while a video loads, or null
     * @param webView              the web view this client serves; the stand-in needs nothing of it
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
            View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the normal content back; does nothing while no video is shown.
     */
    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }
}

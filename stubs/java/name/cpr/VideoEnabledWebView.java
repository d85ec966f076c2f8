// Stand-in for the VideoEnabledWebView library (name.cpr): a WebView whose HTML5 videos can go
// full screen through VideoEnabledWebChromeClient. Here it is a plain WebView.
package name.cpr;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

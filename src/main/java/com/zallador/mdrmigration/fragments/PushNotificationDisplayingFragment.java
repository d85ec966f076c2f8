/*
 * Shows a push notification's target page in a web view beneath a headline. getFragment packs a
 * relative URL and a description into the arguments; onCreateView binds the views and, when both
 * keys are present, builds the full URL, configures the web view and loads the page.
 * updateVisibleFragment loads a new bundle's URL into the already configured web view without
 * setting it up again. The menu icon posts a navigation event on the shared event bus.
 */
package com.zallador.mdrmigration.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.views.CircleProgressBar;
import com.zallador.mdrmigration.views.CustomTextView;

public class PushNotificationDisplayingFragment extends BaseFragment {

    /**
     * Both keys must be present for a page to load, though their values may be null.
     */
    private static final String BUNDLE_KEY_NOTIFICATION_URL = "bundle.key.NOTIFICATION_URL";
    private static final String BUNDLE_KEY_NOTIFICATION_URL_DESCRIPTION = "bundle.key.NOTIFICATION_URL_DESCRIPTION";
    private String url;
    private String urlDescription;

    @Bind(R.id.web_container)
    WebView webView;

    @Bind(R.id.breaking_news_headline)
    CustomTextView headline;
    
    @Bind(R.id.progress_indicator)
    CircleProgressBar progressIndicator;

    public static Fragment getFragment(String url, String urlDescription) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_NOTIFICATION_URL, url);
        bundle.putString(BUNDLE_KEY_NOTIFICATION_URL_DESCRIPTION, urlDescription);
        PushNotificationDisplayingFragment breakingNewsFragment = new PushNotificationDisplayingFragment();
        breakingNewsFragment.setArguments(bundle);
        return breakingNewsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_notification, container, false);
        ButterKnife.bind(this, view);

        // Without both keys nothing is loaded and url stays null.
        if (getArguments() != null && containsBundleRequiredData(getArguments())) {

            initUrlAndUrlDescription(getArguments());
            initWebViewAndLoadUrl();
            headline.setText(urlDescription);
        }
        return view;
    }

    @Override
    protected void updateVisibleFragment(Bundle bundle) {
        if (containsBundleRequiredData(bundle)) {
            initUrlAndUrlDescription(bundle);
            // Only the URL and headline change here; the web view settings applied in
            // initWebViewAndLoadUrl are kept.
            webView.loadUrl(url);
            headline.setText(urlDescription);
        }
    }

    private boolean containsBundleRequiredData(Bundle bundle) {
        return bundle.containsKey(BUNDLE_KEY_NOTIFICATION_URL_DESCRIPTION) && bundle.containsKey(BUNDLE_KEY_NOTIFICATION_URL);
    }

    private void initUrlAndUrlDescription(Bundle bundle) {
        // TextUtils.isEmpty covers both null and "". A path such as "news/1.html" is appended to
        // the host URL string; a missing or empty path loads the home URL instead.
        if (!TextUtils.isEmpty(bundle.getString(BUNDLE_KEY_NOTIFICATION_URL))) {
            url = getString(R.string.application_host_url) + bundle.getString(BUNDLE_KEY_NOTIFICATION_URL);
        } else {
            url = getString(R.string.application_home_url);
        }
        urlDescription = bundle.getString(BUNDLE_KEY_NOTIFICATION_URL_DESCRIPTION);
    }

    private void initWebViewAndLoadUrl() {

        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The default user agent is passed through getUserAgent, which extends it once.
        webView.getSettings().setUserAgentString(getUserAgent(webView.getSettings().getUserAgentString()));
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Below 70 percent the indicator is shown, above 70 it is hidden, and at exactly
                // 70 it is left as it is; for example 40 shows it and 85 hides it. onPageFinished
                // hides it in any case.
                if (webView.getProgress() < 70 && progressIndicator.getVisibility() != View.VISIBLE) {
                    progressIndicator.setVisibility(View.VISIBLE);
                } else if (webView.getProgress() > 70) {
                    progressIndicator.setVisibility(View.GONE);
                }
            }

        });

        webView.loadUrl(url);
    }

    @OnClick(R.id.show_menu_icon)
    public void navigationIconListener() {
        // Posts the event on the app-wide bus; the subscriber decides what the menu does.
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(null, true));
    }

    private String getUserAgent(String webViewUserAgent) {
        // The app part is added only when neither marker string is already present, so running
        // this on an extended agent returns it unchanged.
        if ( (!webViewUserAgent.contains(getString(R.string.webview_user_agent_general_part)) ) && (!webViewUserAgent.contains(getString(R.string.webview_user_agent_specific_part))) ) {
            //app version
            String version = "";
            try {
                version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //Add own user agent part
            webViewUserAgent = String.format(getString(R.string.webview_user_agent), webViewUserAgent, getString(R.string.webview_user_agent_general_part), getString(R.string.webview_user_agent_specific_part), version);
        }
        return webViewUserAgent;
    }
}

/*
 * Shows web content for the currently selected navigation header item in a WebView, with a
 * sub-navigation strip, a header title, swipe-to-refresh, a zoom toggle, a back icon and a media
 * player widget. onCreateView and updateVisibleFragment bind the views, configure the WebView,
 * build the sub-navigation from the header item's visible sub items, and then load the selected
 * sub item's URL. When the URL permissions say so, that URL goes to an external browser instead.
 * The inner web client maps every page that starts loading back onto the navigation: a sub-nav
 * tab, a drawer entry or another header item, signalled through event-bus posts. Otto subscriber
 * methods react to playlist, media player and sub-navigation events. currentNavigationHeaderItem,
 * clearHistory, the initial zoom scale and timeWebViewGone are shared between the lifecycle
 * methods and the web client.
 */
package com.zallador.mdrmigration.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.NetworkUtils;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.ChangeDrawerModeEvent;
import com.zallador.mdrmigration.events.DrawerUpdateEvent;
import com.zallador.mdrmigration.events.EnableMediaPlayerEvent;
import com.zallador.mdrmigration.events.HideMediaPlayerWidgetEvent;
import com.zallador.mdrmigration.events.MediaPlayerPlaylistVisibilityChangedEvent;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.events.PerformMediaPlayerStateChangeEvent;
import com.zallador.mdrmigration.events.ShowPlaylistEvent;
import com.zallador.mdrmigration.events.SubNavigationSelectedEvent;
import com.zallador.mdrmigration.interfaces.ISubNavigationEntry;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.model.WebcontentNavigationEntry;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;
import com.zallador.mdrmigration.services.MediaPlayerService;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;
import com.zallador.mdrmigration.tracking.OptOutPreferences;
import com.zallador.mdrmigration.views.CircleProgressBar;
import com.zallador.mdrmigration.views.MediaPlayerWidget;
import com.zallador.mdrmigration.views.SubNavigation;
import com.zallador.mdrmigration.views.WebLoginDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import name.cpr.VideoEnabledWebChromeClient;
import name.cpr.VideoEnabledWebView;

public class WebContainerFragment extends BaseFragment {
    private static final String TAG = "WebContainerFragment";
    private static final String BUNDLE_KEY_RELOAD_URL = "com.zallador.mdrmigration.fragments.BUNDLE_KEY_RELOAD_URL";
    /**
     * Milliseconds. onResume reloads the page when the fragment has been away longer than this,
     * measured from timeWebViewGone.
     */
    private static final int MAX_TIME_BEFORE_WEB_VIEW_RELOAD = 3600000; //1h
    /**
     * Number of zoomIn steps one tap of the zoom icon makes when the page is at its initial scale.
     */
    private static final int ZOOM_IN_LEVEL = 3;
    /**
     * Tolerance for comparing the float WebView scale with the initial scale, since exact equality
     * of floats is unreliable.
     */
    private static final Double VARIANCE_ERROR = 0.001;
    /**
     * Values stored under BUNDLE_KEY_RELOAD_URL. updateVisibleFragment treats a missing key as
     * LOAD_PAGE.
     */
    private static final int DO_NOT_LOAD_PAGE = 0;
    private static final int LOAD_PAGE = 1;

    @Bind(R.id.container_web_navigation)
    public View subNavContainer;

    @Bind(R.id.web_header)
    RelativeLayout header;
    @Bind(R.id.web_sep)
    View seperator;
    @Bind(R.id.webcontainer_navigation)
    public SubNavigation navigation;

    @Bind(R.id.webview)
    public VideoEnabledWebView webview;
    @Bind(R.id.web_view_refresh)
    public SwipeRefreshLayout refreshLayout;
    @Bind(R.id.videoLayout)
    public ViewGroup videoLayout;

    @Bind(R.id.region_headline)
    public TextView headerText;
    @Bind(R.id.font_size_change_icon)
    public ImageView zoomIcon;

    @Bind(R.id.media_player_widget)
    MediaPlayerWidget mediaPlayerWidget;

    @Bind(R.id.icon_action_previous_page)
    ImageView previousPageIcon;

    @Bind(R.id.web_container_overlay)
    View webContainerOverlay;

    @Bind(R.id.progress_indicator)
    CircleProgressBar progressIndicator;

    private VideoEnabledWebChromeClient webChromeClient;

    /**
     * Wall-clock time in ms, set when the view is created and on every pause. onResume compares it
     * with the reload interval.
     */
    private long timeWebViewGone;
    /**
     * Set by the zoom button when the page is zoomed in. While it is true, onScaleChanged keeps
     * zooming out step by step.
     */
    private boolean allowedToZoomOut = false;
    /**
     * Becomes true after the first onPageFinished has stored initScaleOfWebView. Until then the
     * zoom icon image is not updated.
     */
    private boolean isInitScaleSet = false;
    private float initScaleOfWebView = 0;
    /**
     * Set when the header item changes. onLoadResource clears the history once the next page
     * reaches 100% and then resets the flag.
     */
    private boolean clearHistory = false;
    /**
     * Header item the WebView content belongs to. updateVisibleFragment compares its title with
     * the current selection to detect a header change.
     */
    private NavigationHeaderItem currentNavigationHeaderItem;

    private View fragmentView;
    /**
     * Last URL reported by onPageStarted. A sub-navigation selection with the same URL does not
     * reload.
     */
    private String currentUrl;

    /**
     * Only on phones whose configuration allows landscape for web and disables the landscape menu
     * bar. Landscape goes fullscreen, hides the navigation, header and separator, and locks the
     * drawer closed. Portrait reverses each step. The null checks cover calls that arrive before
     * the views are bound.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(!UIUtils.isTablet(getContext()) && MDRJumpConfig.getInstance().isLandscapeConfigAvailable()
                && MDRJumpConfig.getInstance().getLandscapeConfig().isLandscapeForWeb() &&
                !MDRJumpConfig.getInstance().getLandscapeConfig().isEnableLandscapeMenubar()) {

            boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;

            if(isLandscape) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (navigation != null) {
                    navigation.setVisibility(View.GONE);
                }

                if (header != null) {
                    header.setVisibility(View.GONE);
                }

                if (seperator != null) {
                    seperator.setVisibility(View.GONE);
                }

                EventBusProvider.getInstance().post(new ChangeDrawerModeEvent(DrawerLayout.LOCK_MODE_LOCKED_CLOSED));
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (navigation != null) {
                    navigation.setVisibility(View.VISIBLE);
                }

                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }

                if(seperator != null) {
                    seperator.setVisibility(View.VISIBLE);
                }

                EventBusProvider.getInstance().post(new ChangeDrawerModeEvent(DrawerLayout.LOCK_MODE_UNLOCKED));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        fragmentView = inflater.inflate(R.layout.fragment_web_container, container, false);
        ButterKnife.bind(this, fragmentView);

        // The header shows titleAlt in upper case when it is set, otherwise the title in upper
        // case. With no header item it stays empty.
        if(getNavigationCurrentHeaderItem() != null) {
            //set Headertext
            if(!TextUtils.isEmpty(getNavigationCurrentHeaderItem().getTitleAlt())) {
                headerText.setText(getNavigationCurrentHeaderItem().getTitleAlt().toUpperCase());
            }
            else {
                headerText.setText(getNavigationCurrentHeaderItem().getTitle().toUpperCase());
            }
        }
        else {
            headerText.setText("");
        }

        // The navigation is built before loading so that onPageStarted can match the loaded URL
        // against the sub-navigation entries.
        initNavigation();
        initWebView();

        loadWebsiteForSelectedNavigationItem();

        // Leaves any fullscreen custom view (for example a playing video) so the normal content is
        // shown.
        if (webChromeClient != null) {
            webChromeClient.onHideCustomView();
        }

        // Starts the away-time measurement, so a freshly created view is not reloaded immediately
        // on the following resume.
        timeWebViewGone = new Date().getTime();

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // update navigation drawer
        EventBusProvider.getInstance().post(new DrawerUpdateEvent((getNavigationCurrentHeaderItemIndex()), getPositionForDrawer(getNavigationCurrentSubItemIndex())));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the user rotate only while this fragment is resumed; onPause forces portrait again.
        if(!UIUtils.isTablet(getContext()) && MDRJumpConfig.getInstance().isLandscapeConfigAvailable()
                && MDRJumpConfig.getInstance().getLandscapeConfig().isLandscapeForWeb()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        initMediaPlayerView();

        currentNavigationHeaderItem = getNavigationCurrentHeaderItem();
        // Example: if now is 10,000,000 ms, the threshold is 6,400,000 ms. A timeWebViewGone of
        // 6,000,000 (gone for more than an hour) triggers a reload, while 7,000,000 does not.
        long timeIntervalBeforeWebViewReload = (new Date().getTime()) - (MAX_TIME_BEFORE_WEB_VIEW_RELOAD);

        if (timeWebViewGone < timeIntervalBeforeWebViewReload) {
            reloadWebsiteForWebView();
        }

    }


    /**
     * Reuses the fragment for a new selection. If the views were never bound (webview is null), a
     * layout is inflated without a parent and bound. This path calls
     * getNavigationCurrentHeaderItem() without a null check, so a header item must be selected.
     */
    @Override
    protected void updateVisibleFragment(Bundle bundle) {
        if (webview == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fragmentView = layoutInflater.inflate(R.layout.fragment_web_container, null);
            ButterKnife.bind(this, fragmentView);
        }

        // Runs on every update, setting the clients, settings and cookies again on the same
        // WebView.
        initWebView();

        // header item changed: reset the history of the web view
        if (currentNavigationHeaderItem == null
                || TextUtils.isEmpty(currentNavigationHeaderItem.getTitle())
                || !(currentNavigationHeaderItem.getTitle().equals(getNavigationCurrentHeaderItem().getTitle()))) {
            currentNavigationHeaderItem = getNavigationCurrentHeaderItem();
            clearHistory = true;
            webview.clearHistory();
            updateVisibilityForPreviousPageIcon();
        }
        initNavigation();

        if(!TextUtils.isEmpty(getNavigationCurrentHeaderItem().getTitleAlt())) {
            headerText.setText(getNavigationCurrentHeaderItem().getTitleAlt().toUpperCase());
        }
        else {
            headerText.setText(getNavigationCurrentHeaderItem().getTitle().toUpperCase());
        }

        // load the url of the selected sub item unless the bundle asks not to
        if (null != bundle && bundle.getInt(BUNDLE_KEY_RELOAD_URL, LOAD_PAGE) == LOAD_PAGE) {
            loadWebsiteForSelectedNavigationItem();
        }

        if(!UIUtils.isTablet(getContext()) && MDRJumpConfig.getInstance().isLandscapeConfigAvailable()
                && MDRJumpConfig.getInstance().getLandscapeConfig().isLandscapeForWeb()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Returns the phone to portrait, records when the fragment left, and clears the WebView cache
     * including disk files.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(!UIUtils.isTablet(getContext()) && MDRJumpConfig.getInstance().isLandscapeConfigAvailable()
                && MDRJumpConfig.getInstance().getLandscapeConfig().isLandscapeForWeb()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        timeWebViewGone = new Date().getTime();
        webview.clearCache(true);
    }

    /**
     * Example: if the player is not running and is not visible on startup, the widget is hidden.
     * If there is no player configuration, a stream is set and the player is running, the widget
     * is shown. With a player configuration and a running player, the widget is always shown.
     */
    private void initMediaPlayerView() {
        if (!MediaPlayerService.isPlayerRunningOrPreparing() && !MDRJumpConfig.getInstance().isMediaPlayerVisibleOnStartup()) {
            mediaPlayerWidget.setVisibility(View.INVISIBLE);
            return;
        }

        if (!MDRJumpConfig.getInstance().isMediaPlayerConfigurationAvailable() && !MDRJumpConfig.getInstance().isAvCustomAvailable()) {
            /*
                Without a media player configuration the widget is only shown, if a stream is set
                and the widget is visible on startup or the player is running.
             */
            if (!MediaPlayerService.isMediaStreamSet() || !(MDRJumpConfig.getInstance().isMediaPlayerVisibleOnStartup() || MediaPlayerService.isPlayerRunningOrPreparing())) {
                mediaPlayerWidget.setVisibility(View.INVISIBLE);
                return;
            }
        }

        // all other cases player should be visible.
        displayMediaPlayer();
    }

    /**
     * Does nothing when the widget is already visible. Otherwise, after the show animation, it
     * gives refreshLayout a bottom margin equal to the control panel height so the web content
     * ends above the player.
     */
    private void displayMediaPlayer() {
        // make sure to first display player widget, then set margin of webView according to widget size (after widget is shown)
        if (mediaPlayerWidget.getVisibility() != View.VISIBLE) {
            mediaPlayerWidget.show(new MediaPlayerWidget.OnShowWidgetListener() {
                @Override
                public void onAnimationFinished() {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = mediaPlayerWidget.getControlPanelHeight();
                    refreshLayout.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Hides the widget and gives the web area back its full height by resetting the bottom margin
     * to 0.
     */
    private void hideMediaPlayer() {
        mediaPlayerWidget.hide();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 0;
        refreshLayout.setLayoutParams(layoutParams);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // Page debugging through the platform's remote inspector is switched on only when the app
        // is marked debuggable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the pages only in debuggable builds.
            VideoEnabledWebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWebsiteForWebView();
            }
        });

        // A boolean resource switches swipe-to-refresh off entirely for one app variant.
        if (getResources().getBoolean(R.bool.isMDRZeitreise)) {
            refreshLayout.setEnabled(false);
        }

        webview.setWebViewClient(new CustomWebViewClient());


        // The chrome client gets refreshLayout and videoLayout, which it uses to show and hide
        // fullscreen video. onCreateView relies on it through onHideCustomView.
        webChromeClient = new VideoEnabledWebChromeClient(refreshLayout, videoLayout, null, webview);
        webview.setWebChromeClient(webChromeClient);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);

        // The page is laid out at its own viewport width and scaled to fit. Zoom support is
        // required for the zoomIn/zoomOut calls made by the zoom icon.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUserAgentString(getUserAgent(settings.getUserAgentString()));

        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Before KitKat the database setting needs an explicit path, which here is the app's
        // databases directory.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");
        }

        // Cookies are prepared before any page loads, so the first request already carries them.
        setCookieToDisableTracking();

        updateVisibilityForPreviousPageIcon();

    }

    /**
     * There are three outcomes. With a connection and a URL allowed externally, the URL opens in
     * another app and the WebView is left untouched. With a connection and any other URL, the URL
     * loads in the WebView. When offline or without a URL, an empty HTML document replaces the
     * content.
     */
    private void loadWebsiteForSelectedNavigationItem() {
        if (NetworkUtils.isConnected(getActivity())) {
            if(MDRJumpConfig.getInstance().getUrlPermissions() != null &&
                    getNavigationCurrentSubItem() != null && !TextUtils.isEmpty(getNavigationCurrentSubItem().getUrl())
                    && MDRJumpConfig.getInstance().getUrlPermissions().openUrlInExternalBrowser(getNavigationCurrentSubItem().getUrl()))
            {
                openInExternalBrowser(getNavigationCurrentSubItem().getUrl());
                 return;
            }
            else if(getNavigationCurrentSubItem() != null && !TextUtils.isEmpty(getNavigationCurrentSubItem().getUrl())) {
                webview.loadUrl(getNavigationCurrentSubItem().getUrl());
                return;
            }
        }
            webview.loadData("<html/>", "text/html", "utf-8");
    }

    /**
     * Passes the URL to any app that handles ACTION_VIEW. If none exists, a short toast appears
     * instead of the exception propagating.
     */
    private void openInExternalBrowser(String url)
    {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.web_no_activity_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only visible sub-nav items with a non-empty URL become entries. A title becomes an
     * upper-case label, while a titleAlt is used unchanged and switches the entry to the icon
     * font. An empty list hides the whole strip.
     */
    private void initNavigation() {
        List<ISubNavigationEntry> drawer = new ArrayList<>();
        if(getNavigationCurrentHeaderItem() != null && getNavigationCurrentHeaderItem().getVisibleSubNavSubItems() != null) {
            for (NavigationSubItem item : getNavigationCurrentHeaderItem().getVisibleSubNavSubItems()) {
                if (item.getUrl() != null && !item.getUrl().isEmpty()) {
                    String label;
                    boolean useIconFont = false;
                    if(TextUtils.isEmpty(item.getTitleAlt())) {
                        label = item.getTitle().toUpperCase();
                    }
                    else {
                        label = item.getTitleAlt();
                        useIconFont = true;
                    }

                    drawer.add(new WebcontentNavigationEntry(label, item.getUrl(), useIconFont));
                }
            }
        }

        if (drawer.isEmpty()) {
            subNavContainer.setVisibility(View.GONE);
        } else {
            subNavContainer.setVisibility(View.VISIBLE);
            navigation.setNavigationItems(drawer);

            // The selected sub item's index in getSubItems is mapped to its position among the
            // visible sub-nav items. -1 means no entry is highlighted.
            if(getNavigationCurrentSubItemIndex() != -1 && getPositionForSubNavigation(getNavigationCurrentSubItemIndex()) != -1) {
                navigation.setItemActive(getPositionForSubNavigation(getNavigationCurrentSubItemIndex()));
            } else {
                navigation.setItemActive(-1);
            }
        }
    }

    /**
     * With tracking enabled, all cookies are removed. Otherwise cookies are accepted and the
     * cookie strings supplied by the two tracking loggers are set for their services' domains.
     */
    private void setCookieToDisableTracking() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (OptOutPreferences.isTrackingEnabled(getActivity())) {
            cookieManager.removeAllCookie();
        } else {
            cookieManager.setAcceptCookie(true);

            cookieManager.setCookie("https://optout.ioam.de/",
                    IVWLogger.getCookieForTracking());
            cookieManager.setCookie("http://sitestat.com/",
                    ComScoreLogger.getCookieForTracking());
        }
    }

    /**
     * The agent is extended only when neither marker part is present yet, so repeated initWebView
     * calls on the same WebView do not append it again. The template receives the original agent,
     * both parts and the app version name. The version name stays empty if the package lookup
     * fails.
     */
    private String getUserAgent(String webViewUserAgent)
    {
        String userAgent = webViewUserAgent;
        if(!webViewUserAgent.contains(getString(R.string.webview_user_agent_general_part)) &&
                !webViewUserAgent.contains(getString(R.string.webview_user_agent_specific_part))) {
            String version = "";
            try {
                version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            userAgent =  String.format(getString(R.string.webview_user_agent), webViewUserAgent,
                    getString(R.string.webview_user_agent_general_part),
                    getString(R.string.webview_user_agent_specific_part), version);

        }
        return userAgent;
    }

    private void updateVisibilityForPreviousPageIcon() {
        setPreviousPageIconVisibility(isPreviousUrlAvailable());
    }

    private void setPreviousPageIconVisibility(boolean isVisible) {
        if (previousPageIcon != null) {
            previousPageIcon.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * copyBackForwardList gives a snapshot. An index of -1 (empty list) or 0 (first page) means
     * there is nothing to go back to. Example: with history [A, B] showing B, the index is 1, so
     * the result is true. Without a WebView the result is false.
     */
    private boolean isPreviousUrlAvailable() {
        boolean isPrevUrlAvailable = false;
        if (webview != null) {
            WebBackForwardList webBackForwardList = webview.copyBackForwardList();
            if (webBackForwardList.getCurrentIndex() < 1) {
                return (isPrevUrlAvailable = false);
            } else {
                return (isPrevUrlAvailable = true);
            }
        }

        return isPrevUrlAvailable;
    }

    /**
     * Public form of the history check, so callers outside the fragment can decide whether back
     * navigation stays inside the WebView.
     */
    public boolean canGoBack() {
        return isPreviousUrlAvailable();
    }

    public void goBack() {
        goBackInWebView();
    }

    /**
     * Refreshes the back icon right away. onLoadResource refreshes it again when the previous page
     * has finished loading.
     */
    private void goBackInWebView() {
        webview.goBack();
        updateVisibilityForPreviousPageIcon();
    }

    @OnClick(R.id.show_menu_icon)
    public void navigationIconListener() {
        // Posts a NavigationEntrySelectedEvent carrying no fragment and the flag true; its
        // subscriber decides what happens.
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(null, true));
    }

    @OnClick(R.id.icon_action_previous_page)
    public void onIconPreviousPageClicked() {
        if (isPreviousUrlAvailable()) {
            goBackInWebView();
        }
    }

    /**
     * Example: the initial scale is 1.0 and the current scale is 1.5. The difference of 0.5
     * exceeds 0.001, so the button zooms out and sets allowedToZoomOut. onScaleChanged then keeps
     * zooming out until the scale is within 0.001 of 1.0. At the initial scale the button instead
     * zooms in three steps.
     */
    @OnClick(R.id.font_size_change_icon)
    public void zoomInZoomOutOfWebView() {
        float difference = webview.getScale() - initScaleOfWebView;
        allowedToZoomOut = Math.abs(difference) > VARIANCE_ERROR ? true : false;
        if (allowedToZoomOut) {
            webview.zoomOut();
        } else {
            for (int i = 0; i < ZOOM_IN_LEVEL; i++) {
                webview.zoomIn();
            }
        }
    }

    @OnClick(R.id.web_container_overlay)
    public void onWebContainerOverlayClicked() {
        if (mediaPlayerWidget != null) {
            mediaPlayerWidget.hidePlaylistInformation();
        }
    }

    @Subscribe
    public void showWholePlaylist(ShowPlaylistEvent event) {
        if (webview != null && event != null) {
            if (event.isPlaylistHtmlUrlAvailable()) {
                webview.loadUrl(event.getPlaylistHtmlUrl());
            }
        }
    }

    @Subscribe
    public void enableMediaPlayerInView(EnableMediaPlayerEvent event) {
        if (event != null) {
            Log.d(TAG, "enableMediaPlayerInView ");
            displayMediaPlayer();
        }
    }

    @Subscribe
    public void stopWebPlayers(PerformMediaPlayerStateChangeEvent event) {
        if (event.getAction() == 0) {
            webview.loadUrl("javascript: stopAllPlayers();");
        }
    }

    @Subscribe
    public void webcontentNavigationSelected(SubNavigationSelectedEvent event) {
        ISubNavigationEntry entry = event.getNavigationEntry();
        if(entry instanceof WebcontentNavigationEntry) {
            if(TextUtils.isEmpty(currentUrl) || !currentUrl.equals(((WebcontentNavigationEntry) entry).getUrl())) {
                if(NetworkUtils.isConnected(getActivity())) {
                    // Without URL permissions every entry opens in the web view, as in
                    // loadWebsiteForSelectedNavigationItem.
                    if(MDRJumpConfig.getInstance().getUrlPermissions() != null && MDRJumpConfig.getInstance().getUrlPermissions().openUrlInExternalBrowser(((WebcontentNavigationEntry) entry).getUrl())) {
                        openInExternalBrowser(((WebcontentNavigationEntry) entry).getUrl());
                    }
                    else
                        webview.loadUrl(((WebcontentNavigationEntry) entry).getUrl());
                }
                else {
                    webview.loadData("<html/>", "text/html", "utf-8");
                }
            }
        }
        EventBusProvider.getInstance().post(new DrawerUpdateEvent(getNavigationCurrentHeaderItemIndex(), getPositionForDrawer(getNavigationSubItemList().indexOf(entry))));
    }

    @Subscribe
    public void onMediaPlayerPlaylistVisibilityChangedEvent(MediaPlayerPlaylistVisibilityChangedEvent event) {
        if (event != null) {
            webContainerOverlay.setVisibility(event.isPlaylistVisible() ? View.VISIBLE : View.GONE);
        }
    }


    @Subscribe
    public void onHideMediaPlayerWidgetEvent(HideMediaPlayerWidgetEvent event) {
        if (event != null && !MDRJumpConfig.getInstance().isMediaPlayerVisibleOnStartup()) {
            hideMediaPlayer();
        }
    }

    /**
     * True only when the remembered header item has a non-empty URL equal to the given one.
     */
    private boolean isEqualToHeaderItemUrl(String url) {
        boolean isPresent = false;
        if (currentNavigationHeaderItem!= null && !TextUtils.isEmpty(currentNavigationHeaderItem.getUrl()) && currentNavigationHeaderItem.getUrl().equals(url)) {
            isPresent = true;
        }

        return isPresent;
    }

    /**
     * Requires both the header item's visible sub-nav items and a populated navigation strip,
     * since the strip may have been left empty by initNavigation.
     */
    private boolean hasHeaderItemSubNavigationItems() {
        boolean isPresent = false;
        if (currentNavigationHeaderItem!= null && currentNavigationHeaderItem.hasVisibleSubNavSubItems() && navigation.getNavigationItems() != null && !navigation.getNavigationItems().isEmpty()) {
            isPresent = true;
        }

        return isPresent;
    }

    private boolean hasHeaderItemMainNavSubItems() {
        boolean isPresent = false;
        if (currentNavigationHeaderItem!= null && currentNavigationHeaderItem.hasVisibleMainNavSubItems()) {
            isPresent = true;
        }

        return isPresent;
    }

    /**
     * True only for a matching web entry that is not already selected, so a page belonging to the
     * active tab causes no reselection.
     */
    private boolean isUrlAvailableInSubNavigationForHeaderItem(String url) {
        boolean isFound = false;

        List<ISubNavigationEntry> navigationEntries = navigation.getNavigationItems();

        if (navigationEntries != null && !navigationEntries.isEmpty()) {
            for (int i = 0; i < navigationEntries.size(); i++) {
                ISubNavigationEntry navigationItem = navigationEntries.get(i);

                if (navigationItem instanceof WebcontentNavigationEntry) {
                    WebcontentNavigationEntry webcontentNavigationEntry = (WebcontentNavigationEntry) navigationItem;
                    if (url.equals(webcontentNavigationEntry.getUrl()) && navigation.getIndexOfSelectedItem() != i) {
                        return (isFound = true);
                    }
                }
            }
        }

        return isFound;
    }

    /**
     * Highlights matching web entries that are not currently selected. Entries of other types are
     * skipped.
     */
    private void selectSubNavigationForUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            List<ISubNavigationEntry> navigationEntries = navigation.getNavigationItems();

            for (int i = 0; i < navigationEntries.size(); i++) {
                ISubNavigationEntry navigationItem = navigationEntries.get(i);

                if (navigationItem instanceof WebcontentNavigationEntry) {
                    WebcontentNavigationEntry webcontentNavigationEntry = (WebcontentNavigationEntry) navigationItem;

                    if (url.equals(webcontentNavigationEntry.getUrl()) && navigation.getIndexOfSelectedItem() != i) {
                        navigation.setItemActive(i);
                    }
                }
            }
        }
    }

    /**
     * Dereferences currentNavigationHeaderItem without a check. onPageStarted calls it only after
     * hasHeaderItemMainNavSubItems has confirmed it is non-null.
     */
    private boolean isUrlAvailableInMainNavSubItemsForCurrentHeaderItem(String url) {
        List<NavigationSubItem> navigationSubItems = currentNavigationHeaderItem.getVisibleMainNavSubItems();

        if (navigationSubItems != null && !navigationSubItems.isEmpty()) {
            for (NavigationSubItem navigationSubItem : navigationSubItems) {
                if (navigationSubItem.getUrl() != null && navigationSubItem.getUrl().equals(url)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * When the header item has no sub-nav strip, the header text takes the sub item's title as it
     * is, not in upper case. Each match also moves the drawer highlight to that sub item.
     */
    private void selectMainNavSubItemForCurrentHeaderItemAndUrl(String url) {
        List<NavigationSubItem> navigationSubItems = currentNavigationHeaderItem.getVisibleMainNavSubItems();

        if (navigationSubItems != null && !navigationSubItems.isEmpty()) {
            for (NavigationSubItem navigationSubItem : navigationSubItems) {
                if (navigationSubItem.getUrl() != null && navigationSubItem.getUrl().equals(url)) {

                    if (!currentNavigationHeaderItem.hasVisibleSubNavSubItems()) {
                        headerText.setText(navigationSubItem.getTitle());
                    }
                    EventBusProvider.getInstance().post(new DrawerUpdateEvent((getNavigationCurrentHeaderItemIndex()), getPositionForDrawer(getNavigationSubItemList().indexOf(navigationSubItem))));
                }
            }
        }
    }


    /**
     * Searches only web-source header items other than the current one. Matching compares each sub
     * item URL with the given URL and returns on the first hit.
     */
    private boolean isUrlAvailableInOtherMainNavItems(String url) {
        boolean isFound = false;

        List<NavigationHeaderItem> navigationHeaderItems = MDRJumpNavigation.getInstance().getHeaderItems();

        for (NavigationHeaderItem navigationHeaderItem : navigationHeaderItems) {
            if (navigationHeaderItem.getSegue().equals("showWebSource")) {
                if (navigationHeaderItems.indexOf(navigationHeaderItem) != getNavigationCurrentHeaderItemIndex()) {
                    for (NavigationSubItem subItem : navigationHeaderItem.getSubItems()) {
                        if (subItem.getUrl().equals(url)) {
                            return (isFound = true);
                        }
                    }
                }
            }
        }

        return isFound;
    }

    /**
     * For each matching sub item, a new fragment for header index i and sub index j is posted. Its
     * arguments carry DO_NOT_LOAD_PAGE, so updateVisibleFragment does not load a URL that is
     * already loading.
     */
    private void selectMainNavItemForUrl(String url) {
        List<NavigationHeaderItem> navigationHeaderItems = MDRJumpNavigation.getInstance().getHeaderItems();


        for (int i = 0; i < navigationHeaderItems.size(); i++) {
            NavigationHeaderItem navigationHeaderItem = navigationHeaderItems.get(i);
            if (navigationHeaderItem.getSegue().equals("showWebSource")) {
                if (navigationHeaderItems.indexOf(navigationHeaderItem) != getNavigationCurrentHeaderItemIndex()) {
                    for (int j = 0; j < navigationHeaderItem.getSubItems().size(); j++) {
                        NavigationSubItem subItem = navigationHeaderItem.getSubItems().get(j);
                        if (subItem.getUrl().equals(url)) {

                            // switch to the header item containing the url without loading the page again
                            BaseFragment fragment = BaseFragment.getNewFragment(getActivity().getApplicationContext(), i, j);
                            fragment.getArguments().putInt(BUNDLE_KEY_RELOAD_URL, DO_NOT_LOAD_PAGE);
                            if(null != fragment) {
                                 EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(fragment));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Highlights only the header item; -1 selects no sub item, the same value getPositionForDrawer
     * gives for no sub item.
     */
    private void selectCurrentHeaderItemInNavigationDrawer() {
        EventBusProvider.getInstance().post(new DrawerUpdateEvent((getNavigationCurrentHeaderItemIndex()), -1));
    }


    /**
     * Reloads by loading the WebView's current URL again. The refresh spinner started by a swipe
     * stops in onPageFinished.
     */
    public void reloadWebsiteForWebView() {
        if (webview != null) {
            webview.loadUrl(webview.getUrl());
        }
    }

    /**
     * Builds a javascript: URL that adds a 'playing' listener to every video element. Each
     * listener calls the page-global AndroidBridge object's notifyVideoStart with that element's
     * src attribute.
     */
    @SuppressLint("AddJavascriptInterface")
    private void detectVideoOnWebPage() {
        StringBuilder javaScriptToInterceptVideoPlayEvent = new StringBuilder();
        javaScriptToInterceptVideoPlayEvent.append("javascript:");
        javaScriptToInterceptVideoPlayEvent.append("var videos = document.getElementsByTagName('video');");
        javaScriptToInterceptVideoPlayEvent.append("for(i = 0;i < videos.length; i++){");
        javaScriptToInterceptVideoPlayEvent.append("var video = videos[i];");
        javaScriptToInterceptVideoPlayEvent.append("if (video != undefined) {");
        javaScriptToInterceptVideoPlayEvent.append("video.addEventListener('playing', video_started);");
        javaScriptToInterceptVideoPlayEvent.append("}");
        javaScriptToInterceptVideoPlayEvent.append("}");
        javaScriptToInterceptVideoPlayEvent.append("function video_started() {");
        javaScriptToInterceptVideoPlayEvent.append("AndroidBridge.notifyVideoStart(this.getAttribute('src'));");
        javaScriptToInterceptVideoPlayEvent.append("}");

        webview.loadUrl(javaScriptToInterceptVideoPlayEvent.toString());


    }

    /**
     * Works like the video version, but for audio elements, calling notifyAudioStart.
     */
    @SuppressLint("AddJavascriptInterface")
    private void detectAudioOnWebPage() {
        StringBuilder javaScriptToInterceptAudioPlayEvent = new StringBuilder();
        javaScriptToInterceptAudioPlayEvent.append("javascript:");
        javaScriptToInterceptAudioPlayEvent.append("var audios = document.getElementsByTagName('audio');");
        javaScriptToInterceptAudioPlayEvent.append("for(i = 0;i < audios.length; i++){");
        javaScriptToInterceptAudioPlayEvent.append("var audio = audios[i];");
        javaScriptToInterceptAudioPlayEvent.append("if (audio != undefined) {");
        javaScriptToInterceptAudioPlayEvent.append("audio.addEventListener('playing', audio_started);");
        javaScriptToInterceptAudioPlayEvent.append("}");
        javaScriptToInterceptAudioPlayEvent.append("}");
        javaScriptToInterceptAudioPlayEvent.append("function audio_started() {");
        javaScriptToInterceptAudioPlayEvent.append("AndroidBridge.notifyAudioStart(this.getAttribute('src'));");
        javaScriptToInterceptAudioPlayEvent.append("}");

        webview.loadUrl(javaScriptToInterceptAudioPlayEvent.toString());


    }

    private int getPositionForDrawer(int subPosition) {
        // The index subPosition refers to getSubItems(). The item it points to is mapped into the
        // visible main-nav list, which gives -1 if the item is hidden there. No sub item (-1) gives
        // -1 too; an index past the list throws.
        return getNavigationCurrentHeaderItem() != null && subPosition >= 0 ? getNavigationCurrentHeaderItem().getVisibleMainNavSubItems().indexOf(getNavigationCurrentHeaderItem().getSubItems().get(subPosition)) : -1;
    }

    /**
     * Maps an index in getSubItems to the item's position among the visible sub-nav items. A
     * hidden item gives -1, and no header item also gives -1. initNavigation checks the index for
     * -1 before calling it.
     */
    private int getPositionForSubNavigation(int drawerPos) {
        return getNavigationCurrentHeaderItem() != null ? getNavigationCurrentHeaderItem().getVisibleSubNavSubItems().indexOf(getNavigationCurrentHeaderItem().getSubItems().get(drawerPos)) : -1;
    }

    /**
     * A non-static inner class that reads and writes the fragment's fields and views directly, so
     * its callbacks act on the fragment that created it.
     */
    private class CustomWebViewClient extends WebViewClient {

        /**
         * Shadows the outer tolerance and has the same value.
         */
        private final Double VARIANCE_ERROR = 0.001;

        /**
         * Returning true keeps the WebView from loading the URL because another app opens it.
         * Returning false lets the WebView load it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean shouldOverride = false;
            if(MDRJumpConfig.getInstance().getUrlPermissions() != null && MDRJumpConfig.getInstance().getUrlPermissions().openUrlInExternalBrowser(url))
            {
                openInExternalBrowser(url);
                shouldOverride = true;
            }
            return shouldOverride;

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // The dialog gets the auth handler, which it uses to continue or cancel the request
            // for this host and realm.
            WebLoginDialog webLoginDialog = new WebLoginDialog(webview, handler, host, realm);
            webLoginDialog.show(getFragmentManager(), TAG);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the platform error page with an empty document.
            view.stopLoading();
            view.loadData("<html/>", "text/html", "utf-8");
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // Acts only while the fragment is attached and visible, the zoom icon is shown (the
            // page has finished loading) and the initial scale is known. The icon then offers
            // zoom-in at the initial scale and zoom-out otherwise.
            if (isAdded() && isVisible() && !isDetached() && WebContainerFragment.this.zoomIcon.getVisibility() == View.VISIBLE && isInitScaleSet) {
                float difference = Math.abs(newScale - initScaleOfWebView);
                if (difference <= VARIANCE_ERROR) {
                    WebContainerFragment.this.zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_zoom_in));
                } else {
                    WebContainerFragment.this.zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_zoom_out));
                }

                // This continues the zoom-out started by the button. Each scale change triggers
                // one more zoomOut, and the flag turns false once the new scale is within
                // tolerance.
                if (allowedToZoomOut) {
                    allowedToZoomOut = (difference > VARIANCE_ERROR ? true : false);
                    webview.zoomOut();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the swipe-refresh spinner and the progress indicator. It shows the zoom icon,
            // which also enables the logic in onScaleChanged.
            refreshLayout.setRefreshing(false);
            progressIndicator.setVisibility(View.GONE);
            WebContainerFragment.this.zoomIcon.setVisibility(View.VISIBLE);
            // remember the initial scale of the first loaded page
            if (!isInitScaleSet) {
                getInitScaleOfWebView();
            }

        }

        /**
         * Clears the history of the webView, if requested, once the page is fully loaded
         * and updates the visibility of the previous page icon.
         */

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (webview.getProgress() == 100) {
                if (clearHistory) {
                    webview.clearHistory();
                    clearHistory = false;
                }

                updateVisibilityForPreviousPageIcon();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner shows and the zoom icon hides until onPageFinished.
            super.onPageStarted(view, url, favicon);
            progressIndicator.setVisibility(View.VISIBLE);
            WebContainerFragment.this.zoomIcon.setVisibility(View.INVISIBLE);

            currentUrl = url;

            // The checks run in order and the first match wins. The header's own URL highlights
            // only the header item, and a sub-nav tab is preferred over a drawer sub item. Only
            // when neither matches is another header item searched; in that case the history is
            // cleared and navigation switches to that header item's fragment.
            if (!isEqualToHeaderItemUrl(url)) {

                if (hasHeaderItemSubNavigationItems() && isUrlAvailableInSubNavigationForHeaderItem(url)) {
                    selectSubNavigationForUrl(url);
                }

                else if (hasHeaderItemMainNavSubItems() && isUrlAvailableInMainNavSubItemsForCurrentHeaderItem(url)) {
                    selectMainNavSubItemForCurrentHeaderItemAndUrl(url);
                }

                else if (isUrlAvailableInOtherMainNavItems(url)) {
                    webview.clearHistory();
                    updateVisibilityForPreviousPageIcon();
                    selectMainNavItemForUrl(url);
                }
            }
            else {
                selectCurrentHeaderItemInNavigationDrawer();
            }
        }


        /**
         * Called only while isInitScaleSet is false, so the toggle sets it to true. The scale of
         * the first finished page becomes the reference for all zoom comparisons.
         */
        private void getInitScaleOfWebView() {
            isInitScaleSet = !isInitScaleSet;
            initScaleOfWebView = webview.getScale();
        }
    }
}

/*
 * Binds the views of WebContainerFragment's layout to its fields and wires four click handlers to
 * its methods. bind() looks up each view by id through the Finder; a required lookup fails if the
 * id is missing, and castView converts the view to the field's declared type. unbind() drops the
 * field references again. ButterKnife.bind in the fragment triggers bind(), so the fields are only
 * usable after the layout has been inflated and bound.
 */
package com.zallador.mdrmigration.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.views.CircleProgressBar;
import com.zallador.mdrmigration.views.MediaPlayerWidget;
import com.zallador.mdrmigration.views.SubNavigation;

import name.cpr.VideoEnabledWebView;

public class WebContainerFragment$$ViewBinder<T extends WebContainerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string names the field and, where present, the method. The Finder puts that
   * string into its error when the view is absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videoLayout, "field 'videoLayout'");
    target.videoLayout = finder.castView(view, R.id.videoLayout, "field 'videoLayout'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.web_view_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.web_view_refresh, "field 'refreshLayout'");
    // The same view fills a field and receives a click listener. The listener is a
    // DebouncingOnClickListener, so rapid repeat taps do not call zoomInZoomOutOfWebView several
    // times.
    view = finder.findRequiredView(source, R.id.font_size_change_icon, "field 'zoomIcon' and method 'zoomInZoomOutOfWebView'");
    target.zoomIcon = finder.castView(view, R.id.font_size_change_icon, "field 'zoomIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view
      ) {
        target.zoomInZoomOutOfWebView();
      }
    });
    view = finder.findRequiredView(source, R.id.container_web_navigation, "field 'subNavContainer'");
    // This field is declared as a plain View, so the view is assigned without a cast.
    target.subNavContainer = view;
    view = finder.findRequiredView(source, R.id.webcontainer_navigation, "field 'navigation'");
    target.navigation = finder.castView(view, R.id.webcontainer_navigation, "field 'navigation'");
    view = finder.findRequiredView(source, R.id.region_headline, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.region_headline, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.media_player_widget, "field 'mediaPlayerWidget'");
    target.mediaPlayerWidget = finder.castView(view, R.id.media_player_widget, "field 'mediaPlayerWidget'");
    view = finder.findRequiredView(source, R.id.icon_action_previous_page, "field 'previousPageIcon' and method 'onIconPreviousPageClicked'");
    target.previousPageIcon = finder.castView(view, R.id.icon_action_previous_page, "field 'previousPageIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view
      ) {
        target.onIconPreviousPageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.web_container_overlay, "field 'webContainerOverlay' and method 'onWebContainerOverlayClicked'");
    target.webContainerOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view
      ) {
        target.onWebContainerOverlayClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_indicator, "field 'progressIndicator'");
    target.progressIndicator = finder.castView(view, R.id.progress_indicator, "field 'progressIndicator'");
    view = finder.findRequiredView(source, R.id.web_header, "field 'header'");
    target.header = finder.castView(view, R.id.web_header, "field 'header'");
    view = finder.findRequiredView(source, R.id.web_sep, "field 'seperator'");
    target.seperator = view;
    // This view is bound only for its click handler and has no field, which is why unbind() has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.show_menu_icon, "method 'navigationIconListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view
      ) {
        target.navigationIconListener();
      }
    });
  }

  /**
   * Nulls every field set in bind() so the fragment stops referencing views of a discarded layout.
   * The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.videoLayout = null;
    target.webview = null;
    target.refreshLayout = null;
    target.zoomIcon = null;
    target.subNavContainer = null;
    target.navigation = null;
    target.headerText = null;
    target.mediaPlayerWidget = null;
    target.previousPageIcon = null;
    target.webContainerOverlay = null;
    target.progressIndicator = null;
    target.header = null;
    target.seperator = null;
  }
}

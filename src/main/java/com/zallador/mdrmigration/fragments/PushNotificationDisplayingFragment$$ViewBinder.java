/*
 * Binds PushNotificationDisplayingFragment's web view, headline and progress indicator from the
 * source view, and sends debounced clicks on the menu icon to navigationIconListener. unbind nulls
 * the three view fields; the click listener stays on the icon view.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.views.CircleProgressBar;
import com.zallador.mdrmigration.views.CustomTextView;

public class PushNotificationDisplayingFragment$$ViewBinder<T extends PushNotificationDisplayingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each description string names the field or method being bound and appears in the error
    // raised when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.web_container, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_container, "field 'webView'");
    view = finder.findRequiredView(source, R.id.breaking_news_headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.breaking_news_headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.progress_indicator, "field 'progressIndicator'");
    target.progressIndicator = finder.castView(view, R.id.progress_indicator, "field 'progressIndicator'");
    view = finder.findRequiredView(source, R.id.show_menu_icon, "method 'navigationIconListener'");
    // The debouncing listener ignores clicks that arrive before the previous one has been handled,
    // so one tap posts one navigation event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationIconListener();
      }
    });
  }

  /**
   * Fields are cleared so the fragment keeps no views after its view is gone.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.headline = null;
    target.progressIndicator = null;
  }
}
